package cn.obritra.carbaby.easemob.chat.domain;

/**
 * 聊天联系人（MyApplication 中内存联系人列表的元素类型）
 */
public class User {

}

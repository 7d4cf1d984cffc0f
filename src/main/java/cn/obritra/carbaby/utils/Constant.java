/*
 * Shared constants for the app: the server base address, which a system property can override, the
 * server return codes, parallel label tables, custom message type codes, and fixed flags and role
 * codes.
 */
package cn.obritra.carbaby.utils;

public class Constant {

    /**
     * 服务器地址（系统属性 carbaby.server 可指向别的服务器）
     */
    public static final String ROOT_PATH = System.getProperty("carbaby.server", "https://api.app-service.example");


    /**
     * token过期需重新登录
     */
    public static final String TOKEN_ERR = "201";

    /**
     * 成功 返回码
     */
    public static final String RETURN_OK = "200";
    /**
     * SERVICE_CODE and SERVICE_NAME are parallel arrays: the code at index i pairs with the name
     * at the same index, so both must keep the same length and order.
     */
    public static final String[] SERVICE_CODE = {"0", "1", "2", "3"};
    public static final String[] SERVICE_NAME = {"拼车", "专车", "代驾", "租车"};
    /**
     * Holds 31 one-character entries; the array order is the only ordering it defines.
     */
    public static final String[] PROVINCES = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀",
            "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘",
            "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    public static final int SEX_MAN = 0;
    public static final int SEX_WOMEN = 1;
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    // 扩展消息字段，表明是语音电话
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    // 扩展消息字段，表明是视频电话
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /**
     * 多用户登录 新添加的字段，如果用户在A设备登录了，又在B设备登录，A设备上收到这个消息 退出程序
     */
    public static final String ACCOUNT_REMOVED = "account_removed";

    /**
     * The message type codes run as consecutive strings from "100001" to "100008", and ADMIN_NO
     * sits just below them at "100000"; each value is distinct.
     */
    public static final String FRIEND_REQ = "100001";

    public static final String FRIEND_ADREE = "100002";

    public static final String VIOLATE_PUSH = "100003";

    public static final String ADD_MODEL = "100004";

    public static final String TREAM_REQ = "100005";

    public static final String TREAM_RES = "100006";

    public static final String PTREAM_REQ = "100007";

    public static final String PTREAM_RES = "100008";

    /**
     * 管理员编号
     */
    public static final String ADMIN_NO = "100000";

    /**
     * The values of CAR_NO, CAR_NOCAR and CAR_CAR are 0, 1 and 2, which is not the order they are
     * declared in.
     */
    public static final int CAR_CAR = 2;
    public static final int CAR_NO = 0;
    public static final int CAR_NOCAR = 1;
    public static final String USER_NOCOM = "225";
    /**
     * All three LOGOFF flags are compile-time constants set to false, so any code that tests them
     * sees false.
     */
    public static final boolean LOGOFF = false;
    public static final boolean LOGOFF_DEBUG = false;
    public static final boolean LOGOFF_VERBOSE = false;
    public static final String TEAMLAEDER = "0";
    public static final String TEAMMEMBER = "1";
}

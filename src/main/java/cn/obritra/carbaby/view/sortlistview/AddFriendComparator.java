/*
 * Orders AddFriendEntity items by passing each one's code and display name to SortLetters.compare.
 * The display name is the remark name when that has non-blank text, and the nickname otherwise.
 */
package cn.obritra.carbaby.view.sortlistview;

import cn.obritra.carbaby.model.AddFriendEntity;

import java.util.Comparator;

/**
 * 添加车队成员时的好友排序
 * 按首字母code排序：A-Z在前，“#”或没有字母的在最后；首字母相同的按名称排序
 */
public class AddFriendComparator implements Comparator<AddFriendEntity> {

	@Override
	public int compare(AddFriendEntity o1, AddFriendEntity o2) {
		return SortLetters.compare(o1.code, getName(o1), o2.code, getName(o2));
	}

	private static String getName(AddFriendEntity entity) {
		// 有备注显示备注，否则显示昵称
		String name = entity.friendsToMeRemarkName;
		// A blank remark counts as absent; the nickname used instead may itself be null.
		if (name == null || name.trim().length() == 0) {
			name = entity.nickname;
		}
		return name;
	}
}

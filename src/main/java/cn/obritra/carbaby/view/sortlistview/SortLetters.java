/*
 * Shared helpers for lists grouped by initial letter: getLetter reduces a code to "A"–"Z" or "#",
 * compare orders two entries by that letter and then by name, and getPositionForSection scans a
 * list for the first entry of a section. Both comparators delegate to compare, so sorting and
 * section lookup use the same letter rule.
 */
package cn.obritra.carbaby.view.sortlistview;

import java.text.Collator;
import java.util.List;
import java.util.Locale;

/**
 * 按首字母排序的列表共用：取首字母，比较两条，找首字母的第一条
 */
public class SortLetters {

	/**
	 * Collator for the Chinese locale, so names under the same letter follow that locale's
	 * collation rules rather than raw char values.
	 */
	private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

	/** 首字母：A-Z（小写转大写），其他情况为“#” */
	public static String getLetter(String code) {
		// Null, empty and whitespace-only codes all fall into the '#' group.
		if (code == null || code.trim().length() == 0) {
			return "#";
		}
		// Only the first non-blank character counts: " b2" becomes "B" and "中" becomes "#".
		// Locale.ENGLISH keeps the upper-casing the same whatever the device locale is.
		String letter = code.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
		if (letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
			return letter;
		}
		return "#";
	}

	/** 按首字母排序：A-Z在前，“#”在最后；首字母相同的按名称排序 */
	public static int compare(String code1, String name1, String code2, String name2) {
		String l1 = getLetter(code1);
		String l2 = getLetter(code2);
		if (!l1.equals(l2)) {
			// '#' is handled first because compareTo would put '#' (35) before 'A' (65); here it
			// sorts after every letter. Two '#' entries are equal letters and fall through to the
			// name comparison.
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		// Null names are compared as empty strings, so a missing name sorts before any non-empty
		// one within its letter group.
		return COLLATOR.compare(name1 == null ? "" : name1, name2 == null ? "" : name2);
	}

	/** 取一条的首字母code */
	public interface CodeOf<T> {
		String code(T entity);
	}

	/**
	 * 首字母对应的第一条的位置，没有该字母时返回-1
	 */
	public static <T> int getPositionForSection(List<T> entities, CodeOf<T> codeOf, int section) {
		for (int i = 0; i < entities.size(); i++) {
			// section is a char code, such as 66 for 'B' or 35 for '#'. The first matching index
			// is returned, so in a list sorted by compare this is where the section starts.
			if (getLetter(codeOf.code(entities.get(i))).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}

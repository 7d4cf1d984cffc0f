package cn.obritra.carbaby.view.sortlistview;

import cn.obritra.carbaby.model.CityEntity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 城市排序
 * 按首字母code排序：A-Z在前，“#”或没有字母的在最后；首字母相同的按名称排序
 */
public class CityComparator implements Comparator<CityEntity> {

	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(CityEntity o1, CityEntity o2) {
		String l1 = getLetter(o1.code);
		String l2 = getLetter(o2.code);
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		return collator.compare(getName(o1), getName(o2));
	}

	/** 首字母：A-Z（小写转大写），其他情况为“#” */
	private static String getLetter(String code) {
		if (code == null || code.trim().length() == 0) {
			return "#";
		}
		String letter = code.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
		if (letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
			return letter;
		}
		return "#";
	}

	private static String getName(CityEntity entity) {
		return entity.cityName == null ? "" : entity.cityName;
	}
}

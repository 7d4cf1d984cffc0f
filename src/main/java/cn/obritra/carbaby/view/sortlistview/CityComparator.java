/*
 * Orders CityEntity items by passing code and cityName to SortLetters.compare: letter first, '#'
 * last, then collated name.
 */
package cn.obritra.carbaby.view.sortlistview;

import cn.obritra.carbaby.model.CityEntity;

import java.util.Comparator;

/**
 * 城市排序
 * 按首字母code排序：A-Z在前，“#”或没有字母的在最后；首字母相同的按名称排序
 */
public class CityComparator implements Comparator<CityEntity> {

	@Override
	public int compare(CityEntity o1, CityEntity o2) {
		return SortLetters.compare(o1.code, o1.cityName, o2.code, o2.cityName);
	}
}

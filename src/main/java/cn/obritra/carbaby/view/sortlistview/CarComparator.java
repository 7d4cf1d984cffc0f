/*
 * Orders CarEntity items by passing each one's code and name to SortLetters.compare.
 */
package cn.obritra.carbaby.view.sortlistview;

import cn.obritra.carbaby.model.CarEntity;

import java.util.Comparator;

/**
 * 车型排序
 * 按首字母code排序：A-Z在前，“#”或没有字母的在最后；首字母相同的按名称排序
 */
public class CarComparator implements Comparator<CarEntity> {

	@Override
	public int compare(CarEntity o1, CarEntity o2) {
		return SortLetters.compare(o1.code, o1.name, o2.code, o2.name);
	}
}

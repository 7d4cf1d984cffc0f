package cn.obritra.carbaby.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored in table "team". Columns are named explicitly, so renaming a field keeps its stored
 * column.
 */
@Table(name = "team")
public class TeamDB extends EntityBase {
	@Column(column = "teamId")
	public String teamId;// 车队id
	@Column(column = "icon")
	public String icon;// 图标
	@Column(column = "name")
	public String name;// 名称
	@Column(column = "teamLeader")
	public String teamLeader;// 队长名称
	/**
	 * Stored as text, so sorting by this column is lexical, e.g. "10" comes before "9".
	 */
	@Column(column = "count")
	public String count;// 车模数量
	@Column(column = "province")
	public String province;// 省份
	@Column(column = "city")
	public String city;// 城市
	@Column(column = "address")
	public String address;// 车队位置

	/**
	 * @param teamId
	 * @param icon
	 * @param name
	 * @param teamLeader
	 * @param count
	 * @param province
	 * @param city
	 * @param address
	 */
	public TeamDB(String teamId, String icon, String name, String teamLeader, String count, String province, String city, String address) {
		super();
		this.teamId = teamId;
		this.icon = icon;
		this.name = name;
		this.teamLeader = teamLeader;
		this.count = count;
		this.province = province;
		this.city = city;
		this.address = address;
	}

	/**
	 * Keep this empty constructor for code that creates instances without arguments.
	 */
	public TeamDB() {
	}

}

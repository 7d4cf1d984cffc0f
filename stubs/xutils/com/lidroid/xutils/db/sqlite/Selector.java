// Stand-in for the xUtils library, written for this project: a query of DbUtils (entity class and one where condition).
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String column;
	private String operator;
	private Object value;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * 条件: column op value, 值以绑定参数传入
	 */
	public Selector where(String column, String op, Object value) {
		this.column = column;
		this.operator = op;
		this.value = value;
		return this;
	}

	/** 以下供 DbUtils 读取 */
	public Class<?> getEntityType() {
		return entityType;
	}

	public String getColumn() {
		return column;
	}

	public String getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}
}

// Stand-in for the xUtils library, written for this project: a small ORM on android.database.sqlite for @Table/@Column classes with an int "id" primary key.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String TAG = "DbUtils";

	/** 默认数据库文件 */
	private static final String DB_NAME = "xUtils.db";

	private static final String ID = "id";

	/** 每个数据库文件一个实例 */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	/** 已建表的实体类 */
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private boolean allowTransaction;

	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	public synchronized void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public synchronized void configDebug(boolean debug) {
		this.debug = debug;
	}

	/** 插入一行, 并把新行的 id 写回对象 */
	public synchronized void save(Object entity) throws DbException {
		try {
			// Unlike this stub, the xUtils library's plain save does not write the new row id back
			// into the entity; it has a separate saveBindingId call for that.
			insert(entity);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("save failed: " + e, e);
		}
	}

	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			beginTransaction();
			try {
				for (Object entity : entities) {
					insert(entity);
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("saveAll failed: " + e, e);
		}
	}

	/** 按 id 更新所有列 */
	public synchronized void update(Object entity) throws DbException {
		try {
			TableInfo table = prepare(entity);
			if (table.columns.isEmpty()) {
				return;
			}
			StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
			for (int i = 0; i < table.columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(quote(table.columns.get(i))).append(" = ?");
			}
			sql.append(" WHERE ").append(quote(ID)).append(" = ?");
			SQLiteStatement statement = compile(sql.toString());
			try {
				for (int i = 0; i < table.fields.size(); i++) {
					bind(statement, i + 1, table.fields.get(i).get(entity));
				}
				statement.bindLong(table.fields.size() + 1, table.id.getInt(entity));
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("update failed: " + e, e);
		}
	}

	/** 按 id 删除 */
	public synchronized void delete(Object entity) throws DbException {
		try {
			TableInfo table = prepare(entity);
			SQLiteStatement statement = compile("DELETE FROM " + quote(table.name) + " WHERE " + quote(ID) + " = ?");
			try {
				statement.bindLong(1, table.id.getInt(entity));
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("delete failed: " + e, e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			TableInfo table = prepare(entityType);
			SQLiteStatement statement = compile("DELETE FROM " + quote(table.name));
			try {
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("deleteAll failed: " + e, e);
		}
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		try {
			return query(entityType, prepare(entityType), null, null);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("findAll failed: " + e, e);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		try {
			Class<T> entityType = (Class<T>) selector.getEntityType();
			TableInfo table = prepare(entityType);
			// Only one where condition is handled, because this Selector holds a single column,
			// operator and value; the library's Selector also chains and/or conditions and
			// supports ordering, limit and offset.
			String column = selector.getColumn();
			if (column == null) {
				return query(entityType, table, null, null);
			}
			if (!ID.equals(column) && !table.columns.contains(column)) {
				throw new DbException("unknown column " + column + " in table " + table.name);
			}
			String operator = selector.getOperator();
			Object value = selector.getValue();
			if (value == null) {
				if ("=".equals(operator)) {
					return query(entityType, table, quote(column) + " IS NULL", null);
				} else if ("!=".equals(operator)) {
					return query(entityType, table, quote(column) + " IS NOT NULL", null);
				}
				throw new DbException("null value with operator " + operator);
			}
			String arg;
			if (value instanceof Boolean) {
				arg = ((Boolean) value) ? "1" : "0";
			} else {
				arg = value.toString();
			}
			return query(entityType, table, quote(column) + " " + operator.toUpperCase() + " ?", new String[] { arg });
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("findAll failed: " + e, e);
		}
	}

	private void insert(Object entity) throws Exception {
		TableInfo table = prepare(entity);
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(table.name));
		if (table.columns.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			sql.append(" (");
			for (int i = 0; i < table.columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(quote(table.columns.get(i)));
				marks.append(i == 0 ? "?" : ", ?");
			}
			sql.append(") VALUES (").append(marks).append(')');
		}
		SQLiteStatement statement = compile(sql.toString());
		try {
			for (int i = 0; i < table.fields.size(); i++) {
				bind(statement, i + 1, table.fields.get(i).get(entity));
			}
			long rowId = statement.executeInsert();
			if (rowId == -1) {
				throw new DbException("insert into " + table.name + " failed");
			}
			table.id.setInt(entity, (int) rowId);
		} finally {
			statement.close();
		}
	}

	private <T> List<T> query(Class<T> entityType, TableInfo table, String where, String[] args) throws Exception {
		String sql = "SELECT * FROM " + quote(table.name) + (where == null ? "" : " WHERE " + where);
		log(sql);
		Constructor<T> constructor = entityType.getDeclaredConstructor();
		constructor.setAccessible(true);
		List<T> list = new ArrayList<T>();
		Cursor cursor = database.rawQuery(sql, args);
		try {
			int idIndex = cursor.getColumnIndexOrThrow(ID);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				table.id.setInt(entity, cursor.getInt(idIndex));
				for (int i = 0; i < table.fields.size(); i++) {
					int index = cursor.getColumnIndex(table.columns.get(i));
					if (index >= 0) {
						read(cursor, index, table.fields.get(i), entity);
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private TableInfo prepare(Object entity) throws DbException {
		if (entity == null) {
			throw new DbException("entity is null");
		}
		return prepare(entity.getClass());
	}

	/** 读取实体类的表信息, 首次使用时建表 */
	private TableInfo prepare(Class<?> entityType) throws DbException {
		if (entityType == null) {
			throw new DbException("entity type is null");
		}
		TableInfo table = new TableInfo(entityType);
		if (!createdTables.contains(entityType)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name));
			sql.append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (int i = 0; i < table.columns.size(); i++) {
				sql.append(", ").append(quote(table.columns.get(i))).append(' ')
						.append(sqlType(table.fields.get(i).getType()));
			}
			sql.append(')');
			log(sql.toString());
			try {
				database.execSQL(sql.toString());
			} catch (RuntimeException e) {
				throw new DbException("create table " + table.name + " failed: " + e, e);
			}
			createdTables.add(entityType);
		}
		return table;
	}

	private SQLiteStatement compile(String sql) {
		log(sql);
		return database.compileStatement(sql);
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** 支持的字段类型对应的列类型, 不支持时为 null */
	private static String sqlType(Class<?> type) {
		// Only String, int, long, boolean, double and their boxed forms get a column type, and
		// other @Column field types throw. The xUtils library also converts types such as float,
		// short, byte[] and java.util.Date.
		if (type == String.class) {
			return "TEXT";
		} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof String) {
			statement.bindString(index, (String) value);
		} else if (value instanceof Boolean) {
			statement.bindLong(index, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Double) {
			statement.bindDouble(index, (Double) value);
		} else {
			statement.bindLong(index, ((Number) value).longValue());
		}
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else {
			field.set(entity, cursor.getInt(index) != 0);
		}
	}

	/** 表名, int 主键 id, 以及 @Column 字段和列名 (父类字段在前) */
	private static class TableInfo {
		final String name;
		final Field id;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();

		TableInfo(Class<?> entityType) throws DbException {
			Table tableAnnotation = entityType.getAnnotation(Table.class);
			if (tableAnnotation == null) {
				throw new DbException(entityType.getName() + " has no @Table");
			}
			name = tableAnnotation.name();
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			Field idField = null;
			for (Class<?> c : hierarchy) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					// Here the key must be an int field named exactly id. The xUtils library also
					// accepts a field marked @Id or a field named _id, and key types other than
					// int.
					if (ID.equals(field.getName()) && field.getType() == int.class) {
						field.setAccessible(true);
						idField = field;
					}
					Column column = field.getAnnotation(Column.class);
					if (column == null) {
						continue;
					}
					if (sqlType(field.getType()) == null) {
						throw new DbException("unsupported type of " + c.getName() + "." + field.getName());
					}
					field.setAccessible(true);
					fields.add(field);
					columns.add(column.column());
				}
			}
			if (idField == null) {
				throw new DbException(entityType.getName() + " has no int field id");
			}
			id = idField;
		}
	}
}

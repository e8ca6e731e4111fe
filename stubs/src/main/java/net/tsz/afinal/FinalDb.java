/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the app's
 * own calls. Not the library's code.
 */
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Object store on SQLite. Each entity class gets a table named after its simple name, with an
 * INTEGER PRIMARY KEY AUTOINCREMENT column "id" for its int field id, and one column per other
 * non-static, non-transient field of type String, int or long (named after the field). A table is created the first time its class is used. Values are
 * always bound, never written into the SQL text.
 */
public class FinalDb {
	private static final String TAG = "FinalDb";
	private static final String ID = "id";
	private static final Map<String, FinalDb> OPEN = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	/** Opens (creating if needed) the database dbName in the app's database folder. */
	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		synchronized (OPEN) {
			FinalDb fdb = OPEN.get(path);
			if (fdb == null || !fdb.db.isOpen()) {
				context.getDatabasePath(dbName).getParentFile().mkdirs();
				fdb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null),
						isDebug);
				OPEN.put(path, fdb);
			}
			return fdb;
		}
	}

	/** Inserts the entity without its id and writes the id the database assigned back into it. */
	public boolean saveBindId(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = toValues(entity);
		log("INSERT INTO " + tableName(clazz) + " " + values);
		long rowId = db.insert(tableName(clazz), null, values);
		if (rowId == -1) {
			return false;
		}
		setId(entity, rowId);
		return true;
	}

	/** Writes every column of the row whose id is the entity's id. */
	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = toValues(entity);
		log("UPDATE " + tableName(clazz) + " " + values + " WHERE id=" + getId(entity));
		db.update(tableName(clazz), values, ID + "=?", new String[] { String.valueOf(getId(entity)) });
	}

	/** Deletes the row whose id is the entity's id. */
	public void delete(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		log("DELETE FROM " + tableName(clazz) + " WHERE id=" + getId(entity));
		db.delete(tableName(clazz), ID + "=?", new String[] { String.valueOf(getId(entity)) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	/** orderBy is an SQL ORDER BY clause without the keywords, e.g. "id desc". */
	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, null, orderBy);
	}

	/** The entity with that id, or null. */
	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, ID + "=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Whether the class's table has that column (the table is created first if missing). */
	public boolean isColumnExist(Class<?> clazz, String column) {
		checkTable(clazz);
		Cursor c = db.rawQuery("PRAGMA table_info(" + tableName(clazz) + ")", null);
		try {
			int nameIndex = c.getColumnIndex("name");
			while (c.moveToNext()) {
				if (column.equalsIgnoreCase(c.getString(nameIndex))) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	/** Adds a column of the given SQL type (e.g. "TEXT", "INTEGER") to the class's table. */
	public void insertField(Class<?> clazz, String column, String sqlType) {
		checkTable(clazz);
		exec("ALTER TABLE " + tableName(clazz) + " ADD COLUMN " + column + " " + sqlType);
	}

	// ---------------------------------------------------------------------------------------

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		checkTable(clazz);
		log("SELECT * FROM " + tableName(clazz) + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy));
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db.query(tableName(clazz), null, where, args, null, null, orderBy);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = columnFields(clazz);
			Field idField = idField(clazz);
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				idField.set(item, c.getInt(c.getColumnIndex(ID)));
				for (Field f : fields) {
					int index = c.getColumnIndex(f.getName());
					if (index >= 0) {
						readColumn(c, index, f, item);
					}
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + clazz.getName(), e);
		} finally {
			c.close();
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		synchronized (checkedTables) {
			if (checkedTables.contains(table)) {
				return;
			}
			idField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columnFields(clazz)) {
				sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
			sql.append(')');
			exec(sql.toString());
			checkedTables.add(table);
		}
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	/** The persisted fields other than id, superclasses included. */
	private static List<Field> columnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| ID.equals(f.getName()) || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(ID);
				if (f.getType() == int.class) {
					f.setAccessible(true);
					return f;
				}
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no int field named id");
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == long.class) {
			return "INTEGER";
		}
		return null;
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columnFields(entity.getClass())) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v instanceof Integer) {
					values.put(name, (Integer) v);
				} else if (v instanceof Long) {
					values.put(name, (Long) v);
				} else {
					values.put(name, (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static void readColumn(Cursor c, int index, Field f, Object item)
			throws IllegalAccessException {
		Class<?> type = f.getType();
		if (type == String.class) {
			f.set(item, c.getString(index));
		} else if (type == int.class && !c.isNull(index)) {
			f.set(item, c.getInt(index));
		} else if (type == long.class && !c.isNull(index)) {
			f.set(item, c.getLong(index));
		}
	}

	private static int getId(Object entity) {
		try {
			return idField(entity.getClass()).getInt(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setId(Object entity, long id) {
		try {
			idField(entity.getClass()).set(entity, (int) id);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void exec(String sql) {
		log(sql);
		db.execSQL(sql);
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}
}

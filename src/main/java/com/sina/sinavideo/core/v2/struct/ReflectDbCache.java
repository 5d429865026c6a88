/*
 * Caches one model object per request in a SQLite table named by the request key, using reflection
 * to map the model class's non-static String and primitive fields to columns. The constructor
 * creates that table with one column per mapped field plus a cache_time timestamp. save replaces
 * the table's contents with a single row built from the model. load reads the newest row back into
 * a fresh instance of the model class. The column list is computed once and used for both
 * directions.
 */
package com.sina.sinavideo.core.v2.struct;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class ReflectDbCache extends DbCacheBase {

	private boolean enabled = true;
	/**
	 * Filled on the first getColumns call; null means not yet computed.
	 */
	private Column[] columns = null;

	public ReflectDbCache(VDRequestStruct req) {
		super(req);

		// create table
		try {
			Column[] columns = getColumns(request.modelClass);
			// With no mappable fields, no table is created and the constructor returns early.
			if (columns == null || columns.length == 0) {
				return;
			}
			StringBuffer sql = new StringBuffer();
			// request.key is spliced in as the table name, so it has to be a valid SQLite
			// identifier.
			sql.append("create table if not exists " + request.key);
			sql.append(" (");
			for (int i = 0; i < columns.length; i++) {
				// Each column ends with a comma that the cache_time column closes. For example,
				// fields String title and int count with key videos give: create table if not
				// exists videos (title TEXT,count INTEGER,cache_time DATETIME not null DEFAULT
				// CURRENT_TIMESTAMP ).
				String item = columns[i].name + " " + columns[i].type + ",";
				sql.append(item);
			}
			sql.append("cache_time DATETIME not null DEFAULT CURRENT_TIMESTAMP");
			sql.append(" )");

			// When the base class could not open the database, table creation is skipped.
			if (getDatabase() != null)
				getDatabase().execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void save(VDBaseModel model) throws Exception {
		if (!enabled) {
			return;
		}
		// get all columns
		Column[] columns = getColumns(request.modelClass);

		// use transaction for saving
		getDatabase().beginTransaction();

		// Delete and insert share one transaction, so afterwards the table holds exactly one row.
		// If anything throws, setTransactionSuccessful is never reached and endTransaction rolls
		// back, leaving the old row in place. The exception is printed, not rethrown.
		try {
			// first delete all.
			getDatabase().delete(request.key, null, null);

			// then insert one record
			ContentValues cs = new ContentValues();
			for (Column column : columns) {
				// get column data
				Field field = request.modelClass.getDeclaredField(column.name);
				field.setAccessible(true);
				// Types are matched on Class.toString, which gives "class java.lang.String" for
				// String and the bare name, such as "int", for primitives.
				String fieldType = field.getType().toString();

				// pack data
				if (fieldType.equals("class java.lang.String")) {
					String fieldValue = (String) field.get(model);
					cs.put(column.name, fieldValue);
				} else if (fieldType.equals("int")) {
					int fieldValue = field.getInt(model);
					cs.put(column.name, fieldValue);
				} else if (fieldType.equals("long")) {
					long fieldValue = field.getLong(model);
					cs.put(column.name, fieldValue);
				} else if (fieldType.equals("float")) {
					float fieldValue = field.getFloat(model);
					cs.put(column.name, fieldValue);
				} else if (fieldType.equals("double")) {
					double fieldValue = field.getDouble(model);
					cs.put(column.name, fieldValue);
				} else if (fieldType.equals("boolean")) {
					boolean fieldValue = field.getBoolean(model);
					// Booleans are stored as 1 or 0, and load turns any nonzero value back into
					// true.
					cs.put(column.name, fieldValue ? 1 : 0);
				} else {
					cs.put(column.name, "");
				}
			}
			getDatabase().insert(request.key, null, cs);
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getDatabase().endTransaction();
		}
	}

	@Override
	public final VDBaseModel load() {
		if (!enabled) {
			return null;
		}
		Column[] columns = null;
		Cursor cursor = null;
		try {
			columns = getColumns(request.modelClass);
			ArrayList<String> queryColumns = new ArrayList<String>();
			for (int i = 0; i < columns.length; i++) {
				queryColumns.add(columns[i].name);
			}

			// query
			String orderBy = "cache_time desc";
			// Sorting on cache_time descending puts the most recently saved row first.
			cursor = getDatabase().query(
					request.key,
					queryColumns.toArray(new String[0]),
					null,
					null,
					null,
					null,
					orderBy);

			// return null if no record.
			if (cursor == null) {
				return null;
			}
			// data to object
			VDBaseModel model = null;
			// Only the first row is read. With no rows, model stays null and null is returned.
			// Otherwise the model class needs an accessible no-argument constructor for
			// newInstance.
			if (cursor.moveToNext()) {
				// get a new object instance
				model = (VDBaseModel) request.modelClass.newInstance();

				// fill
				for (Column column : columns) {
					Field field = request.modelClass.getDeclaredField(column.name);
					field.setAccessible(true);
					String fieldType = field.getType().toString();
					// This throws when the table lacks a column for a mapped field; the catch
					// below then yields null.
					int i = cursor.getColumnIndexOrThrow(column.name);
					if (fieldType.equals("class java.lang.String")) {
						field.set(model, cursor.getString(i));
					} else if (fieldType.equals("int")) {
						field.set(model, cursor.getInt(i));
					} else if (fieldType.equals("long")) {
						field.set(model, cursor.getLong(i));
					} else if (fieldType.equals("float")) {
						field.set(model, cursor.getFloat(i));
					} else if (fieldType.equals("double")) {
						field.set(model, cursor.getDouble(i));
					} else if (fieldType.equals("boolean")) {
						int value = cursor.getInt(i);
						if (value == 0) {
							field.set(model, false);
						} else {
							field.set(model, true);
						}
					}
				}
			}
			return model;
		} catch (Exception e) {
			// Any reflection or database error is printed and load returns null.
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early and exceptional returns, so the cursor is
			// always closed once opened.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Builds columns from clazz's declared non-static fields, skipping types with no mapping. The
	 * result is kept in this.columns, so later calls return it whatever clazz is passed.
	 */
	private Column[] getColumns(Class<?> clazz) {
		if (this.columns == null) {
			Field[] declaredFields = clazz.getDeclaredFields();
			ArrayList<Column> columns = new ArrayList<ReflectDbCache.Column>();
			for (int i = 0; i < declaredFields.length; i++) {
				if (!Modifier.isStatic(declaredFields[i].getModifiers())) {
					String propertyClassType = declaredFields[i].getType().toString();
					Column column = new Column();
					// pack
					if (propertyClassType.equals("class java.lang.String")
							|| propertyClassType.equals("java.lang.StringBuffer")) {
						column.type = "TEXT";
					} else if (propertyClassType.equals("int")) {
						column.type = "INTEGER";
					} else if (propertyClassType.equals("long")) {
						// Under SQLite's affinity rules LONG and BOOLEAN get NUMERIC affinity and
						// FLOAT and DOUBLE get REAL, while the declared names stay as written.
						column.type = "LONG";
					} else if (propertyClassType.equals("float")) {
						column.type = "FLOAT";
					} else if (propertyClassType.equals("double")) {
						column.type = "DOUBLE";
					} else if (propertyClassType.equals("boolean")) {
						column.type = "BOOLEAN";
					}

					column.name = declaredFields[i].getName();
					if (column.type != null) {
						columns.add(column);
					}
				}
			}
			// An empty array rather than null when nothing maps, so the scan still runs only once.
			this.columns = columns.toArray(new Column[0]);
		}
		return this.columns;
	}

	/**
	 * name is the Java field name, used both as the column name and for getDeclaredField. type is
	 * the SQL type text used in the create statement.
	 */
	private final static class Column {
		public String name;
		public String type;
	}

}

/*
 * Stand-in for the ActiveAndroid ORM: a row of a model's table. save() inserts a new row or
 * updates the one it was loaded from; values go in as parameters.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {
    private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();

    /**
     * Unlike ActiveAndroid's Model, this stub has no getId(), so save()'s return value is the only
     * way to read this id.
     */
    private Long mRowId;

    public final Long save() {
        try {
            // This stub makes a table on its model's first save or query, while ActiveAndroid
            // makes its tables when it creates the database.
            String table = Cache.tableName(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    // Any other value, a related Model included, is stored as its toString(),
                    // where ActiveAndroid stores a related model's id.
                    values.put(name, value.toString());
                }
            }
            if (mRowId == null) {
                mRowId = Cache.openDatabase().insert("\"" + table + "\"", null, values);
            } else {
                Cache.openDatabase().update("\"" + table + "\"", values, "Id = ?", new String[]{String.valueOf(mRowId)});
            }
            return mRowId;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The @Column fields of a model class, looked up once per class. */
    static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = sColumns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sColumns.put(type, fields);
        }
        return fields;
    }

    static <T extends Model> T load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T item = constructor.newInstance();
        ((Model) item).mRowId = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> t = field.getType();
            if (t == String.class) field.set(item, cursor.getString(index));
            else if (t == int.class || t == Integer.class) field.set(item, cursor.getInt(index));
            else if (t == long.class || t == Long.class) field.set(item, cursor.getLong(index));
            else if (t == boolean.class || t == Boolean.class) field.set(item, cursor.getInt(index) != 0);
            else if (t == float.class || t == Float.class) field.set(item, cursor.getFloat(index));
            else if (t == double.class || t == Double.class) field.set(item, cursor.getDouble(index));
        }
        return item;
    }
}

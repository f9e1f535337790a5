/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry): a small working replacement over
 * android.database.sqlite, with only the members this app calls. Cache holds the context and the
 * database, and makes each model's table on first use from its @Table and @Column annotations.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class Cache {
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sTables = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sTables.clear();
        sHelper = new SQLiteOpenHelper(sContext, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Context getContext() {
        return sContext;
    }

    static SQLiteDatabase openDatabase() {
        return sHelper.getWritableDatabase();
    }

    /** The table name of a model class, its table made if it is not there yet. */
    static synchronized String tableName(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        if (sTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
                    + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                Class<?> t = field.getType();
                String sqlType = t == String.class ? "TEXT"
                        : (t == float.class || t == double.class || t == Float.class || t == Double.class) ? "REAL" : "INTEGER";
                sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ").append(sqlType);
            }
            openDatabase().execSQL(sql.append(")").toString());
        }
        return name;
    }
}

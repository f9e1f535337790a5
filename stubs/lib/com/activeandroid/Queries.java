/* Stand-in for the ActiveAndroid ORM: runs the queries that query.From builds. */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class Queries {
    private Queries() {
    }

    public static <T extends Model> List<T> run(Class<T> type, String where, boolean delete) {
        String table = "\"" + Cache.tableName(type) + "\"";
        SQLiteDatabase db = Cache.openDatabase();
        List<T> rows = new ArrayList<>();
        if (delete) {
            db.delete(table, where, null);
            // A delete gives an empty list here, while ActiveAndroid's From.execute() returns null
            // for a delete.
            return rows;
        }
        try (Cursor cursor = db.query(table, null, where, null, null, null, "Id")) {
            while (cursor.moveToNext()) {
                rows.add(Model.load(type, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}

/*
 * Stand-in for the ActiveAndroid ORM: the table and the where clause of a query. execute() returns
 * the rows read, or none for a delete.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Queries;

import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;
    private String mWhere;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause) {
        mWhere = clause;
        return this;
    }

    public List<T> execute() {
        return Queries.run(mType, mWhere, mDelete);
    }
}

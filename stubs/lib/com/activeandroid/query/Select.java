/* Stand-in for the ActiveAndroid ORM: starts a query that reads rows. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, false);
    }
}

// Stand-in for the DBFlow library class QueryBuilder, written for this project: only the quoting of
// column and table names.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    /** Wraps the name in backticks, doubling any inside, unless it is already wrapped. */
    public static String quoteIfNeeded(String name) {
        if (name.length() >= 2 && name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name.replace("`", "``") + "`";
    }
}

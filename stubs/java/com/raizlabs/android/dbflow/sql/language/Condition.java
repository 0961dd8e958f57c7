// Stand-in for the DBFlow library's conditions, written for this project: "column = value", with
// the value kept apart so that it is passed as an SQL parameter.
package com.raizlabs.android.dbflow.sql.language;

public final class Condition {
    private final String column;
    private final Object value;

    /** Takes the column already quoted. */
    public Condition(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    /** Returns the SQL text, such as `id`=? */
    public String getQuery() {
        return column + "=?";
    }

    public Object getValue() {
        return value;
    }
}

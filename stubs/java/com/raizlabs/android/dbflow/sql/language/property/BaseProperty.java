// Stand-in for the DBFlow library class BaseProperty, written for this project: a named column.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Condition;

public abstract class BaseProperty implements IProperty {
    private final String name;

    protected BaseProperty(String name) {
        this.name = name;
    }

    /** The unquoted column name, as used for cursor columns and content values. */
    public String getCursorKey() {
        return name;
    }

    /** The quoted column name. */
    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(name);
    }

    protected Condition eqValue(Object value) {
        return new Condition(getQuery(), value);
    }
}

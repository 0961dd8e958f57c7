// Stand-in for the DBFlow library class Select, written for this project: enough for
// new Select(Method.count()).from(table).where(clause).count(wrapper).
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class Select {
    private final IProperty[] properties;
    private String tableName;
    private ConditionGroup where;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    /** Takes the table name from the table's adapter, so FlowManager must be initialised. */
    public Select from(Class<?> table) {
        tableName = FlowManager.getModelAdapter(table).getTableName();
        return this;
    }

    public Select where(ConditionGroup where) {
        this.where = where;
        return this;
    }

    /** Runs the query and returns the first column of its first row, so select Method.count(). */
    public long count(DatabaseWrapper wrapper) {
        StringBuilder query = new StringBuilder("SELECT ");
        for (int i = 0; i < properties.length; i++) {
            query.append(i > 0 ? ", " : "").append(properties[i].getQuery());
        }
        query.append(" FROM ").append(tableName);
        String[] arguments = null;
        if (where != null) {
            query.append(" WHERE ").append(where.getQuery());
            arguments = where.getArguments();
        }
        Cursor cursor = wrapper.rawQuery(query.toString(), arguments);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}

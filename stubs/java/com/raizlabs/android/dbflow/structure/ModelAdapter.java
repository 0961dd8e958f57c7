// Stand-in for the DBFlow library class ModelAdapter, written for this project: the generated
// adapter supplies the table's SQL and bindings, and this class runs them on the database.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Number getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();

    public abstract String getTableName();

    public abstract Class<T> getModelClass();

    public abstract IProperty[] getAllColumnProperties();

    public abstract String getCreationQuery();

    public abstract BaseProperty getProperty(String name);

    public abstract String getCompiledStatementQuery();

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract T newInstance();

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract String getInsertStatementQuery();

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    /** Inserts the model as a new row and stores the new row id on it. */
    public void insert(T model) {
        DatabaseStatement statement =
                databaseDefinition.getWritableDatabase().compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            long rowId = statement.executeInsert();
            updateAutoIncrement(model, rowId);
        } finally {
            statement.close();
        }
    }

    /** Fills the model from the row with its primary key; leaves it unchanged if there is none. */
    public void load(T model) {
        ConditionGroup clause = getPrimaryConditionClause(model);
        Cursor cursor = databaseDefinition.getWritableDatabase().rawQuery(
                "SELECT * FROM " + getTableName() + " WHERE " + clause.getQuery(),
                clause.getArguments());
        try {
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor, model);
            }
        } finally {
            cursor.close();
        }
    }

    public boolean exists(T model) {
        return exists(model, databaseDefinition.getWritableDatabase());
    }
}

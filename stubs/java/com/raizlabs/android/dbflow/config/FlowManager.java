// Stand-in for the DBFlow library class FlowManager, written for this project: init opens the
// databases registered in GeneratedDatabaseHolder, and getModelAdapter finds a table's adapter.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static volatile DatabaseHolder holder;

    private FlowManager() {
    }

    /** Opens every database with the given context; a later call opens them anew. */
    public static synchronized void init(Context context) {
        DatabaseHolder newHolder = new GeneratedDatabaseHolder();
        for (DatabaseDefinition databaseDefinition : newHolder.getDatabaseDefinitions()) {
            databaseDefinition.open(context.getApplicationContext());
        }
        holder = newHolder;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        DatabaseHolder current = holder;
        if (current == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        DatabaseDefinition databaseDefinition = current.getDatabaseForTable(table);
        if (databaseDefinition == null) {
            throw new IllegalArgumentException("No database holds the table " + table.getName());
        }
        return databaseDefinition.getModelAdapterForTable(table);
    }
}

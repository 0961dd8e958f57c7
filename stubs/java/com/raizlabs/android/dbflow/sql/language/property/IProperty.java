// Stand-in for the DBFlow library interface IProperty, written for this project: anything that can
// be selected in a query.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    /** The SQL text of this property, such as `id` or COUNT(*). */
    String getQuery();
}

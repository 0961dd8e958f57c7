// Stand-in for the DBFlow library class Property, written for this project: a column holding
// values of type T.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class Property<T> extends BaseProperty {
    /** The table class is taken for the generated code's sake and not used. */
    public Property(Class<?> table, String name) {
        super(name);
    }

    public Condition eq(T value) {
        return eqValue(value);
    }
}

// Stand-in for the DBFlow library class LongProperty, written for this project: a column holding
// long values.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class LongProperty extends BaseProperty {
    /** The table class is taken for the generated code's sake and not used. */
    public LongProperty(Class<?> table, String name) {
        super(name);
    }

    public Condition eq(long value) {
        return eqValue(value);
    }
}

// Stand-in for the DBFlow library class BaseContentProvider, written for this project: only the
// PropertyConverter interface that generated table classes implement.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public abstract class BaseContentProvider {
    /** Turns a column name into that column's property. */
    public interface PropertyConverter {
        IProperty fromName(String name);
    }
}

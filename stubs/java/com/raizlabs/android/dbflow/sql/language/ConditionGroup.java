// Stand-in for the DBFlow library class ConditionGroup, written for this project: conditions joined
// with AND, plus their values as SQL parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class ConditionGroup {
    private final List<Condition> conditions = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    public ConditionGroup and(Condition condition) {
        conditions.add(condition);
        return this;
    }

    /** Returns the SQL text, such as `id`=? AND `status`=? */
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        for (Condition condition : conditions) {
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append(condition.getQuery());
        }
        return query.toString();
    }

    /** Returns the values in the order of the ? placeholders, as strings. */
    public String[] getArguments() {
        String[] arguments = new String[conditions.size()];
        for (int i = 0; i < arguments.length; i++) {
            Object value = conditions.get(i).getValue();
            arguments[i] = value == null ? null : String.valueOf(value);
        }
        return arguments;
    }
}

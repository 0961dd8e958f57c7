/*
 * Declares one typed DBFlow property for each column of the `Message` table and resolves column
 * names to them. Message_Adapter uses these properties for its ContentValues keys, its id
 * condition and its column list. PROPERTY_CONVERTER offers the same name lookup to
 * content-provider code.
 */
package com.velderia.donotcall.persistence.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Message_Table {
	/**
	 * This delegates to getProperty, so an unknown name throws here as well.
	 */
	public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
		@Override
		public IProperty fromName(String name) {
			return Message_Table.getProperty(name);
		}
	};

	public static final LongProperty id = new LongProperty(Message.class, "id");

	public static final Property<String> subject = new Property<String>(Message.class, "subject");

	public static final Property<String> body = new Property<String>(Message.class, "body");

	public static final Property<String> status = new Property<String>(Message.class, "status");

	public static final IProperty[] getAllColumnProperties() {
		return new IProperty[]{id,subject,body,status};
	}

	public static BaseProperty getProperty(String columnName) {
		// The cases hold backtick-quoted names, so quoting first lets both "id" and "`id`" reach
		// the same case.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
			case "`id`": {
				return id;
			}
			case "`subject`": {
				return subject;
			}
			case "`body`": {
				return body;
			}
			case "`status`": {
				return status;
			}
			default: {
				// Any other name, including a column from another table, ends in an exception
				// rather than a null result.
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
			}
		}
	}
}

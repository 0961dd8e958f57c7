/*
 * Maps Message objects to and from the `Message` SQLite table for DBFlow. It supplies the table's
 * SQL text, binds a model's fields into insert statements or ContentValues, reads rows back from a
 * Cursor, and builds the id condition used for lookups. The id column autoincrements, so an insert
 * that leaves it out gets a new row id, which updateAutoIncrement writes back to the model. Column
 * keys and properties come from Message_Table, so both files must describe the same four columns.
 */
package com.velderia.donotcall.persistence.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class Message_Adapter extends ModelAdapter<Message> {
	/**
	 * Creates an instance of adapter for {@link Message}
	 *
	 * @param holder DB Helper
	 * @param definition Database definition
	 */
	public Message_Adapter(DatabaseHolder holder,
			DatabaseDefinition definition) {
		super(definition);
	}

	@Override
	public final Number getAutoIncrementingId(Message model) {
		// The model's id doubles as the autoincrement value; 0 marks a model with no row yet, as
		// exists and loadFromCursor treat it.
		return model.getId();
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public final String getTableName() {
		return "`Message`";
	}

	@Override
	public final Class<Message> getModelClass() {
		return Message.class;
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return Message_Table.getAllColumnProperties();
	}

	@Override
	public final String getCreationQuery() {
		// IF NOT EXISTS makes a repeat call harmless on an existing table; subject, body and
		// status are nullable TEXT columns.
		return "CREATE TABLE IF NOT EXISTS `Message`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`subject` TEXT,`body` TEXT,`status` TEXT);";
	}

	@Override
	public final BaseProperty getProperty(String name) {
		return Message_Table.getProperty(name);
	}

	@Override
	public final String getCompiledStatementQuery() {
		// This full-row insert names id explicitly and has four placeholders, which
		// bindToStatement fills.
		return "INSERT INTO `Message`(`id`,`subject`,`body`,`status`) VALUES (?,?,?,?)";
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, Message model) {
		// The id takes placeholder 1, and passing start 1 shifts subject, body and status to
		// placeholders 2, 3 and 4.
		statement.bindLong(1, model.getId());
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final void updateAutoIncrement(Message model, Number id) {
		// Stores the row id produced by an insert, narrowed to long.
		model.setId(id.longValue());
	}

	@Override
	public final boolean exists(Message model, DatabaseWrapper wrapper) {
		// An id of 0 or less counts as unsaved without touching the database; otherwise a COUNT of
		// rows with the same id decides.
		return model.getId() > 0
		&& new Select(Method.count()).from(Message.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues,
			Message model) {
		contentValues.put(Message_Table.id.getCursorKey(), model.getId());
		// The ContentValues path mirrors the statement path: id first, then the three nullable
		// columns.
		bindToInsertValues(contentValues, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement,
			Message model, final int start) {
		// Positions are start plus 1 to 3, so a start of 0 fits the three placeholders of
		// getInsertStatementQuery, and a start of 1 fits the four of getCompiledStatementQuery. A
		// null field is bound as SQL NULL rather than skipped, so every placeholder gets a value.
		if (model.getSubject() != null) statement.bindString(start + (1), model.getSubject());
		else statement.bindNull(start + (1));
		if (model.getBody() != null) statement.bindString(start + (2), model.getBody());
		else statement.bindNull(start + (2));
		if (model.getStatus() != null) statement.bindString(start + (3), model.getStatus());
		else statement.bindNull(start + (3));
	}

	@Override
	public final Message newInstance() {
		return new Message();
	}

	@Override
	public final void bindToInsertValues(final ContentValues contentValues,
			final Message model) {
		// A null field is written as an explicit null, so the key is always present in the
		// ContentValues.
		if (model.getSubject() != null) {
			contentValues.put(Message_Table.subject.getCursorKey(), model.getSubject());
		} else {
			contentValues.putNull(Message_Table.subject.getCursorKey());
		}
		if (model.getBody() != null) {
			contentValues.put(Message_Table.body.getCursorKey(), model.getBody());
		} else {
			contentValues.putNull(Message_Table.body.getCursorKey());
		}
		if (model.getStatus() != null) {
			contentValues.put(Message_Table.status.getCursorKey(), model.getStatus());
		} else {
			contentValues.putNull(Message_Table.status.getCursorKey());
		}
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT INTO `Message`(`subject`,`body`,`status`) VALUES (?,?,?)";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, Message model) {
		// Each column is found by name. A column missing from the cursor (-1) or holding SQL NULL
		// resets the field to 0 or null, so a reused model never keeps values from an earlier row.
		int index_id = cursor.getColumnIndex("id");
		if(index_id != -1 && !(cursor.isNull(index_id))) {
			model.setId(cursor.getLong(index_id));
		} else {
			model.setId(0);
		}
		int index_subject = cursor.getColumnIndex("subject");
		if(index_subject != -1 && !(cursor.isNull(index_subject))) {
			model.setSubject(cursor.getString(index_subject));
		} else {
			model.setSubject(null);
		}
		int index_body = cursor.getColumnIndex("body");
		if(index_body != -1 && !(cursor.isNull(index_body))) {
			model.setBody(cursor.getString(index_body));
		} else {
			model.setBody(null);
		}
		int index_status = cursor.getColumnIndex("status");
		if(index_status != -1 && !(cursor.isNull(index_status))) {
			model.setStatus(cursor.getString(index_status));
		} else {
			model.setStatus(null);
		}
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(
			Message model) {
		ConditionGroup clause = ConditionGroup.clause();
		// The condition matches only the row whose id equals the model's id.
		clause.and(Message_Table.id.eq(model.getId()));
		return clause;
	}
}

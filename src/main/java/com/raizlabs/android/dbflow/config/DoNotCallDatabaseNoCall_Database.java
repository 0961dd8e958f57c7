/*
 * Registers the Message model with a DatabaseHolder and describes one database's fixed settings,
 * reading its version and name from DoNotCallDatabase constants. The constructor links Message to
 * this definition, then records it in the model list, the table-name map and the adapter map.
 */
package com.raizlabs.android.dbflow.config;

public final class DoNotCallDatabaseNoCall_Database extends DatabaseDefinition {
  public DoNotCallDatabaseNoCall_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(com.velderia.donotcall.persistence.model.Message.class, this);
    this.models.add(com.velderia.donotcall.persistence.model.Message.class);
    // Lookups by the table name "Message" resolve to the Message class.
    this.modelTableNames.put("Message", com.velderia.donotcall.persistence.model.Message.class);
    this.modelAdapters.put(com.velderia.donotcall.persistence.model.Message.class,  new com.velderia.donotcall.persistence.model.Message_Adapter(holder, this));
  }

  public final Class getAssociatedDatabaseClassFile() {
    return com.velderia.donotcall.persistence.DoNotCallDatabase.class;
  }

  /**
   * All four setting overrides return false.
   */
  public final boolean isForeignKeysSupported() {
    return false;
  }

  public final boolean backupEnabled() {
    return false;
  }

  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  public final boolean isInMemory() {
    return false;
  }

  /**
   * Raising VERSION makes existing installs on a lower stored version run their upgrade path.
   */
  public final int getDatabaseVersion() {
    return com.velderia.donotcall.persistence.DoNotCallDatabase.VERSION;
  }

  public final String getDatabaseName() {
    return com.velderia.donotcall.persistence.DoNotCallDatabase.NAME;
  }
}

package com.raizlabs.android.dbflow.config;

/**
 * Registers every database of this app; FlowManager creates it on init.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new DoNotCallDatabaseNoCall_Database(this);
  }
}

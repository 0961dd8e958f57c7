/*
 * Holds the database name and schema version as shared constants.
 */
package com.velderia.donotcall.persistence;

public class DoNotCallDatabase {
	public static final String NAME = "NoCall";

	public static final int VERSION = 2;
}

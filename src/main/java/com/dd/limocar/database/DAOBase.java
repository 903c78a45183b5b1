/*
 * Abstract base for Sugar ORM records; each subclass must report its table name.
 */
package com.dd.limocar.database;

import com.orm.SugarRecord;

public abstract class DAOBase extends SugarRecord {
	public abstract String getTableName();
}

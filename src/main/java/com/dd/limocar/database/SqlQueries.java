/*
 * Lazily created singleton that builds SQL strings by formatting a table, a column and an integer
 * into fixed templates.
 */
package com.dd.limocar.database;

import android.annotation.SuppressLint;

public class SqlQueries {
	private static SqlQueries mInstance;

	public static SqlQueries getInstance() {
		if (mInstance == null) {
			mInstance = new SqlQueries();
		}
		return mInstance;
	}

	private SqlQueries() {
	}

	@SuppressLint("DefaultLocale")
	public String QueryUpdateLastBit(String tablename, String field,
			int newfieldValue) {
		// Targets only the row with the highest id; e.g. ("Ride", "status", 1) gives UPDATE Ride
		// set status = 1 WHERE id = (SELECT MAX(id) FROM Ride).
		return String.format("UPDATE %s set %s = %d WHERE id = (SELECT "
				+ "MAX(id) FROM %s)", tablename, field, newfieldValue,
				tablename);
	}

	@SuppressLint("DefaultLocale")
	public String QueryGetWhere(String tableName, String field, int fieldValue) {
		return String.format("Select * from %s where %s = %d", tableName,
				field, fieldValue);
	}

	public String QueryGetEmail() {
		// The ? is a placeholder that the caller binds to the email value.
		return "Select * from Email_Model where email = ?";
	}
}

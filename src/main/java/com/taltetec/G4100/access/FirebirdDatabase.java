/*
 * Connects to a Firebird database through its JDBC driver, reusing the query support inherited
 * from MysqlDatabase, and reports user tables with their row counts or one table's column names.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.util.CalculationResult;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

public class FirebirdDatabase extends MysqlDatabase {
	String user;
	String password;

	public FirebirdDatabase(String databaseUrl, String user, String password) {
		super(databaseUrl, true, false);
		this.user = user;
		this.password = password;
		openStatement();
	}

	@Override
	protected boolean connect() {
		try {
			// Loading the driver class by name registers it with DriverManager so getConnection
			// can resolve the Firebird URL; any failure yields false.
			Class.forName("org.firebirdsql.jdbc.FBDriver");
			connection = DriverManager.getConnection(url, user, password);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public Vector listTables() {
		Vector result = new Vector();
		try {
			DatabaseMetaData meta = connection.getMetaData();
			ResultSet res = meta.getTables(null, null, "%", new String[] { "TABLE" });
			while (res.next()) {
				String field = res.getString("TABLE_NAME");
				// Names with the MON$, RDB$ or IBE$ prefixes are skipped; a table CLIENTES holding
				// 12 rows becomes CalculationResult("CLIENTES", 12).
				if (!field.startsWith("MON$") && !field.startsWith("RDB$") && !field.startsWith("IBE$")) {
					ResultSet cs = executeQuery("SELECT count(*) FROM " + field, false);
					if (cs.next()) {
						result.add(new CalculationResult(field, cs.getInt(1)));
					}
					cs.close();
				}
			}
			res.close();
		}
		catch (Exception e) {
			// An exception stops the scan, and the tables counted so far are still returned.
			e.printStackTrace();
		}
		return result;
	}

	public Vector getColumnNames(String table) {
		Vector result = new Vector();
		try {
			DatabaseMetaData meta = connection.getMetaData();
			ResultSet res = meta.getColumns(null, null, table, "%");
			// One entry per metadata row; on failure the names gathered so far are returned,
			// possibly none.
			while (res.next()) {
				result.add(res.getString("COLUMN_NAME"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

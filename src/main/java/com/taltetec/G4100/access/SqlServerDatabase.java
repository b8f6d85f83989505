/*
 * Variant of MysqlDatabase that connects through the SQL Server JDBC driver and takes the database
 * name from the databaseName= part of the URL.
 */
package com.taltetec.G4100.access;

import java.sql.DriverManager;

public class SqlServerDatabase extends MysqlDatabase {

    public SqlServerDatabase(String URL) {
        super(URL, true, false);

        // The name runs from just after "databaseName=" (13 characters) to the next ";":
        // "h;databaseName=sales;x" gives "sales"; with no ";" after it, substring throws and
        // database keeps its earlier value.
        int p = URL.indexOf("databaseName=") + 13;
        try {
            int r = URL.indexOf(";", p);
            database = URL.substring(p, r);
        }
        catch (Exception e) {}
        this.openStatement();
    }
    
    @Override
    protected boolean connect() {
        try {
            connection = DriverManager.getConnection("jdbc:sqlserver://" + url);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.access.SqlServerDatabase;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.util.CalculationResult;

/**
 * Panel providing host, port, username, and password
 * fields for establishing a database connection, along
 * with one or more database and table selectors populated
 * dynamically from the server. Supports both MySQL and
 * SQL Server connection URLs.
 */
public class ConnectionPanel extends WatermarkedPanel {

    /**
     * Host/IP input field.
     */
    TextFieldPanel hostField;

    /**
     * Port input field.
     */
    TextFieldPanel portField;

    /**
     * Username input field.
     */
    TextFieldPanel userField;

    /**
     * Password input field.
     */
    PasswordField passwordField;

    /**
     * Vector of database ComboFields (one per database).
     */
    Vector databaseBoxes;

    /**
     * Vector of table ComboFields (one per database).
     */
    Vector tableBoxes;

    /**
     * When true, use the SQL Server JDBC URL format
     * instead of the MySQL connector URL format.
     */
    boolean altDriver = false;

    /**
     * Minimal constructor for a single database.
     *
     * @param tables include table selection panels
     */
    public ConnectionPanel(boolean tables) {
        // A single empty label gives one database combo and one table combo whose labels have no
        // suffix.
        this(tables, new String[]{""});
    }

    /**
     * Main constructor accepting multiple database labels.
     *
     * @param tables whether to show table comboboxes
     * @param databaseLabels array of labels for each database combobox
     */
    public ConnectionPanel(boolean tables, String[] databaseLabels) {
        setLayout2(new GridBagLayout());
        HelpLabel hostLabel = new HelpLabel(Messages.get("direccionIP"));
        hostField = new TextFieldPanel(40);
        HelpLabel portLabel = new HelpLabel(Messages.get("puerto"));
        portField = new TextFieldPanel(10);
        HelpLabel userLabel = new HelpLabel(Messages.get("usuario"));
        userField = new TextFieldPanel(40);
        HelpLabel passwordLabel = new HelpLabel(Messages.get("contrasena"));
        passwordField = new PasswordField(40);
        addChild(hostLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(hostField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(portLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(portField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(userLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(userField, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(passwordLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addChild(passwordField, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        ImageButton okButton = new ImageButton(Messages.get("conectar"));
        // Connect lists the catalogs once and fills every database combo with the same list. All
        // combos are cleared and disabled first, so no stale table list survives. On an exception,
        // the combos stay as they were at the point of failure.
        okButton.addActionListener3(e -> {
            try {
                MysqlDatabase database;
                // SqlServerDatabase is used through the MysqlDatabase type, so both drivers share
                // listCatalogs, listTables and reset.
                if (altDriver) {
                    database = new SqlServerDatabase(getJdbcUrl());
                } else {
                    database = new MysqlDatabase(getConnectionUrl());
                }
                // getConnectionUrl reads the index 0 selection. On the first connect nothing is
                // selected, so the URL has no database part.
                Vector bases = database.listCatalogs();
                database.reset();
                for (int i = 0; i < databaseLabels.length; i++) {
                    ComboField databaseBox = (ComboField) databaseBoxes.get(i);
                    ComboField tablesBox = (ComboField) tableBoxes.get(i);
                    databaseBox.clearItems();
                    databaseBox.setEnabled2(false);
                    tablesBox.clearItems();
                    tablesBox.setEnabled2(false);
                    // An empty catalog list leaves the database combo disabled.
                    if (!bases.isEmpty()) {
                        databaseBox.addItems(bases);
                        databaseBox.setEnabled2(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        addChild(okButton, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // The combo lists are created here, before any click can reach the connect handler above
        // that reads them.
        databaseBoxes = new Vector();
        tableBoxes = new Vector();
        for (int i = 0; i < databaseLabels.length; i++) {
            HelpLabel databaseLabel = new HelpLabel(Messages.get("baseDeDatos") + databaseLabels[i]);
            ComboField databaseBox = new ComboField();
            databaseBoxes.add(databaseBox);
            databaseBox.setEnabled2(false);
            HelpLabel tablesLabel = new HelpLabel(Messages.get("tabla") + databaseLabels[i]);
            ComboField tablesBox = new ComboField();
            tablesBox.setEnabled2(false);
            tableBoxes.add(tablesBox);
            if (tables) {
                // Choosing a database reloads this row's table combo. It is cleared and disabled
                // first, so a failed load leaves it empty.
                databaseBox.addActionListener2(e -> {
                    try {
                        tablesBox.clearItems();
                        tablesBox.setEnabled2(false);
                        MysqlDatabase database;
                        if (altDriver) {
                            database = new SqlServerDatabase(buildJdbcUrl(databaseBoxes.indexOf(databaseBox)));
                        } else {
                            database = new MysqlDatabase(buildUrl(databaseBoxes.indexOf(databaseBox)));
                        }
                        // A listTables failure is ignored so that reset still runs and the combo
                        // stays empty and disabled.
                        try {
                            Vector tableList = database.listTables();
                            Vector items = new Vector();
                            for (CalculationResult table : (Vector<CalculationResult>) tableList) {
                                // Each entry reads "first (second)", e.g. "orders (5)".
                                // getTableName later cuts it at " (".
                                String item = (String) (table.getFirst()) + " (" + table.getSecond() + ")";
                                items.add(item);
                            }
                            tablesBox.addItems(items);
                            tablesBox.setEnabled2(true);
                        } catch (Exception ex) {
                        }
                        database.reset();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
            // Rows 1 to 4 hold the credentials and row 5 the connect button. Database i goes on
            // row 6 + 2 * i and its table combo on row 7 + 2 * i.
            addChild(databaseLabel, new GridBagConstraints(0, 6 + 2 * i, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            addChild(databaseBox, new GridBagConstraints(1, 6 + 2 * i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            if (tables) {
                addChild(tablesLabel, new GridBagConstraints(0, 7 + 2 * i, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                addChild(tablesBox, new GridBagConstraints(1, 7 + 2 * i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            }
        }
    }

    /**
     * Sets whether to use the alternative (SQL Server) JDBC driver.
     *
     * @param b true for SQL Server JDBC, false for MySQL connector
     */
    public void setAltDriver(boolean b) {
        // altDriver is only read when the button or a combo fires, so a change applies to the next
        // connection.
        altDriver = b;
    }

    /**
     * Returns the MySQL connection URL built from the form fields
     * using the selected database at index 0.
     *
     * @return MySQL connection URL
     */
    public String getConnectionUrl() {
        return buildUrl(0);
    }

    /**
     * Builds a MySQL connection URL for the database at the given index.
     *
     * @param index index of the database combobox
     * @return MySQL connection URL string
     */
    public String buildUrl(int index) {
        String sql = "";
        // The database part is added only when one is selected. Host localhost, port 3306,
        // database shop, user u, password p give
        // "localhost:3306/shop?user=u&password=p&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid".
        if (((ComboField) databaseBoxes.get(index)).getSelectedItem2() != null && !((ComboField) databaseBoxes.get(index)).getSelectedItem2().isEmpty()) {
            sql += "/" + ((ComboField) databaseBoxes.get(index)).getSelectedItem2();
        }
        return hostField.getText5() + ":" + portField.getText5() + sql
                + "?user=" + userField.getText5() + "&password=" + passwordField.getText()
                + "&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid";
    }

    /**
     * Returns the SQL Server JDBC connection URL using
     * the selected database at index 0.
     *
     * @return JDBC connection URL
     */
    public String getJdbcUrl() {
        return buildJdbcUrl(0);
    }

    /**
     * Builds a JDBC connection URL for the database at the given index.
     *
     * @param index index of the database combobox
     * @return JDBC connection URL string
     */
    public String buildJdbcUrl(int index) {
        String sql = "";
        // The same fields give "localhost:3306;databaseName=shop;user=u;password=p". The part
        // after the host is left out when no database is selected.
        if (((ComboField) databaseBoxes.get(index)).getSelectedItem2() != null && !((ComboField) databaseBoxes.get(index)).getSelectedItem2().isEmpty()) {
            sql += ";databaseName=" + ((ComboField) databaseBoxes.get(index)).getSelectedItem2();
        }
        return hostField.getText5() + ":" + portField.getText5() + sql
                + ";user=" + userField.getText5() + ";password=" + passwordField.getText();
    }

    /**
     * Parses a MySQL connection URL and fills host, port, user,
     * password, and selects the database.
     *
     * @param url MySQL connection URL
     */
    public void parseUrl(String url) {
        // The URL must read host:port/database?user=U&password=P. A missing delimiter makes
        // substring throw, and the error is swallowed. Fields already set stay filled and the
        // later ones are left unchanged. A null url becomes the text "null", which has no ':', so
        // nothing is set.
        String aux = "" + url;
        try {
            hostField.setValue4(new TextValue(aux.substring(0, aux.indexOf(":"))));
            aux = aux.substring(aux.indexOf(":") + 1);
            portField.setValue4(new TextValue(aux.substring(0, aux.indexOf("/"))));
            aux = aux.substring(aux.indexOf("/") + 1);
            ((ComboField) databaseBoxes.get(0)).getCombo().setSelectedItem(aux.substring(0, aux.indexOf("?user=")));
            // 6 is the length of "?user=" and 10 the length of "&password=". Everything after
            // that, up to the end, becomes the password.
            aux = aux.substring(aux.indexOf("?user=") + 6);
            userField.setValue4(new TextValue(aux.substring(0, aux.indexOf("&password="))));
            aux = aux.substring(aux.indexOf("&password=") + 10);
            passwordField.setText2(aux);
        } catch (Exception e) {
        }
    }

    /**
     * Parses a JDBC connection URL and fills host, port, user,
     * password, and selects the database.
     *
     * @param url JDBC connection URL
     */
    public void parseJdbcUrl(String url) {
        // The ";databaseName=" part is optional. A URL built with no database selected lacks it,
        // and then no database is selected.
        String aux = "" + url;
        try {
            hostField.setValue4(new TextValue(aux.substring(0, aux.indexOf(":"))));
            aux = aux.substring(aux.indexOf(":") + 1);
            portField.setValue4(new TextValue(aux.substring(0, aux.indexOf(";"))));
            // 14, 6 and 10 are the lengths of ";databaseName=", ";user=" and ";password=".
            aux = aux.substring(aux.indexOf(";"));
            if (aux.startsWith(";databaseName=")) {
                ((ComboField) databaseBoxes.get(0)).getCombo().setSelectedItem(aux.substring(14, aux.indexOf(";user=")));
            }
            aux = aux.substring(aux.indexOf(";user=") + 6);
            userField.setValue4(new TextValue(aux.substring(0, aux.indexOf(";password="))));
            aux = aux.substring(aux.indexOf(";password=") + 10);
            passwordField.setText2(aux);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the selected table name from index 0.
     *
     * @return selected table name (without the parenthesized suffix),
     *         or empty string if none
     */
    public String getSelectedTable() {
        return getTableName(0);
    }

    /**
     * Returns the table name for the combobox at the given index,
     * stripping the parenthesized suffix.
     *
     * @param index index of the table combobox
     * @return table name (without the suffix), or empty string
     */
    public String getTableName(int index) {
        try {
            // The name is cut at the first " (". Nothing selected, or an item with no " (", throws
            // and returns "".
            return ((ComboField) tableBoxes.get(index)).getSelectedItem2().substring(0, ((ComboField) tableBoxes.get(index)).getSelectedItem2().indexOf(" ("));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sets the selected table in the combobox at index 0.
     *
     * @param name table name to select
     */
    public void setTableName(String name) {
        ComboField tablesBox = (ComboField) tableBoxes.get(0);
        for (int i = 0; i < tablesBox.getCombo().getItemCount(); i++) {
            String item = String.valueOf(tablesBox.getCombo().getItemAt(i));
            if (item.startsWith(name + " (")) {
                tablesBox.getCombo().setSelectedItem(item);
                return;
            }
        }
        tablesBox.getCombo().setSelectedItem(name);
    }

    /**
     * Focuses the host field.
     */
    @Override
    public void focus() {
        hostField.focus();
    }
}

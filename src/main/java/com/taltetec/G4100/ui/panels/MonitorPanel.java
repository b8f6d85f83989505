/*
 * Builds a three-tab monitoring view (connections, features, chat) of tables and charts, and
 * refreshes it through the public update methods, each of which replaces one table's data or one
 * chart. Rows come in as Vectors of Value objects; updateConnections also rewrites their
 * installation column from a lookup cache it fills once from the database. The connections and
 * rooms tables act on a double-click through the ChatClient passed to the constructor. Each table
 * refresh is followed by an updateUI call queued on the Swing event thread. The provinces and
 * feature charts are created on first use and then updated in place, while the activity chart is
 * rebuilt on every call.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.a.contacts.ChatClient;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MonitorPanel extends WatermarkedPanel {
    TabbedPanel tabbedPane;
    ProportionalGridPanel connectionsGrid;
    ProportionalGridPanel functionsGrid;
    ProportionalGridPanel chatGrid;

    DataTablePanel2 roomsTable;
    DataTablePanel2 connectionsTable;
    DataTablePanel2 connectionsByEmailTable;
    DataTablePanel2 functionsTable;
    DataTablePanel2 functionCountTable;

    WatermarkedPanel activityPanel;
    WatermarkedPanel graphPanel;
    WatermarkedPanel provincesPanel;

    /**
     * Maps an installation number to a two-element Vector: a ReferenceValue built from the
     * installation's code, number and text, and the installation's own reference. It stays null
     * until the first updateConnections call, which fills it at most once.
     */
    HashMap connectionCache = null;

    /**
     * Each chart stays null until its first update method runs; the non-null check there decides
     * between creating the chart and updating it.
     */
    ChartPanel activityTable;
    ChartPanel graphTable;
    ChartPanel provincesTable;

    public MonitorPanel(ChatClient chatClient) {
        // Each tab is one grid; the components placed with addComponent below fill its cells.
        connectionsGrid = new ProportionalGridPanel(3, 2);
        functionsGrid = new ProportionalGridPanel(3, 2);
        chatGrid = new ProportionalGridPanel(3, 2);

        setSize2(new Dimension(800, 600));

        activityPanel = new WatermarkedPanel();
        activityPanel.setLayout2(new BorderLayout());
        activityPanel.setBorder2(new StyledTitledBorder(
                Messages.get("actividad")));
        connectionsGrid.addComponent(
                activityPanel,
                0, 1, 2, 1);

        provincesPanel = new WatermarkedPanel();
        provincesPanel.setLayout2(new BorderLayout());
        provincesPanel.setBorder2(new StyledTitledBorder(
                Messages.get("provincias")));
        connectionsGrid.addComponent(
                provincesPanel,
                0, 0, 1, 1);

        // Column order matters elsewhere: the double-click handler reads the email from index 0,
        // the IP from index 2 and the installation from index 3. updateConnections also rewrites
        // index 3.
        Vector connectionsTitles = new Vector();
        connectionsTitles.add(Messages.get("email"));
        connectionsTitles.add(Messages.get("fecha"));
        connectionsTitles.add("IP");
        connectionsTitles.add(Messages.get("instalacion"));
        connectionsTitles.add(Messages.get("version"));
        connectionsTable = new DataTablePanel2(
                connectionsTitles, 0);
        connectionsTable.setGroupColumns(
                0, new Integer[]{});
        // A double-click opens an OK/cancel dialog offering three actions on the clicked
        // connection. The lambda captures chatClient, so every action goes to the client given to
        // the constructor.
        connectionsTable.setDoubleClickListener(
                (row, column) -> {

                    RadioButtonField remoteControl = new RadioButtonField(Messages.get("controlRemoto"));
                    RadioButtonField privateChat = new RadioButtonField(Messages.get("salaPrivada"));
                    RadioButtonField forceRestart = new RadioButtonField(Messages.get("forzarReinicio"));

                    // The ButtonGroup makes the three choices exclusive, and remoteControl is
                    // preselected, so exactly one is always selected. The final else below
                    // therefore means forceRestart.
                    ButtonGroup buttonGroup = new ButtonGroup();
                    buttonGroup.add(remoteControl.getRadioButton());
                    buttonGroup.add(privateChat.getRadioButton());
                    buttonGroup.add(forceRestart.getRadioButton());
                    remoteControl.setSelected2(true);

                    WatermarkedPanel objectsPanel = new WatermarkedPanel();
                    objectsPanel.setLayout2(new GridBagLayout());
                    objectsPanel.addChild(remoteControl,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    objectsPanel.addChild(privateChat,
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    objectsPanel.addChild(forceRestart,
                            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    // Nothing is sent unless the user confirms with OK.
                    if (Dialogs.confirmPanel(objectsPanel, Messages.get("servicioAsistenciaTecnica")) == JOptionPane.OK_OPTION) {
                        if (remoteControl.isSelected2()) {
                            // Index 3 holds either the raw NumericValue or the ReferenceValue that
                            // updateConnections put there from its cache, so both types are
                            // handled. With a ReferenceValue the number is read through
                            // getRange(). With any other type no invite is sent.
                            if (connectionsTable.getRow(row).get(3) instanceof NumericValue)
                                chatClient.sendInvite(connectionsTable.getRow(row).get(0).asText(),
                                        ((NumericValue)connectionsTable.getRow(row).get(3)).getNumber());
                            else if (connectionsTable.getRow(row).get(3) instanceof ReferenceValue)
                                chatClient.sendInvite(connectionsTable.getRow(row).get(0).asText(),
                                        ((ReferenceValue)connectionsTable.getRow(row).get(3)).getRange().getNumber());
                        } else if (privateChat.isSelected2()) {
                            // Opens a private room named after the connection's email and then
                            // switches to the chat panel.
                            chatClient.createRoom(connectionsTable.getRow(row).elementAt(0).asText());
                            MenuActions.showChatPanel();
                        } else {
                            // Sends the "restart" profile to the IP address held in column 2.
                            chatClient.sendProfile(connectionsTable.getRow(row).elementAt(2).asText(), "restart");
                        }
                    }
                });
        connectionsTable.setBorder2(new StyledTitledBorder(
                Messages.get("conexiones")));
        connectionsGrid.addComponent(
                connectionsTable,
                2, 0, 1, 2);

        Vector usersTitles = new Vector();
        usersTitles.add(Messages.get("email"));
        usersTitles.add(Messages.get("cantidad"));
        connectionsByEmailTable = new DataTablePanel2(
                usersTitles, 0);
        connectionsByEmailTable.setGroupColumns(
                0, new Integer[]{1});
        connectionsByEmailTable.setBorder2(new StyledTitledBorder(
                Messages.format("numeroDe1", new String[]{
                        Messages.get("conexiones")
                })));
        connectionsGrid.addComponent(
                connectionsByEmailTable,
                1, 0, 1, 1);

        Vector functionsTitles = new Vector();
        functionsTitles.add(Messages.get("email"));
        functionsTitles.add(Messages.get("instalacion"));
        functionsTitles.add(Messages.get("funcionalidad"));
        functionsTable = new DataTablePanel2(
                functionsTitles, 0);
        functionsTable.setGroupColumns(
                0, new Integer[]{1});
        functionsTable.setBorder2(new StyledTitledBorder(
                Messages.get("conexiones")));
        functionsGrid.addComponent(
                functionsTable,
                2, 0, 1, 2);

        Vector functionCountTitles = new Vector();
        functionCountTitles.add(Messages.get("funcionalidad"));
        functionCountTitles.add(Messages.get("cantidad"));
        functionCountTable = new DataTablePanel2(
                functionCountTitles, 0);
        functionCountTable.setGroupColumns(
                0, new Integer[]{1});
        functionCountTable.setBorder2(new StyledTitledBorder(
                Messages.get("funcionalidad")));
        functionsGrid.addComponent(
                functionCountTable,
                1, 0, 1, 2);

        graphPanel = new WatermarkedPanel();
        graphPanel.setLayout2(new BorderLayout());
        graphPanel.setBorder2(new StyledTitledBorder(
                Messages.get("grafica")));
        functionsGrid.addComponent(
                graphPanel,
                0, 0, 1, 2);

        // The id column is hidden from view but stays in the row data, because the double-click
        // handler reads it.
        Vector roomsTitles = new Vector();
        roomsTitles.add("id");
        roomsTitles.add(Messages.get("sala"));
        roomsTitles.add(Messages.get("conexiones"));
        roomsTable = new DataTablePanel2(
                roomsTitles,
                1);
        roomsTable.hideColumn(0);
        roomsTable.setGroupColumns(
                1, new Integer[]{2});
        roomsTable.setDoubleClickListener(
                (row, column) -> {
                    // Expects column 0 of each room row to be a LongValue; rows with any other
                    // type there raise a ClassCastException on double-click.
                    chatClient.sendEnterRoom((LongValue)roomsTable.getRow(row).elementAt(0));
                    MenuActions.showChatPanel();
                });
        roomsTable.setBorder2(new StyledTitledBorder(
                Messages.get("salas")));
        chatGrid.addComponent(
                roomsTable,
                0, 0, 1, 2);

        // The tab order is connections, features, then chat.
        tabbedPane = new TabbedPanel();
        tabbedPane.addTab2(Messages.get("conexiones"), connectionsGrid);
        tabbedPane.addTab2(Messages.get("funcionalidad"), functionsGrid);
        tabbedPane.addTab2("Chat", chatGrid);

        setLayout2(new BorderLayout());
        addChild(tabbedPane, BorderLayout.CENTER);
    }

    public void setRooms(Vector rooms) {
        roomsTable.setData(rooms);
        // The updateUI call is queued on the event thread, so the table is repainted there after
        // its data has been replaced.
        SwingUtilities.invokeLater(() -> roomsTable.getTable().updateUI());
    }

    public void updateConnections(Vector data) {
        // The cache is built only on the first call. Even when it stays empty, it is no longer
        // null, so the query is never retried on later calls.
        if (connectionCache == null) {
            connectionCache = new HashMap();
            // The query runs only when Aplicacion.lastActivityTime equals 1. Otherwise the cache
            // stays empty, no row is rewritten, and the provinces chart gets no points.
            if (Aplicacion.lastActivityTime == 1) {
                FilterList demoFilter = new FilterList(
                        (ListField) Instalaciones.getInstance().getItem(31),
                        true
                );
                Vector instFilter = new Vector();
                instFilter.add(new FilterCondition(Instalaciones.getInstance().getHelper()));
                instFilter.add(new FilterCondition(Instalaciones.getInstance().getAuxiliaryField()));
                instFilter.add(new FilterCondition(Instalaciones.getInstance().getItem(0)));
                instFilter.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(8), demoFilter));
                // Each result row must hold a LongValue, NumericValue, TextValue and
                // ReferenceValue in columns 0 to 3; the casts below throw if it does not.
                Vector t = DatabaseSession.getInstance().queryFromStart(
                        (Section) Instalaciones.getInstance(),
                        instFilter,
                        new Vector()
                );
                for (Object aT : t) {
                    Vector row = (Vector) aT;
                    LongValue code = (LongValue) row.get(0);
                    NumericValue number = (NumericValue) row.get(1);
                    TextValue text = (TextValue) row.get(2);
                    ReferenceValue reference = (ReferenceValue) row.get(3);
                    Vector vv = new Vector();
                    vv.add(new ReferenceValue(code, number, text));
                    vv.add(reference);
                    // The key is the installation number, so a connection row can be matched by
                    // parsing the number out of its column 3.
                    connectionCache.put(number.getNumber(), vv);
                }
            }
        }
        HashMap appCount = new HashMap();
        for (Object aData2 : data) {
            Vector row = (Vector) aData2;
            // The column 3 text must parse as a long, or a NumberFormatException stops the whole
            // update. Rows whose number is not cached are left unchanged and not counted.
            Vector fromCache = (Vector) connectionCache.get(
                    Long.parseLong(((Value) row.get(3)).asText())
            );
            if (fromCache != null) {
                // This rewrites the caller's row in place, so the Vector handed to setData below
                // already shows the ReferenceValue in the installation column.
                row.setElementAt(
                        (Value) fromCache.get(0),
                        3
                );
                // Counts connections per range number of the installation's reference. For
                // example, three matched rows whose references have range numbers 28, 28 and 8
                // give appCount = {28: 2, 8: 1}.
                appCount.put(
                        ((ReferenceValue) fromCache.get(1)).
                                getRange().getNumber(),
                        (int) appCount.getOrDefault(
                                ((ReferenceValue) fromCache.get(1)).
                                        getRange().getNumber(),
                                0
                        ) + 1
                );
            }
        }
        connectionsTable.setData(data);
        Vector axisTitle = new Vector();
        axisTitle.add(new TextValue(""));
        Vector axisPoints = new Vector();
        Vector values = new Vector();
        // Each range number becomes one axis point and its count the matching value, in HashMap
        // iteration order. The single series is wrapped in a group Vector.
        for (Object o : appCount.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            axisPoints.add(new NumericValue((Long) entry.getKey()));
            values.add(new IntValue((Integer) entry.getValue()));
        }
        Vector group = new Vector();
        group.add(values);
        // The chart is built and docked only once; later calls pass new points and values to
        // update().
        if (provincesTable == null) {
            provincesTable = new ChartPanel(
                    5,
                    null,
                    axisPoints,
                    axisTitle,
                    group,
                    false
            );
            provincesPanel.getPanel().add(provincesTable.getFxPanel(), BorderLayout.CENTER);
        } else
            provincesTable.update(axisPoints, axisTitle, group);
        SwingUtilities.invokeLater(() -> connectionsTable.getTable().updateUI());
    }

    public void updateEmailConnections(Vector data) {
        connectionsByEmailTable.setData(data);
        SwingUtilities.invokeLater(() -> connectionsByEmailTable.getTable().updateUI());
    }

    /**
     * Unlike the other charts, this one is rebuilt on every call. The previous chart's FX panel is
     * removed first, so only one stays docked in the centre of activityPanel.
     */
    public void updateActivity(Vector axisPoints, Vector values) {
        Vector axisTitle = new Vector();
        axisTitle.add(new TextValue(""));
        Vector group = new Vector();
        group.add(values);
        if (activityTable != null)
            activityPanel.getPanel().remove(activityTable.getFxPanel());
        activityTable = new ChartPanel(
                1,
                null,
                axisPoints,
                axisTitle,
                group,
                false
        );
        activityPanel.getPanel().add(activityTable.getFxPanel(), BorderLayout.CENTER);
    }

    /**
     * Both maps share keys. connections maps a key to a connection row, and functions maps the
     * same key to a feature name String. Matched entries fill the detail table, and per-feature
     * counts fill the count table and the chart.
     */
    public void updateFunctions(HashMap connections, HashMap functions) {
        Vector table = new Vector();
        HashMap appCount = new HashMap();
        Iterator iterator = functions.entrySet().iterator();
        Vector newData = new Vector();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Entries with no matching connection are removed from the caller's functions map
            // through the iterator, so this call changes that map.
            if (!connections.containsKey(entry.getKey())) {
                iterator.remove();
                continue;
            }
            Vector connection = (Vector) connections.get(entry.getKey());
            // Each detail row holds connection columns 0 and 3 followed by the feature name.
            newData.add(new Vector());
            ((Vector) newData.lastElement()).add(
                    (Value) connection.get(0)
            );
            ((Vector) newData.lastElement()).add(
                    (Value) connection.get(3)
            );
            ((Vector) newData.lastElement()).add(
                    new TextValue((String) entry.getValue())
            );
            // Tallies how many connections use each feature name.
            appCount.put(entry.getValue(),
                    (int) appCount.getOrDefault(entry.getValue(), 0) + 1);
        }
        functionsTable.setData(newData);
        for (Object entry : appCount.entrySet()) {
            Map.Entry entrySet = (Map.Entry) entry;
            table.add(new Vector());
            ((Vector) table.lastElement()).add(
                    new TextValue((String) entrySet.getKey())
            );
            ((Vector) table.lastElement()).add(
                    new IntValue((Integer) entrySet.getValue())
            );
        }
        // Sorts by count in descending order. The Comparator compares o2 to o1 to get that order.
        // Ties keep their HashMap iteration order.
        table.sort(
                (Comparator<Vector>) (o1, o2) -> ((Value) o2
                        .get(1)).compareTo((Value) o1.get(1)));
        functionCountTable.setData(table);
        Vector axisTitle = new Vector();
        axisTitle.add(new TextValue(""));
        Vector axisPoints = new Vector();
        Vector values = new Vector();
        for (Object data : table) {
            Vector dat = (Vector) data;
            // The seven highest counts get their own slices, and the rest are added into an eighth
            // slice at index 7. For example, with ten features the last three counts, 2, 1 and 1,
            // become one "others" value of 4.
            if (axisPoints.size() < 7) {
                axisPoints.add(dat.get(0));
                values.add(dat.get(1));
            } else {
                // Everything past the seventh entry is summed into one "others" slice
                if (axisPoints.size() == 7) {
                    axisPoints.add(new TextValue(Messages.get("otros")));
                    values.add(new IntValue(0));
                }
                // The running "others" total at index 7 is replaced with a new IntValue holding
                // the old total plus this entry's count.
                values.setElementAt(new IntValue(
                        (int) ((Value) values.get(7)).getValue() +
                        (int) ((Value) dat.get(1)).getValue()), 7);
            }
        }
        Vector group = new Vector();
        group.add(values);
        if (graphTable == null) {
            graphTable = new ChartPanel(
                    4,
                    null,
                    axisPoints,
                    axisTitle,
                    group,
                    false
            );
            graphPanel.getPanel().add(graphTable.getFxPanel(), BorderLayout.CENTER);
        } else
            graphTable.update(axisPoints, axisTitle, group);
        // Both tables are refreshed in one queued task on the event thread.
        SwingUtilities.invokeLater(() -> {
            functionsTable.getTable().updateUI();
            functionCountTable.getTable().updateUI();
        });
    }
}

/*
 * Builds a split view with two read-only tables of call information and starts a CallListRefresher
 * to fill them. The panel passes itself and two arrays of translated status labels to the
 * refresher. Before that it loads a map from agent item 11 text to agent item 0 text.
 * Double-clicking a row whose first cell holds a non-null key opens that incident's record editor.
 * Closing is always allowed and clears run.
 */
package com.taltetec.G4100.a.monitor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.SplitPanel;

import java.util.HashMap;
import java.util.Vector;

public class CallMonitorPanel implements CloseGuard {
    SplitPanel panel;
    DataTablePanel2 incomingTable, outgoingTable;
    /**
     * Set to false by permitirCerrar. The refresher gets this panel and so can see it.
     */
    boolean run = true;
    /**
     * Filled once in the constructor and not reloaded afterwards.
     */
    HashMap statusNames = new HashMap();
    HashMap statusCache = new HashMap();

    public CallMonitorPanel() {
        // Both label arrays are handed to the refresher as they stand, so their element order is
        // part of what it receives.
        String[] incomingCallStatus =
                new String[]{
                        Messages.get("inactivo"),
                        Messages.get("activo"),
                        Messages.get("saliente"),
                        Messages.get("entrante")
                };
        String[] monitorStatus =
                new String[]{
                        Messages.get("entrante"),
                        Messages.get("saliente"),
                        Messages.get("entrante") + ": " + Messages.get("atendido"),
                        Messages.get("entrante") + ": " + Messages.get("sinRespuesta"),
                        Messages.get("entrante") + ": " + Messages.get("contestador"),
                        Messages.get("entrante") + ": " + Messages.get("cancelado"),
                        Messages.get("saliente") + ": " + Messages.get("error"),
                        Messages.get("saliente") + ": " + Messages.get("ocupado"),
                        Messages.get("saliente") + ": " + Messages.get("sinRespuesta"),
                        Messages.get("saliente") + ": " + Messages.get("atendido"),
                        Messages.get("saliente") + ": " + Messages.get("cancelado"),
                        Messages.get("saliente") + ": " + Messages.get("error")
                };
        Vector statuses = new Vector();
        statuses.add(new FilterCondition(AgentTable.getInstance().getItem(11)));
        statuses.add(new FilterCondition(AgentTable.getInstance().getItem(0)));
        Vector filters = new Vector();
        filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getItem(11)), new TextValue(""), 1));
        Vector statusValues = DatabaseSession.getInstance().queryFromStart(AgentTable.getInstance(), statuses, filters);
        // Each row maps its first value's text to its second's. If two rows share a key, the later
        // row overwrites the earlier one.
        for (int j = 0; j < statusValues.size(); j++)
            statusNames.put(((Value) ((Vector) statusValues.elementAt(j)).elementAt(0)).asText(), ((Value) ((Vector) statusValues.elementAt(j)).elementAt(1)).asText());

        panel = new SplitPanel(0);
        Vector args = new Vector();
        args.add(Messages.get("incidencia"));
        args.add(Messages.get("extension"));
        args.add(Messages.get("situacion"));
        args.add(Messages.get("fecha"));
        args.add(Messages.get("duracion"));
        args.add(Messages.get("origen"));
        args.add(Messages.get("destino"));
        args.add(Messages.get("aplicacion"));
        // Eight headers are given here, one more than the outgoing table, which lacks the
        // application column.
        incomingTable = new DataTablePanel2(args, 7);
        incomingTable.setPanelBorder(new StyledTitledBorder(Messages.get("extensiones")));
        incomingTable.setRowSelectionMode(0);
        incomingTable.setEditable(false);
        incomingTable.addDoubleClickListener((DoubleClickCellListener) (row, _) -> {
			// Column 0 is cast to LongValue, so the refresher must put an incident key there. A
			// null key means the row has no incident to open.
			LongValue key = (LongValue) incomingTable.getRow(row).elementAt(0);
			if (!key.isNull())
				MenuActions.showRecordEditorFor(IncidentModule.getInstance(), key);
		});
        Vector outgoingHeaders = new Vector();
        outgoingHeaders.add(Messages.get("incidencia"));
        outgoingHeaders.add(Messages.get("extension"));
        outgoingHeaders.add(Messages.get("situacion"));
        outgoingHeaders.add(Messages.get("fecha"));
        outgoingHeaders.add(Messages.get("duracion"));
        outgoingHeaders.add(Messages.get("origen"));
        outgoingHeaders.add(Messages.get("destino"));
        outgoingTable = new DataTablePanel2(outgoingHeaders, 6);
        outgoingTable.setPanelBorder(new StyledTitledBorder(Messages.get("llamadas")));
        outgoingTable.setRowSelectionMode(0);
        outgoingTable.setEditable(false);
        outgoingTable.addDoubleClickListener((DoubleClickCellListener) (row, _) -> {
			LongValue key1 = (LongValue) outgoingTable.getRow(row).elementAt(0);
			if (!key1.isNull())
				MenuActions.showRecordEditorFor(IncidentModule.getInstance(), key1);
		});
        panel.setTopComponent2(incomingTable);
        panel.setBottomComponent2(outgoingTable);
        // The divider is centred once the split pane is shown, through DividerListener.
        panel.splitPane().addAncestorListener(new DividerListener(this));
        CallListRefresher listRefresher = new CallListRefresher(this, "MonitorLlamadas", monitorStatus, incomingCallStatus);
        // The refresher starts inside the constructor, so updates can begin before getView is
        // displayed.
        listRefresher.start();
    }

    public ComponentPanel getView() {
        return panel;
    }

    @Override
    public boolean permitirCerrar(boolean appClose) {
        run = false;
        // It never vetoes closing, whether for the whole app or just this panel.
        return true;
    }
}

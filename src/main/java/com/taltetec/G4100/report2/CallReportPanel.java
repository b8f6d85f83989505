package com.taltetec.G4100.report2;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.CallSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * The calls report (SUTIL): the call incidents (medium 2, "llamada") filtered by person, agent,
 * direction, year and dates, each with the duration, phone and extension of its recorded call
 * (the imported call whose reference is the incident's recording id), and the recording to listen
 * to.
 */
public class CallReportPanel implements ReportCommands {
	final CallSearchPanel view;
	/** The incident keys of the rows shown, in row order. */
	Vector<LongValue> keys = new Vector<>();
	boolean tableMode = false;
	boolean filterShown = true;

	/** A positive person id preselects that person. */
	public CallReportPanel(LongValue personId) {
		view = new CallSearchPanel(this);
		int year = new CalendarDate(true).getYear();
		Vector years = new Vector();
		years.add(Messages.get("todos"));
		for (int y = year; y > year - 10; y--) {
			years.add(String.valueOf(y));
		}
		view.yearField.addItems(years);
		view.yearField.setSelectedIndex(1);
		if (personId != null && personId.getValue5() > 0L) {
			view.personCombo.setSelection(DatabaseSession.getInstance().firstRecord(PersonaTable.getInstance(), personId));
		}
	}

	public WatermarkedPanel getPanel() {
		return view;
	}

	@Override
	public void refresh() {
		IncidentModule incidents = IncidentModule.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(incidents.getKeyField()));
		columns.add(new FilterCondition(incidents.getCodeField()));
		columns.add(new FilterCondition(incidents.getField(9)));
		columns.add(new FilterCondition(incidents.getField(6)));
		columns.add(new FilterCondition(incidents.getField(1)));
		columns.add(new FilterCondition(incidents.getField(17)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(incidents.getField(5)), new LongValue(2L)));
		ReferenceValue person = view.personCombo.getSelection();
		if (person != null && !person.isEmpty()) {
			filters.add(new FilterNode(new FilterCondition(incidents.getField(1)), person.getKey()));
		}
		ReferenceValue agent = view.agentCombo.getSelection();
		if (agent != null && !agent.isEmpty()) {
			filters.add(new FilterNode(new FilterCondition(incidents.getField(3)), agent.getKey()));
		}
		// 1 incoming (received), 2 outgoing; 0 both.
		if (view.directionCombo.getSelectedIndex() > 0) {
			filters.add(new FilterNode(new FilterCondition(incidents.getField(6)), new BooleanValue(view.directionCombo.getSelectedIndex() == 1)));
		}
		if (view.yearField.getSelectedIndex() > 0) {
			String year = view.yearField.getSelectedItem();
			filters.add(new FilterNode(new FilterCondition(incidents.getField(9)), new DateTime(year + "-01-01 00:00:00"), 3));
			filters.add(new FilterNode(new FilterCondition(incidents.getField(9)), new DateTime(year + "-12-31 23:59:59"), 4));
		}
		CalendarDate from = view.fromDatePicker.getDate();
		if (from != null && !from.isEmpty2()) {
			filters.add(new FilterNode(new FilterCondition(incidents.getField(9)), from, 3));
		}
		CalendarDate to = view.toDatePicker.getDate();
		if (to != null && !to.isEmpty2()) {
			filters.add(new FilterNode(new FilterCondition(incidents.getField(9)), new DateTime(to.getValue() + " 23:59:59"), 4));
		}
		Vector<Vector<Value>> found = DatabaseSession.getInstance().queryFromStart(incidents, columns, filters);
		// The recorded calls of these incidents, by reference.
		Vector references = new Vector();
		for (Vector<Value> row : found) {
			if (!row.get(5).isEmpty() && ((Number) row.get(5).getValue()).longValue() > 0L) {
				references.add(new LongValue(((Number) row.get(5).getValue()).longValue()));
			}
		}
		HashMap<Long, Vector<Value>> calls = new HashMap<>();
		if (!references.isEmpty()) {
			Vector callColumns = new Vector();
			callColumns.add(new FilterCondition(Call.getInstance().getField(0)));
			callColumns.add(new FilterCondition(Call.getInstance().getField(2)));
			callColumns.add(new FilterCondition(Call.getInstance().getField(6)));
			callColumns.add(new FilterCondition(Call.getInstance().getField(7)));
			Vector callFilters = new Vector();
			callFilters.add(new FilterNode(new FilterCondition(Call.getInstance().getField(0)), references));
			for (Vector<Value> call : (Vector<Vector<Value>>) DatabaseSession.getInstance().queryFromStart(Call.getInstance(), callColumns, callFilters)) {
				calls.put(((Number) call.get(0).getValue()).longValue(), call);
			}
		}
		Vector rows = new Vector();
		keys = new Vector<>();
		for (Vector<Value> row : found) {
			Vector<Value> call = row.get(5).isEmpty() ? null : calls.get(((Number) row.get(5).getValue()).longValue());
			Vector<Value> line = new Vector<>();
			line.add(row.get(1));
			line.add(((DateTime) row.get(2)).getDate());
			line.add(((DateTime) row.get(2)).toTimeOfDay());
			line.add(new TextValue(Messages.get(((BooleanValue) row.get(3)).getBoolean() ? "entrante" : "saliente")));
			line.add(call == null ? new IntValue(0) : call.get(1));
			line.add(row.get(4));
			line.add(call == null ? new TextValue("") : call.get(2));
			line.add(call == null ? new TextValue("") : call.get(3));
			line.add(row.get(5));
			rows.add(line);
			keys.add((LongValue) row.get(0));
		}
		view.callTable.setRows(rows);
		view.getPanel().updateUI();
	}

	/**
	 * The listen button: plays the recording of the selected call, as the incident window's
	 * "escuchar grabación" does.
	 */
	public void showLastError() {
		Vector<Vector<Value>> selected = view.callTable.getSelectedRows();
		Value recording = selected.isEmpty() ? null : selected.firstElement().get(8);
		if (recording != null && !recording.isEmpty() && ((Number) recording.getValue()).longValue() > 0L) {
			DeviceUtils.openRecording(((Number) recording.getValue()).longValue());
		} else {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showError(Messages.get("noExisteGrabacionAsociada"));
		}
	}

	/**
	 * The listing toggle: the calls are always a listing, so it runs the report again. The toolbar
	 * hands its starting states over while the view is still being built: the view's filter is
	 * then shown and nothing has run yet.
	 */
	@Override
	public void setAutoRefresh(boolean value) {
		if (view != null)
			refresh();
	}

	/**
	 * Prints the listed call incidents in the incidents' default print layout; with none, the calls
	 * shown as an automatic listing, as the table's own print does.
	 */
	@Override
	public void showPrintMenu() {
		Vector printed = new Vector(keys);
		LongValue format = (LongValue) ValueCache.getValueOf(ValueCache.getGridFor(IncidentModule.getInstance()));
		if (format.getValue5() > 0) {
			new Thread(() -> ReportBuilder.printRecords(IncidentModule.getInstance(), new PrintLayout(DatabaseSession.getInstance(), format), printed)).start();
		} else {
			PrintLayout layout = ReportBuilder.buildLayout(new Vector(), new Vector(), null, view.callTable, ReportBuilder.createPrintSettings("SUTIL", new Vector(), new Vector()));
			if (layout != null)
				ReportBuilder.showPreview(1, index -> layout);
		}
	}

	/** The chart button: the incidents' distribution report. */
	@Override
	public void showChartType() {
		MenuActions.showDistributionReport(IncidentModule.getInstance());
	}

	/** Opens the listed call incidents. */
	@Override
	public void applySelection() {
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getKeyField()), new Vector(keys)));
		MenuActions.showListing(IncidentModule.getInstance(), filter);
	}

	@Override
	public void exportData() {
		File file = FileDialogs.pickCsvFile();
		if (file != null) {
			FileDialogs.writeCsv(file, view.callTable.getRows());
			DeviceUtils.openFile(file);
		}
	}

	@Override
	public void saveToFile() {
		Vector rows = view.callTable.getRows();
		File file = FileDialogs.pickSpreadsheet(rows.size() > 65536);
		if (file != null) {
			FileDialogs.writeSpreadsheetFile(file, rows);
			DeviceUtils.openFile(file);
		}
	}

	/** The table mode shows the calls alone, without the filter. */
	@Override
	public void setReadOnly(boolean enabled) {
		tableMode = enabled;
		if (view != null)
			view.filterPanel.setVisible2(!tableMode && filterShown);
	}

	@Override
	public void setExpanded(boolean editable) {
		filterShown = editable;
		if (view != null)
			view.filterPanel.setVisible2(!tableMode && filterShown);
	}

	/** The report keeps no settings: saving it saves its calls to a spreadsheet. */
	@Override
	public void saveChanges() {
		saveToFile();
	}
}

/*
 * Shows call records in a sortable table, filtered by the user's filter panel, a three-way
 * billing-state choice and an optional date range from the options panel. Each refresh() rebuilds
 * the filter vector, reloads the table and rebuilds the inherited toolbar `owner`. Only when the
 * unbilled choice is selected does it add a button. That button reads cost centers, creditor
 * fiscal data and per-agent rate settings, works out each agent's next invoice number, and passes
 * all of it with the table's page keys and a progress dialog to a CallExpenseGenerator. The
 * constructor must run first, because refresh() uses the toolbar, toggles and panels that it
 * creates.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ChartToolBar;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

public class BillingPanel extends RefreshablePanel {
	WatermarkedPanel mainPanel;
	WatermarkedPanel optionsPanel;

	FilterPanel listPanel = new FilterPanel(Call.getInstance());
	/**
	 * The row action always opens the detail for element 0 of the keys returned by
	 * getCurrentPageKeys().
	 */
	SortableTable resultTable = new SortableTable(Call.getInstance(), true, (e, i) -> {
		MenuActions.showCallDetail(Call.getInstance(), (LongValue) this.resultTable.getCurrentPageKeys().elementAt(0));
	}, false);
	ListRangeFilter dateRange = new ListRangeFilter(Messages.get("fechaDeComienzo"));
	RadioButtonField unbilledToggle = new RadioButtonField(Messages.get("sinFacturar"));
	RadioButtonField billedToggle = new RadioButtonField(Messages.get("facturados"));
	RadioButtonField allToggle = new RadioButtonField(Messages.get("todos"));
	CampoFecha filterPanel;

	public BillingPanel() {
		super(102);
		// The ButtonGroup lets only one of the three toggles be selected at a time. Unbilled
		// starts selected, so the first refresh() filters on unbilled calls and shows the create
		// button.
		ButtonGroup billingGroup = new ButtonGroup();
		billingGroup.add(unbilledToggle.getRadioButton());
		billingGroup.add(billedToggle.getRadioButton());
		billingGroup.add(allToggle.getRadioButton());
		unbilledToggle.setSelected2(true);
		filterPanel = new CampoFecha();
		filterPanel.setValue2(new CalendarDate(true));
		optionsPanel = new WatermarkedPanel();
		optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		// Only element 0 of the range's labels and components goes into the options panel, yet
		// refresh() reads controls 0 and 1 from the same range.
		optionsPanel.addChild((ComponentPanel) dateRange.getLabels().get(0));
		optionsPanel.addChild((ComponentPanel) dateRange.getComponents().get(0));
		optionsPanel.addChild(unbilledToggle);
		optionsPanel.addChild(billedToggle);
		optionsPanel.addChild(allToggle);
		optionsPanel.addChild(new HelpLabel(Messages.get("fechaDeFacturacion")));
		optionsPanel.addChild(filterPanel.getPanel());
		// `owner` is inherited; refresh() clears this toolbar and adds buttons back to it.
		owner = new ChartToolBar(this);
		WatermarkedPanel filterList = new WatermarkedPanel();
		filterList.setLayout2(new BorderLayout());
		filterList.addChild(owner, BorderLayout.NORTH);
		filterList.addChild(listPanel.getFilterView(), BorderLayout.CENTER);
		filterList.addChild(optionsPanel, BorderLayout.SOUTH);
		mainPanel = new WatermarkedPanel();
		mainPanel.setLayout2(new BorderLayout());
		mainPanel.addChild(filterList, BorderLayout.NORTH);
		mainPanel.addChild(resultTable.getPanel(), BorderLayout.CENTER);
		registerF5();
	}

	/**
	 * The panel ignores the dirty flag.
	 */
	@Override
	public void setDirty(boolean isDirty) {
	}

	/**
	 * Index changes have no effect on this panel.
	 */
	@Override
	public void setIndex(int idx) {
	}

	@Override
	public void refresh() {
		Vector currentFilter = listPanel.getCurrentFilter();
		// Unbilled adds a condition comparing call field 13 with 0. Billed compares the same field
		// with 0 using operator code 8. "All" adds no condition on that field.
		if (unbilledToggle.isSelected2()) {
			currentFilter.add(new FilterNode(
				new FilterCondition(Call.getInstance().getField(13)),
				new LongValue(0L)));
		} else if (billedToggle.isSelected2()) {
			currentFilter.add(new FilterNode(
				new FilterCondition(Call.getInstance().getField(13)),
				new LongValue(0L), 8));
		}
		// An empty start control adds no lower bound; otherwise its value is compared with call
		// field 1 under operator code 3.
		if (!((BaseField) dateRange.getControls().get(0)).getValue().isEmpty2()) {
			currentFilter.add(new FilterNode(
				new FilterCondition(Call.getInstance().getField(1)),
				((BaseField) dateRange.getControls().get(0)).getValue(), 3));
		}
		// The end bound uses operator code 4 on the same call field 1. For example, an end value
		// of V becomes the DateTime "V 23:59:59".
		if (!((BaseField) dateRange.getControls().get(1)).getValue().isEmpty2()) {
			// the end date covers the whole day
			currentFilter.add(new FilterNode(
				new FilterCondition(Call.getInstance().getField(1)),
				new DateTime(((BaseField) dateRange.getControls().get(1)).getValue().getValue() + " 23:59:59"),
				4));
		}
		// The records load before the toolbar is rebuilt, so the button's handler reads the keys
		// of whatever this call loaded.
		resultTable.loadRecords(currentFilter);
		// Clearing first keeps buttons from piling up over repeated refreshes and drops the create
		// button when billed or all is chosen.
		owner.clearButtons();
		if (unbilledToggle.isSelected2()) {
			ImageButton createBillingFilesButton = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
			createBillingFilesButton.setTooltip(Messages.get("gestionar"));
			createBillingFilesButton.addActionListener3(e -> {
				// The same CostCenter objects are indexed both by trimmed code and by numeric id.
				// If two rows share a code or id, the later row replaces the earlier one in that
				// map.
				HashMap<String, CostCenter> costCenters = new HashMap<>();
				HashMap<Long, CostCenter> costCentersCodes = new HashMap<>();
				Vector costCenterFilter = new Vector<>();
				// The query selects the key and field 0 of rows where field 5 is false and field 0
				// is compared with "" under operator code 1.
				costCenterFilter.add(new FilterCondition(GeographicsTable.getInstance().getKeyField()));
				costCenterFilter.add(new FilterCondition(GeographicsTable.getInstance().getField(0)));
				Vector costCenterQuery = new Vector<>();
				costCenterQuery.add(new FilterNode(
					new FilterCondition(GeographicsTable.getInstance().getField(5)),
					new BooleanValue(false)));
				costCenterQuery.add(new FilterNode(
					new FilterCondition(GeographicsTable.getInstance().getField(0)),
					new TextValue(""), 1));
				Vector<Vector<Value>> costCentersList = DatabaseSession.getInstance().queryOrderedFull(
					GeographicsTable.getInstance(), costCenterFilter, costCenterQuery, 0, null, null, false);
				for (Vector<Value> row : costCentersList) {
					CostCenter center = new CostCenter(this);
					center.id = (LongValue) row.get(0);
					center.code = row.get(1).asText().trim();
					costCenters.put(center.code, center);
					costCentersCodes.put(center.id.getValue5(), center);
				}
				HashMap<String, CallRateConfig> callRates = new HashMap<>();
				HashMap<Long, CallRateConfig> callRatesCodes = new HashMap<>();
				// This maps creditor field 1 to a three-item vector: creditor key, creditor field
				// 7, and the linked Persona field 53.
				HashMap<Long, Vector> fiscalData = new HashMap<>();
				// used for agents without a matching creditor
				Vector defaultFiscalData = new Vector<>();
				// The fallback is series 0, a zero currency VAT value and concept 1. The same
				// vector instance is shared by every agent that has no match.
				defaultFiscalData.add(new LongValue(0L));
				defaultFiscalData.add(new CurrencyValue(0L, 0));
				defaultFiscalData.add(new LongValue(1L));
				Vector callRateFilter = new Vector<>();
				callRateFilter.add(new FilterCondition(CreditorsTable.getInstance().getKeyField()));
				callRateFilter.add(new FilterCondition(CreditorsTable.getInstance().getField(1)));
				callRateFilter.add(new FilterCondition(CreditorsTable.getInstance().getField(7)));
				callRateFilter.add(new FilterCondition(
					PersonaTable.getInstance().getField(53),
					new FilterList(
						(ListField) CreditorsTable.getInstance().getField(1),
						true)));
				Vector callRateQuery = new Vector<>();
				callRateQuery.add(new FilterNode(
					new FilterCondition(CreditorsTable.getInstance().getField(1)),
					new LongValue(0L), 8));
				Vector<Vector<Value>> callRateFiles = DatabaseSession.getInstance().queryOrderedFull(
					CreditorsTable.getInstance(), callRateFilter, callRateQuery, 0, null, null, false);
				// The result columns follow the order of callRateFilter. Column 1 is the map key,
				// and columns 0, 2 and 3 become the series, VAT and concept read for each agent.
				for (Vector<Value> row : callRateFiles) {
					Vector result = new Vector<>();
					result.add(row.get(0));
					result.add(row.get(2));
					result.add(row.get(3));
					fiscalData.put((Long) row.get(1).getValue(), result);
				}
				// The agent columns follow this order: key, code (field 11), the two rates (35,
				// 36), schedule (21), category (19), and field 1, which looks up the agent's
				// fiscal data.
				Vector agentFilter = new Vector<>();
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getKeyField()));
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getField(11)));
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getField(35)));
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getField(36)));
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getField(21)));
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getField(19)));
				agentFilter.add(new FilterCondition(AgentTable.getInstance().getField(1)));
				Vector agentQuery = new Vector<>();
				agentQuery.add(new FilterNode(
					new FilterCondition(AgentTable.getInstance().getField(12)),
					new BooleanValue(false)));
				agentQuery.add(new FilterNode(
					new FilterCondition(AgentTable.getInstance().getField(11)),
					new TextValue(""), 1));
				Vector<Vector<Value>> agents = DatabaseSession.getInstance().queryOrderedFull(
					AgentTable.getInstance(), agentFilter, agentQuery, 0, null, null, false);
				for (Vector<Value> row : agents) {
					CallRateConfig config = new CallRateConfig(this);
					config.id = (LongValue) row.get(0);
					config.code = row.get(1).asText().trim();
					config.inScheduleRate = (DecimalValue) row.get(2);
					config.outScheduleRate = (DecimalValue) row.get(3);
					config.schedule = (LongValue) row.get(4);
					config.category = (LongValue) row.get(5);
					// If field 1 of the agent matches no creditor field 1, the agent gets the
					// default series, VAT and concept.
					Vector result = fiscalData.getOrDefault((Long) row.get(6).getValue(), defaultFiscalData);
					config.series = (LongValue) result.get(0);
					config.vat = (CurrencyValue) result.get(1);
					config.concept = (LongValue) result.get(2);
					callRates.put(config.code, config);
					callRatesCodes.put(config.id.getValue5(), config);
					// next number follows the latest invoice of the series
					Vector invoiceFilter = new Vector<>();
					invoiceFilter.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(3)));
					Vector invoiceQuery = new Vector<>();
					invoiceQuery.add(new FilterNode(
						new FilterCondition(ExpenseInvoiceTable.getInstance().getField(2)),
						config.series));
					// The query reads only field 3 of at most one invoice in the agent's series,
					// sorted by field 1 in descending order, so it takes the top one.
					Vector<Vector<Value>> invoices = DatabaseSession.getInstance().queryOrderedFull(
						ExpenseInvoiceTable.getInstance(), invoiceFilter, invoiceQuery,
						1, new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1)),
						SortOrder.DESCENDING, false);
					// Example: a top value of "57" gives 58. A value that does not parse gives 1,
					// and so does a series with no invoices.
					if (!invoices.isEmpty()) {
						try {
							config.number = Long.parseLong(invoices.get(0).get(0).asText()) + 1L;
						} catch (Exception ex) {
							config.number = 1L;
						}
					} else {
						config.number = 1L;
					}
				}
				// The column order matters: the generator receives these call fields together with
				// the ordering field 10 and the extra field 11 vector.
				Vector expensesFields = new Vector<>();
				expensesFields.add(new FilterCondition(Call.getInstance().getKeyField()));
				expensesFields.add(new FilterCondition(Call.getInstance().getField(1)));
				expensesFields.add(new FilterCondition(Call.getInstance().getField(5)));
				expensesFields.add(new FilterCondition(Call.getInstance().getField(10)));
				expensesFields.add(new FilterCondition(Call.getInstance().getField(7)));
				expensesFields.add(new FilterCondition(Call.getInstance().getField(11)));
				expensesFields.add(new FilterCondition(Call.getInstance().getField(4)));
				Vector order = new Vector<>();
				order.add(Call.getInstance().getField(10));
				Vector fields = new Vector<>();
				fields.add(Call.getInstance().getField(11));
				// Only the keys returned by getPageKeys() are processed, so the set depends on
				// what the table currently holds.
				Vector<LongValue> ids = resultTable.getPageKeys();
				ProgressDialog progress = new ProgressDialog(Messages.format("crear1",
					new String[] { Messages.get("gastos") }), true, false);
				progress.setProgress(2);
				progress.advance(ids.size());
				progress.showDialog();
				// The generator gets the panel, a fixed label, the maps keyed both by code and by
				// id, and the dialog that was already shown.
				new CallExpenseGenerator(
					this,
					"Gastos llamadas",
					ids,
					expensesFields,
					costCenters,
					costCentersCodes,
					callRates,
					callRatesCodes,
					progress,
					order,
					fields).start();
			});
			owner.addButton(createBillingFilesButton);
		}
		// updateUI redraws the panel so the changed toolbar and reloaded table show up.
		mainPanel.getPanel().updateUI();
	}

	@Override
	public void updateState() {
		// The filter view can be edited only while the panel is active and not locked, and the
		// options panel is hidden while it is locked.
		listPanel.getFilterView().setEnabled(!locked && active);
		optionsPanel.setVisible2(!locked);
	}

	@Override
	public WatermarkedPanel getContentPanel() {
		// This returns the root panel built in the constructor, which holds the filters at the top
		// and the table in the center.
		return mainPanel;
	}
}

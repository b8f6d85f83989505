package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ScheduleSupport;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.Section;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

/**
 * Worker thread of BillingPanel that turns the listed unbilled calls into expense invoices: one
 * invoice per agent, to the agent's creditor, in the call expense category, with one line per cost
 * center and schedule bucket on the minute concept of that bucket, priced per started minute at
 * the agent's in- or out-of-schedule rate. The invoice is then written into the calls' expense
 * field (13). Calls with no agent rate stay unbilled.
 * The call columns are read in the order BillingPanel adds them: 0 key, 1 start, 2 internal
 * phone, 3 cost center, 4 extension, 5 agent, 6 billed seconds.
 */
class CallExpenseGenerator extends Thread {
	final BillingPanel owner;
	final Vector<LongValue> ids;
	final Vector expensesFields;
	final HashMap<String, CostCenter> costCenters;
	final HashMap<Long, CostCenter> costCentersCodes;
	final HashMap<String, CallRateConfig> callRates;
	final HashMap<Long, CallRateConfig> callRatesCodes;
	final ProgressDialog progress;
	final Vector order;
	final Vector fields;

	CallExpenseGenerator(BillingPanel owner, String name, Vector<LongValue> ids, Vector expensesFields,
			HashMap<String, CostCenter> costCenters, HashMap<Long, CostCenter> costCentersCodes,
			HashMap<String, CallRateConfig> callRates, HashMap<Long, CallRateConfig> callRatesCodes,
			ProgressDialog progress, Vector order, Vector fields) {
		super(name);
		this.owner = owner;
		this.ids = ids;
		this.expensesFields = expensesFields;
		this.costCenters = costCenters;
		this.costCentersCodes = costCentersCodes;
		this.callRates = callRates;
		this.callRatesCodes = callRatesCodes;
		this.progress = progress;
		this.order = order;
		this.fields = fields;
	}

	@Override
	public void run() {
		ScheduleSupport.clearCaches();
		// An agent without a schedule of its own uses the default schedule of call expenses.
		LongValue defaultSchedule = (LongValue) ValueCache.getByName("gastos_llamadas_horario_defecto");
		DatabaseSession session = DatabaseSession.getInstance();
		// agent key -> (cost center code + bucket -> {seconds, rate}), and agent key -> its calls
		LinkedHashMap<Long, LinkedHashMap<String, long[]>> buckets = new LinkedHashMap<>();
		HashMap<Long, Vector<LongValue>> callsByAgent = new HashMap<>();
		for (Vector part : (Vector<Vector>) DatabaseSession.partitionList(ids, 1000)) {
			Vector filters = new Vector<>();
			filters.add(new FilterNode(new FilterCondition(Call.getInstance().getIdField()), part));
			filters.add(new FilterNode(new FilterCondition(Call.getInstance().getField(13)), new LongValue(0L)));
			Vector<Vector> rows = session.select(Call.getInstance(), expensesFields, filters, 0,
					new FilterCondition((com.taltetec.G4100.field.Field) order.get(0)), SortOrder.ASCENDING, false);
			for (Vector row : rows) {
				progress.step();
				// The agent named by the call's extension wins over the agent stored on the call;
				// when they differ, the call is moved to that agent.
				CallRateConfig config = callRates.get(((Value) row.get(4)).asText().trim());
				Value storedAgent = (Value) row.get(5);
				if (config == null && !storedAgent.isEmpty()) {
					config = callRatesCodes.get((Long) storedAgent.getValue());
				} else if (config != null && (storedAgent.isEmpty() || !config.id.getValue5().equals(storedAgent.getValue()))) {
					Vector values = new Vector<>();
					values.add(config.id);
					session.updateLinks(Call.getInstance(), (LongValue) row.get(0), fields, values);
				}
				if (config == null) {
					continue;
				}
				Value storedCenter = (Value) row.get(3);
				CostCenter center = storedCenter.isEmpty() ? null : costCentersCodes.get((Long) storedCenter.getValue());
				if (center == null) {
					center = costCenters.get(((Value) row.get(2)).asText().trim());
				}
				LongValue schedule = config.schedule.isEmpty() ? defaultSchedule : config.schedule;
				boolean inSchedule = schedule != null && !schedule.isEmpty()
						&& ScheduleSupport.isWithinRange(schedule, (DateTime) row.get(1));
				DecimalValue rate = inSchedule ? config.inScheduleRate : config.outScheduleRate;
				String key = (center == null ? "" : center.code) + "\t" + (inSchedule ? "1" : "0");
				long[] bucket = buckets.computeIfAbsent(config.id.getValue5(), k -> new LinkedHashMap<>())
						.computeIfAbsent(key, k -> new long[]{0L, rate == null ? 0L : rate.getAmount()});
				bucket[0] += ((Number) ((Value) row.get(6)).getObject()).longValue();
				callsByAgent.computeIfAbsent(config.id.getValue5(), k -> new Vector<>()).add((LongValue) row.get(0));
			}
		}
		progress.reset();
		progress.setMaximum(buckets.size());
		Vector header = new Vector<>();
		header.add(ExpenseInvoiceTable.getInstance().getField(0));
		header.add(ExpenseInvoiceTable.getInstance().getField(1));
		header.add(ExpenseInvoiceTable.getInstance().getField(2));
		header.add(ExpenseInvoiceTable.getInstance().getField(3));
		header.add(ExpenseInvoiceTable.getInstance().getField(5));
		header.add(ExpenseInvoiceTable.getInstance().getField(6));
		header.add(ExpenseInvoiceTable.getInstance().getField(7));
		header.add(ExpenseInvoiceTable.getInstance().getField(28));
		Vector lineColumns = new Vector<>();
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(2));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(3));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(4));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(6));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0));
		lineColumns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(8));
		CalendarDate date = owner.filterPanel.getDate();
		// The call expense settings: the invoices' expense category and the minute concepts in and
		// out of schedule, each line taking the usual VAT of its concept.
		Value category = ValueCache.getByName("llamadas_categoria_gasto");
		LongValue[] concepts = {(LongValue) ValueCache.getByName("llamadas_concepto_minuto_fuera_hora"),
				(LongValue) ValueCache.getByName("llamadas_concepto_minuto")};
		Value[] vats = new Value[2];
		for (int i = 0; i < 2; i++) {
			Vector vatColumn = new Vector<>();
			vatColumn.add(new FilterCondition(ExpenseConceptTable.getInstance().getField(1)));
			Vector vat = concepts[i] == null || concepts[i].isEmpty() ? null
					: session.queryByAgent(ExpenseConceptTable.getInstance(), vatColumn, concepts[i]);
			vats[i] = vat != null && !vat.isEmpty() ? (Value) vat.firstElement() : ValueCache.getByName("iva_por_defecto");
		}
		Vector<LongValue> created = new Vector<>();
		for (Long agent : buckets.keySet()) {
			CallRateConfig config = callRatesCodes.get(agent);
			Vector values = new Vector<>();
			// The default series of program-made expense invoices, as the commission settlement uses.
			values.add(ValueCache.getByName("serie_de_cv_por_defecto"));
			values.add(date);
			values.add(config.series);
			values.add(new TextValue(String.valueOf(config.number++)));
			values.add(category);
			values.add(config.id);
			// The agent's creditor gives the withholding and the VAT regime.
			values.add(config.vat);
			values.add(config.concept);
			LongValue invoice = session.firstRecord(ExpenseInvoiceTable.getInstance(), header, values, true);
			int position = 1;
			for (java.util.Map.Entry<String, long[]> line : buckets.get(agent).entrySet()) {
				String[] key = line.getKey().split("\t", -1);
				// Each started minute is billed: 61 seconds are 2 minutes.
				long minutes = (line.getValue()[0] + 59L) / 60L;
				Vector lineValues = new Vector<>();
				int bucket = "1".equals(key[1]) ? 1 : 0;
				lineValues.add(concepts[bucket]);
				lineValues.add(new TextValue((key[0].isEmpty() ? "" : key[0] + ": ") + Messages.get("minutos") + " "
						+ Messages.get("1".equals(key[1]) ? "enHorario" : "fueraHorario")));
				lineValues.add(new DecimalValue(minutes * 1_000_000L, 0));
				lineValues.add(new DecimalValue(line.getValue()[1], 6));
				lineValues.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(minutes * 1_000_000L, line.getValue()[1]), 6));
				lineValues.add(vats[bucket]);
				lineValues.add(invoice);
				lineValues.add(new IntValue(position++));
				session.firstRecord(InvoiceExpenseLines.getInvoiceExpenseLines(), lineColumns, lineValues, false);
			}
			Vector stamp = new Vector<>();
			stamp.add(Call.getInstance().getField(13));
			Vector stampValues = new Vector<>();
			stampValues.add(invoice);
			for (Vector part : (Vector<Vector>) DatabaseSession.partitionList(callsByAgent.get(agent), 1000)) {
				session.updateEach(Call.getInstance(), part, stamp, stampValues);
			}
			created.add(invoice);
			progress.step();
		}
		progress.finish();
		if (Dialogs.confirm(Messages.format("seHanGenerado12", new String[]{String.valueOf(created.size()), Messages.get("gastos")})
				+ "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == JOptionPane.YES_OPTION) {
			Vector filter = new Vector<>();
			filter.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()), created));
			MenuActions.showListing((Section) ExpenseInvoiceTable.getInstance(), filter);
		}
		owner.refresh();
	}
}

/*
 * Builds and settles commission reports over one configurable document type, either for agents
 * (mode 0) or for article collaborators (mode 1). The constructor reads the commission settings
 * from ValueCache, builds three filter panels and the view, then calls switchMode, which creates
 * the result tables that refresh later fills, so switchMode must run before any refresh. In agent
 * mode refresh queries documents with one reference column per enabled role,
 * computeCommissionColumns appends one commission column per role, and processRow folds rows into
 * per-agent totals. In collaborator mode it matches document lines to collaborations for their
 * article. The settle buttons create one expense invoice per agent on a worker thread and then
 * flag the source documents as settled.
 */
package com.taltetec.G4100.app.treasury;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.Collaboration;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.io.File;
import java.util.Vector;

/**
 * Window behind the commission view. The mode field picks which of the two layouts switchMode
 * builds and refresh fills. The integer method fields, set in the constructor, decide which role
 * columns exist in the queries, tables, footers and settlement.
 */
public class CommissionPanel extends ActionWindow {

	/**
	 * View holding the filter panels, the unpaid and settled radio buttons, the tabbed
	 * commissionTable and the button bar in commissionPanel.
	 */
	com.taltetec.G4100.ui.panels.CommissionPanel view;
	/**
	 * documentTable holds one row per document in both modes and summaryTable one row per agent or
	 * collaborator. lineTable is created only by switchMode(1) and only filled in mode 1.
	 * switchMode builds new instances of these tables on every call.
	 */
	DataTablePanel2 documentTable;
	DataTablePanel2 summaryTable;
	DataTablePanel2 lineTable;

	/**
	 * agentDocumentModel filters documents in mode 0, collaborationModel filters documents in mode
	 * 1, and agentModel filters the agent table in both modes.
	 */
	FilterPanel agentDocumentModel;
	FilterPanel collaborationModel;
	FilterPanel agentModel;

	/**
	 * 0 selects agent commissions and 1 collaborator commissions; any other value makes refresh
	 * and switchMode do nothing.
	 */
	int mode = 0;
	/**
	 * Each metodo_* value above 1 adds that role's reference column to the query, a commission
	 * column to the document table, a pair of cells to the agent summary, and lines to the
	 * settlement. The value itself selects a branch in computeCommissionColumns: 2 to 5 have their
	 * own branches, and any larger value gives every row a zero commission.
	 */
	int metodo_comision_agente_documento;
	int metodo_comision_agente_documento_sup;
	int metodo_comision_agente_cliente;
	int metodo_comision_agente_cliente_sup;
	int metodo_comision_tecnico_documento;
	/**
	 * comision_documento and colaboracion_documento are document type codes 1 to 9 read by
	 * resolveDocumentType. The matching *_cobrado flags only affect the preset filter built in the
	 * constructor.
	 */
	int comision_documento;
	boolean comision_cobrado;
	int colaboracion_documento;
	boolean colaboracion_cobrado;

	/**
	 * The casts to Long and Boolean require the cached settings to hold those types; any other
	 * type throws ClassCastException while the window is built.
	 */
	public CommissionPanel(int mode) {
		super(2);
		metodo_comision_agente_documento = ((Long) ValueCache.getByName("metodo_comision_agente_documento").getValue()).intValue();
		metodo_comision_agente_documento_sup = ((Long) ValueCache.getByName("metodo_comision_agente_documento_sup").getValue()).intValue();
		metodo_comision_agente_cliente = ((Long) ValueCache.getByName("metodo_comision_agente_cliente").getValue()).intValue();
		metodo_comision_agente_cliente_sup = ((Long) ValueCache.getByName("metodo_comision_agente_cliente_sup").getValue()).intValue();
		metodo_comision_tecnico_documento = ((Long) ValueCache.getByName("metodo_comision_tecnico_documento").getValue()).intValue();
		comision_documento = ((Long) ValueCache.getByName("comision_documento").getValue()).intValue();
		comision_cobrado = (Boolean) ValueCache.getByName("comision_cobrado").getValue();
		colaboracion_documento = ((Long) ValueCache.getByName("colaboracion_documento").getValue()).intValue();
		colaboracion_cobrado = (Boolean) ValueCache.getByName("colaboracion_cobrado").getValue();

		// The preset filter applies only when the type is 4 or 9 and comision_cobrado is true. It
		// is a single node that pairs invoice item 65 (sales) or item 40 (purchases) with the
		// values 3 and 4, and it becomes the panel's starting filter rows.
		agentDocumentModel = new FilterPanel(resolveDocumentType(comision_documento));
		if (comision_documento == 4) { //facturas de venta
			if (comision_cobrado) {
				Vector compiledCollapsed = new Vector();
				Vector interior = new Vector();
				interior.add(new LongValue(3L));
				interior.add(new LongValue(4L));
				compiledCollapsed.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)), interior));
				agentDocumentModel.setFilterRows(compiledCollapsed);
			}
		} else if (comision_documento == 9) { //facturas de compra
			if (comision_cobrado) {
				Vector compiledCollapsed = new Vector();
				Vector interior = new Vector();
				interior.add(new LongValue(3L));
				interior.add(new LongValue(4L));
				compiledCollapsed.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getItem(40)), interior));
				agentDocumentModel.setFilterRows(compiledCollapsed);
			}
		}

		// Same preset as above, for the collaborator document type and its own
		// colaboracion_cobrado flag.
		collaborationModel = new FilterPanel(resolveDocumentType(colaboracion_documento));
		if (colaboracion_documento == 4) { //facturas de venta
			if (colaboracion_cobrado) {
				Vector compiledCollapsed = new Vector();
				Vector interior = new Vector();
				interior.add(new LongValue(3L));
				interior.add(new LongValue(4L));
				compiledCollapsed.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)), interior));
				collaborationModel.setFilterRows(compiledCollapsed);
			}
		} else if (colaboracion_documento == 9) { //facturas de compra
			if (colaboracion_cobrado) {
				Vector compiledCollapsed = new Vector();
				Vector interior = new Vector();
				interior.add(new LongValue(3L));
				interior.add(new LongValue(4L));
				compiledCollapsed.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getItem(40)), interior));
				collaborationModel.setFilterRows(compiledCollapsed);
			}
		}

		agentModel = new FilterPanel(AgentTable.getInstance());

		// The view receives all three filter panels. The inherited owner field is pointed at the
		// view's commissionPanel.
		view = new com.taltetec.G4100.ui.panels.CommissionPanel(this, agentDocumentModel, collaborationModel, agentModel);
		owner = view.commissionPanel;

		// switchMode runs here so the tables exist before anything can call refresh.
		switchMode(mode);
		bindF5();
	}

	@Override
	public void refresh() {
		// The number of decimals is read on every refresh and applied to every DecimalValue this
		// method builds, so a changed setting shows on the next refresh.
		int decimales_precios_totales = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
		switch (this.mode) {
			case 0: {
				// Documents come from the type chosen by comision_documento. The same lookup is
				// repeated in computeCommissionColumns and addAgentCommissionLine, so those
				// helpers always work on this type.
				AttachmentBaseTable bsbt = resolveDocumentType(comision_documento);

				// Each index_* is the column of a role's agent reference in the query rows. It
				// stays -1 when that role's method is 1 or less, and every later step tests it to
				// skip the role.
				int index_ag = -1;
				int index_ag_desp = -1;
				int index_ag_cliente = -1;
				int index_ag_cliente_desp = -1;
				int index_tecnico = -1;

				// Values matching the agent filter panel. They become the allowed set for each
				// enabled role's column under the grouping node built below.
				Vector compiledRows = DatabaseSession.getInstance().queryUnsorted(AgentTable.getInstance(), agentModel.getCurrentFilter());

				//armado de la consulta de documentos
				Vector rows;

				// Both branches build the same query. They differ only in how the client or
				// supplier's agent is reached: PersonaTable item 28 for sales, ProveedorTable item
				// 2 for purchases.
				if (bsbt instanceof DocumentoComercial) { //ventas
					// A new Vector is a separate list, so the conditions added below do not change
					// the panel's own filter list.
					Vector precompiledRows = new Vector(agentDocumentModel.getCurrentFilter());
					// Item 33 is the flag that settlement sets to true. The unpaid radio keeps
					// documents where it is false and the settled radio those where it is true;
					// with neither selected, no condition is added.
					if (view.unpaidRadio.isSelected()) {
						precompiledRows.add(new FilterNode(new FilterCondition(bsbt.getItem(33)), new BooleanValue(false)));
					} else if (view.settledRadio.isSelected()) {
						precompiledRows.add(new FilterNode(new FilterCondition(bsbt.getItem(33)), new BooleanValue(true)));
					}
					// Grouping node for the role conditions. Each enabled role adds a child
					// pairing its column with the agent filter values, reached through
					// lastElement, so nothing may be appended to precompiledRows after this node.
					precompiledRows.add(new FilterNode(6));
					Vector queriedRows = new Vector();
					queriedRows.add(new FilterCondition(bsbt.getHelper()));
					queriedRows.add(new FilterCondition(bsbt.getItem(0))); //serie
					queriedRows.add(new FilterCondition(bsbt.getAuxiliaryField())); //codigo
					queriedRows.add(new FilterCondition(bsbt.getItem(1))); //fecha
					queriedRows.add(new FilterCondition(bsbt.getItem(3))); //cliente / proveedor
					queriedRows.add(new FilterCondition(bsbt.getItem(19))); //importe

					// next starts after the six fixed columns 0 to 5. For example, with only the
					// document agent and the technician enabled, index_ag becomes 6 and
					// index_tecnico becomes 7.
					int next = 6;
					if (metodo_comision_agente_documento > 1) {
						queriedRows.add(new FilterCondition(bsbt.getItem(4))); //agente
						index_ag = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					// Superior agent: the agent table's item 3 reached through the document's item
					// 4 link, the same field queried just above as the document agent.
					if (metodo_comision_agente_documento_sup > 1) {
						FilterList filterList = new FilterList();
						filterList.addCriterion((ListField) bsbt.getItem(4), true);
						queriedRows.add(new FilterCondition(AgentTable.getInstance().getItem(3), filterList));
						index_ag_desp = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					// Agent of the client: PersonaTable item 28 reached through the document's
					// item 3 link.
					if (metodo_comision_agente_cliente > 1) {
						FilterList filterList = new FilterList();
						filterList.addCriterion((ListField) bsbt.getItem(3), true);
						queriedRows.add(new FilterCondition(PersonaTable.getInstance().getItem(28), filterList));
						index_ag_cliente = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					// Two-step path: document item 3 to PersonaTable item 28, then the agent
					// table's item 3 of that agent.
					if (metodo_comision_agente_cliente_sup > 1) {
						FilterList filterList = new FilterList();
						filterList.addCriterion((ListField) bsbt.getItem(3), true);
						filterList.addCriterion((ListField) PersonaTable.getInstance().getItem(28), true);
						queriedRows.add(new FilterCondition(AgentTable.getInstance().getItem(3), filterList));

						index_ag_cliente_desp = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					// The technician is always the last role, so next is not advanced after it.
					if (metodo_comision_tecnico_documento > 1) {
						queriedRows.add(new FilterCondition(bsbt.getItem(5))); //tecnico
						index_tecnico = next;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}
					// Result rows follow the queriedRows order: the six fixed columns, then one
					// reference column per enabled role.
					rows = DatabaseSession.getInstance().queryFromStart((Section) bsbt, queriedRows, precompiledRows);
				} else { //compras
					Vector precompiledRows = new Vector(agentDocumentModel.getCurrentFilter());
					if (view.unpaidRadio.isSelected()) {
						precompiledRows.add(new FilterNode(new FilterCondition(bsbt.getItem(33)), new BooleanValue(false)));
					} else if (view.settledRadio.isSelected()) {
						precompiledRows.add(new FilterNode(new FilterCondition(bsbt.getItem(33)), new BooleanValue(true)));
					}
					precompiledRows.add(new FilterNode(6));
					Vector queriedRows = new Vector();
					queriedRows.add(new FilterCondition(bsbt.getHelper()));
					queriedRows.add(new FilterCondition(bsbt.getItem(0))); //serie
					queriedRows.add(new FilterCondition(bsbt.getAuxiliaryField())); //codigo
					queriedRows.add(new FilterCondition(bsbt.getItem(1))); //fecha
					queriedRows.add(new FilterCondition(bsbt.getItem(3))); //cliente / proveedor
					queriedRows.add(new FilterCondition(bsbt.getItem(19))); //importe

					int next = 6;
					if (metodo_comision_agente_documento > 1) {
						queriedRows.add(new FilterCondition(bsbt.getItem(4))); //agente
						index_ag = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					if (metodo_comision_agente_documento_sup > 1) {
						FilterList filterList = new FilterList();
						filterList.addCriterion((ListField) bsbt.getItem(4), true);
						queriedRows.add(new FilterCondition(AgentTable.getInstance().getItem(3), filterList));
						index_ag_desp = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					if (metodo_comision_agente_cliente > 1) {
						FilterList filterList = new FilterList();
						filterList.addCriterion((ListField) bsbt.getItem(3), true);
						// Purchase documents reach the agent through ProveedorTable item 2 instead
						// of PersonaTable item 28.
						queriedRows.add(new FilterCondition(ProveedorTable.getInstance().getItem(2), filterList));
						index_ag_cliente = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					if (metodo_comision_agente_cliente_sup > 1) {
						FilterList filterList = new FilterList();
						filterList.addCriterion((ListField) bsbt.getItem(3), true);
						filterList.addCriterion((ListField) ProveedorTable.getInstance().getItem(2), true);
						queriedRows.add(new FilterCondition(AgentTable.getInstance().getItem(3), filterList));

						index_ag_cliente_desp = next;
						next++;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					if (metodo_comision_tecnico_documento > 1) {
						queriedRows.add(new FilterCondition(bsbt.getItem(5))); //tecnico
						index_tecnico = next;
						((FilterNode) precompiledRows.lastElement()).children.add(new FilterNode((FilterCondition) queriedRows.lastElement(), compiledRows));
					}

					rows = DatabaseSession.getInstance().queryFromStart((Section) bsbt, queriedRows, precompiledRows);
				}

				//el orden de las rows es el siguiente:
				//[0] id, [1] serie, [2] codigo, [3] fecha, [4] cliente / proveedor, [5] importe
				//luego una columna por cada agente configurado

				if (rows.size() > 0) {
					//se calcula la comision de cada agente y se agrega como columna al final
					int columna_ag = -1;
					// Each columna_* receives the index of the commission column that
					// computeCommissionColumns appends. Continuing the example above, role columns
					// 6 and 7 get commission columns 8 and 9.
					int columna_ag_desp = -1;
					int columna_cliente = -1;
					int columna_cliente_desp = -1;
					int columna_tecnico = -1;

					// Every call appends one column to the rows, so the order of these calls fixes
					// the order of the commission columns, and it matches the header order in
					// switchMode.
					if (index_ag > -1) {
						columna_ag = computeCommissionColumns(rows, index_ag, metodo_comision_agente_documento);
					}

					if (index_ag_desp > -1) {
						columna_ag_desp = computeCommissionColumns(rows, index_ag_desp, metodo_comision_agente_documento_sup);
					}

					if (index_ag_cliente > -1) {
						columna_cliente = computeCommissionColumns(rows, index_ag_cliente, metodo_comision_agente_cliente);
					}

					if (index_ag_cliente_desp > -1) {
						columna_cliente_desp = computeCommissionColumns(rows, index_ag_cliente_desp, metodo_comision_agente_cliente_sup);
					}

					if (index_tecnico > -1) {
						columna_tecnico = computeCommissionColumns(rows, index_tecnico, metodo_comision_tecnico_documento);
					}

					// Rows for the documents tab: the six fixed columns plus one commission per
					// enabled role. The raw role reference columns are left out, matching the
					// header built by switchMode(0).
					Vector compiledSummaryRows = new Vector();
					// These totals add the raw long values behind each Value.
					// FixedPointMath.fromMicros later turns them into DecimalValue with the
					// configured decimals.
					long total = 0L;
					long total_ag = 0L;
					long total_superiorag = 0L;
					long total_agente_cliente = 0L;
					long total_agente_cliente_sup = 0L;
					long total_tecnico = 0L;

					Vector summaries = new Vector(); //[id, agente, nombre, (importe, comision) por cada tipo de agente]

					// The getValue casts to Long require the amount and commission values to hold
					// Long; computeCommissionColumns only appends DecimalValue results.
					for (Vector row : (Vector<Vector>) rows) {
						compiledSummaryRows.add(new Vector());
						((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(0));
						((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(1));
						((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(2));
						((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(3));
						((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(4));
						((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(5));

						if (columna_ag > -1) {
							((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(columna_ag));
							total_ag += (Long) ((Value) row.get(columna_ag)).getValue();
						}
						if (columna_ag_desp > -1) {
							((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(columna_ag_desp));
							total_superiorag += (Long) ((Value) row.get(columna_ag_desp)).getValue();
						}
						if (columna_cliente > -1) {
							((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(columna_cliente));
							total_agente_cliente += (Long) ((Value) row.get(columna_cliente)).getValue();
						}
						if (columna_cliente_desp > -1) {
							((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(columna_cliente_desp));
							total_agente_cliente_sup += (Long) ((Value) row.get(columna_cliente_desp)).getValue();
						}
						if (columna_tecnico > -1) {
							((Vector) compiledSummaryRows.lastElement()).add((Value) row.get(columna_tecnico));
							total_tecnico += (Long) ((Value) row.get(columna_tecnico)).getValue();
						}

						// The document total includes every row, whether or not it has any agent.
						total += (Long) ((Value) row.get(5)).getValue();

						// Summary cells start at 3, after id, code and name. Each enabled role
						// takes two cells, in the same flag order processRow uses to create them,
						// because index_* is set exactly when the method is above 1. With the
						// document agent and the technician, their pairs sit at 3,4 and 5,6.
						int ofs = 3;
						if (index_ag > -1) {
							processRow(summaries, row, index_ag, columna_ag, ofs, ofs + 1);
							ofs += 2;
						}
						if (index_ag_desp > -1) {
							processRow(summaries, row, index_ag_desp, columna_ag_desp, ofs, ofs + 1);
							ofs += 2;
						}
						if (index_ag_cliente > -1) {
							processRow(summaries, row, index_ag_cliente, columna_cliente, ofs, ofs + 1);
							ofs += 2;
						}
						if (index_ag_cliente_desp > -1) {
							processRow(summaries, row, index_ag_cliente_desp, columna_cliente_desp, ofs, ofs + 1);
							ofs += 2;
						}
						if (index_tecnico > -1) {
							processRow(summaries, row, index_tecnico, columna_tecnico, ofs, ofs + 1);
						}
					}

					// Each resumen_* adds up the document amounts credited to agents in that role.
					// A document whose role reference has key 0 is never added, because processRow
					// returns early for it.
					long resumen_ag = 0L;
					long resumen_ag_desp = 0L;
					long resumen_cliente = 0L;
					long resumen_cliente_desp = 0L;
					long resumen_tecnico = 0L;

					// Only the first cell of each pair, the base amount, is read here; the
					// commission totals already come from total_*.
					for (Vector row : (Vector<Vector>) summaries) {
						int ofs = 3;
						if (index_ag > -1) {
							resumen_ag += (Long) ((Value) row.get(ofs)).getValue();
							ofs += 2;
						}
						if (index_ag_desp > -1) {
							resumen_ag_desp += (Long) ((Value) row.get(ofs)).getValue();
							ofs += 2;
						}
						if (index_ag_cliente > -1) {
							resumen_cliente += (Long) ((Value) row.get(ofs)).getValue();
							ofs += 2;
						}
						if (index_ag_cliente_desp > -1) {
							resumen_cliente_desp += (Long) ((Value) row.get(ofs)).getValue();
							ofs += 2;
						}
						if (index_tecnico > -1) {
							resumen_tecnico += (Long) ((Value) row.get(ofs)).getValue();
						}
					}

					//seteo de la tabla de detalle
					documentTable.setRows(compiledSummaryRows);
					// Documents footer: four blank cells, a label with the row count under the
					// party column, the amount total, then one commission total per enabled role
					// in column order.
					Vector summary = new Vector();
					summary.add(new TextValue(""));
					summary.add(new TextValue(""));
					summary.add(new TextValue(""));
					summary.add(new TextValue(""));
					summary.add(new TextValue(Messages.get("total") + " (" + compiledSummaryRows.size() + ")"));
					summary.add(FixedPointMath.fromMicros(total, decimales_precios_totales));

					if (this.metodo_comision_agente_documento > 1) {
						summary.add(FixedPointMath.fromMicros(total_ag, decimales_precios_totales));
					}
					if (this.metodo_comision_agente_documento_sup > 1) {
						summary.add(FixedPointMath.fromMicros(total_superiorag, decimales_precios_totales));
					}
					if (this.metodo_comision_agente_cliente > 1) {
						summary.add(FixedPointMath.fromMicros(total_agente_cliente, decimales_precios_totales));
					}
					if (this.metodo_comision_agente_cliente_sup > 1) {
						summary.add(FixedPointMath.fromMicros(total_agente_cliente_sup, decimales_precios_totales));
					}
					if (this.metodo_comision_tecnico_documento > 1) {
						summary.add(FixedPointMath.fromMicros(total_tecnico, decimales_precios_totales));
					}
					// The footer is set after setRows, so it describes the rows just shown.
					documentTable.setSummary(summary);

					//tabla de resumen por agente
					summaryTable.setRows(summaries);

					// Agent footer: three cells, then for each enabled role the summed base amount
					// followed by the commission total, matching the pairs built by processRow.
					summary = new Vector();
					summary.add(new TextValue(""));
					summary.add(new TextValue(""));
					summary.add(new TextValue(Messages.get("total") + " (" + summaries.size() + ")"));
					if (this.metodo_comision_agente_documento > 1) {
						summary.add(FixedPointMath.fromMicros(resumen_ag, decimales_precios_totales));
						summary.add(FixedPointMath.fromMicros(total_ag, decimales_precios_totales));
					}
					if (this.metodo_comision_agente_documento_sup > 1) {
						summary.add(FixedPointMath.fromMicros(resumen_ag_desp, decimales_precios_totales));
						summary.add(FixedPointMath.fromMicros(total_superiorag, decimales_precios_totales));
					}
					if (this.metodo_comision_agente_cliente > 1) {
						summary.add(FixedPointMath.fromMicros(resumen_cliente, decimales_precios_totales));
						summary.add(FixedPointMath.fromMicros(total_agente_cliente, decimales_precios_totales));
					}
					if (this.metodo_comision_agente_cliente_sup > 1) {
						summary.add(FixedPointMath.fromMicros(resumen_cliente_desp, decimales_precios_totales));
						summary.add(FixedPointMath.fromMicros(total_agente_cliente_sup, decimales_precios_totales));
					}
					if (this.metodo_comision_tecnico_documento > 1) {
						summary.add(FixedPointMath.fromMicros(resumen_tecnico, decimales_precios_totales));
						summary.add(FixedPointMath.fromMicros(total_tecnico, decimales_precios_totales));
					}
					summaryTable.setSummary(summary);

					//configuracion de los botones de ver y liquidar
					view.commissionPanel.clearButtons();

					ImageButton viewButton = new ImageButton("ver.png", ThemeManager.buttonIconSize);
					viewButton.setTooltip(Messages.get("ver"));
					viewButton.addClickListener(e -> {
						// Tab 0 is the documents tab in mode 0, so the listing shows the documents
						// by their column 0 ids; any other tab lists the summarised agents
						// instead.
						if (view.commissionTable.getSelectedTabIndex() == 0) {
							Vector interior = new Vector();
							for (Vector row : (Vector<Vector>) compiledSummaryRows) {
								interior.add((LongValue) row.get(0));
							}

							Vector compiledCollapsed = new Vector();
							compiledCollapsed.add(new FilterNode(new FilterCondition(bsbt.getHelper()), interior));
							// The documents are listed with the same helper field that column 0 of
							// each row holds.
							MenuActions.showListingWithFlag(bsbt, compiledCollapsed, true);

						} else {
							Vector interior = new Vector();
							for (Vector row : (Vector<Vector>) summaries) {
								interior.add((LongValue) row.get(0));
							}

							Vector compiledCollapsed = new Vector();
							compiledCollapsed.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getHelper()), interior));
							MenuActions.showListing((Section) AgentTable.getInstance(), compiledCollapsed);
						}
					});
					view.commissionPanel.addButton(viewButton);

					//si se estan mostrando los no liquidados se muestra el boton de tramitar
					if (view.unpaidRadio.isSelected()) {
						// Settling is offered only while the unpaid view is shown, so it never
						// runs over documents that are already flagged.
						ImageButton paymentButton = new ImageButton("tramitar.png", ThemeManager.buttonIconSize);
						paymentButton.setTooltip(Messages.get("liquidar"));

						// The index variables are reassigned above and are not effectively final,
						// so Java needs these final copies before the lambda can capture them.
						final int index_ag_f = index_ag;
						final int column_a = columna_ag;
						final int index_ag_desp_f = index_ag_desp;
						final int column_b = columna_ag_desp;
						final int index_ag_cliente_f = index_ag_cliente;
						final int column_c = columna_cliente;
						final int index_ag_cliente_desp_f = index_ag_cliente_desp;
						final int column_d = columna_cliente_desp;
						final int index_tecnico_f = index_tecnico;
						final int column_e = columna_tecnico;

						paymentButton.addClickListener(e -> {
							// Settlement goes ahead only when confirmMessage returns 0. The count
							// shown is the number of document rows.
							if (Dialogs.confirmMessage(Messages.get("liquidarComisionesDeEstos1documentos", new String[]{String.valueOf(compiledSummaryRows.size())})) == 0) {
								ProgressDialog progressDialog = new ProgressDialog(Messages.get("liquidar"), true, false);
								progressDialog.showDialog();

								// The work runs on a new thread with the progress dialog open. It
								// uses the rows captured from this refresh, so it settles exactly
								// the documents shown when the button was built.
								new Thread(() -> {
									// The line VAT defaults to the iva_por_defecto setting. When
									// the commission expense concept is set to a key above 0, the
									// concept's item 1 replaces it if the lookup returns a value.
									LongValue concepto = (LongValue) ValueCache.getByName("comision_concepto_gasto");
									CurrencyValue iva = (CurrencyValue) ValueCache.getByName("iva_por_defecto");

									//se busca el iva del concepto
									if (concepto != null && concepto.getLongValue() > 0L) {
										Vector filter = new Vector();
										filter.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(1)));

										Vector ivas = DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), filter, concepto);
										if (ivas != null && ivas.size() > 0) {
											iva = (CurrencyValue) ivas.get(0);
										}
									}

									//armado del mapa de lineas
									Vector agentes_references = new Vector(); //indice de los agentes
									// facturas, lineas and agentes_references stay parallel:
									// position i holds the invoice header, the line list and the
									// key of one distinct agent, pooled across all roles.
									Vector facturas = new Vector(); //datos base de cada factura
									Vector lineas = new Vector(); //lineas de cada factura

									Vector documentos_pagados = new Vector(); //se marcan como liquidados

									// A document can add up to five lines, one per enabled role.
									// An agent who holds two roles on one document gets two lines
									// on the same invoice.
									for (Vector row : (Vector<Vector>) rows) {
										if (index_ag_f > -1 && column_a > -1) {
											addAgentCommissionLine(row, agentes_references, facturas, lineas, index_ag_f, column_a, iva);
										}
										if (index_ag_desp_f > -1 && column_b > -1) {
											addAgentCommissionLine(row, agentes_references, facturas, lineas, index_ag_desp_f, column_b, iva);
										}
										if (index_ag_cliente_f > -1 && column_c > -1) {
											addAgentCommissionLine(row, agentes_references, facturas, lineas, index_ag_cliente_f, column_c, iva);
										}
										if (index_ag_cliente_desp_f > -1 && column_d > -1) {
											addAgentCommissionLine(row, agentes_references, facturas, lineas, index_ag_cliente_desp_f, column_d, iva);
										}
										if (index_tecnico_f > -1 && column_e > -1) {
											addAgentCommissionLine(row, agentes_references, facturas, lineas, index_tecnico_f, column_e, iva);
										}

										// Every shown document is queued for the settled flag,
										// even one where no line was created because all its role
										// references had key 0.
										documentos_pagados.add((LongValue) row.get(0));
									}

									// The main progress counts invoices; the sub-progress counts
									// the lines of the invoice being written.
									progressDialog.setMaximum(facturas.size());

									//se preparan las columnas para el insert de las facturas y sus lineas
									Vector compiledIndexes = new Vector();
									// Column order must match the header vectors built in
									// addAgentCommissionLine: default series, creditor value or 0,
									// agent item 0, Aplicacion.connectionState, agent item 19.
									compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(0)); //serie
									compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(2));
									compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(3));
									compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(6));
									compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(4));

									// The first four columns match the line vectors built earlier;
									// the invoice key and the order are appended in the loop
									// below, before each insert.
									Vector columnas = new Vector();
									columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1)); //concepto
									columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(2)); //detalle
									columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(6)); //importe
									columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7)); //iva
									columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)); //factura
									columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(8)); //orden

									Vector facturas_creadas = new Vector();
									for (int i = 0; i < facturas.size(); i++) {
										// With true, firstRecord's returned key becomes the new
										// invoice id. That id is written into each of its lines,
										// so the header must be inserted before its lines.
										LongValue nuevaFactura = DatabaseSession.getInstance().firstRecord(ExpenseInvoiceTable.getInstance(), compiledIndexes, (Vector) facturas.get(i), true);
										progressDialog.setSubMaximum(((Vector) lineas.get(i)).size());

										for (int k = 0; k < ((Vector) lineas.get(i)).size(); k++) {
											((Vector) ((Vector) lineas.get(i)).get(k)).add(nuevaFactura);
											((Vector) ((Vector) lineas.get(i)).get(k)).add(new IntValue(k + 1)); //orden
											// Line order is k + 1, so the first line of each
											// invoice is numbered 1.
											DatabaseSession.getInstance().firstRecord(InvoiceExpenseLines.getInvoiceExpenseLines(), columnas, (Vector) ((Vector) lineas.get(i)).get(k), false);
											progressDialog.resetSubProgress();
										}
										facturas_creadas.add(nuevaFactura);

										progressDialog.reset();
									}

									//se marcan los documentos como liquidados
									Vector filter = new Vector();
									// Setting item 33 to true on the queued ids is what removes
									// these documents from the unpaid view on the next refresh.
									filter.add(new FilterNode(new FilterCondition(bsbt.getHelper()), documentos_pagados));
									Vector campos = new Vector();
									campos.add(bsbt.getItem(33));
									Vector valores = new Vector();
									valores.add(new BooleanValue(true));

									DatabaseSession.getInstance().replaceRecords(bsbt, filter, campos, valores);

									progressDialog.close();
									// A second confirmation decides whether the invoices created
									// by this run are opened as a listing.
									if (Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
										Vector interior = new Vector();
										interior.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()), facturas_creadas));
										MenuActions.showListing((Section) ExpenseInvoiceTable.getInstance(), interior);
									}
									// refresh runs from the worker thread and rebuilds the tables
									// from the database after the flags have changed.
									refresh();
								}).start();
							}
						});
						view.commissionPanel.addButton(paymentButton);
					}
					view.getPanel().updateUI();
					break;
				}
				// Reached when the query returned no rows: the tables and buttons are cleared so
				// no settle button from an earlier query stays active.
				summaryTable.setRows(new Vector());
				documentTable.setRows(new Vector());
				view.commissionPanel.clearButtons();
				view.getPanel().updateUI();
				break;
			}
			case 1: {
				// Mode 1 works on the document type chosen by colaboracion_documento, one row per
				// document line.
				AttachmentBaseTable bsbt = resolveDocumentType(colaboracion_documento);

				Vector rows;
				// Sales documents expose their line table as lineas; any other type is cast to
				// SalesDocument and uses lines.
				if (bsbt instanceof DocumentoComercial) { //ventas
					DocumentLines ibsdbt = ((DocumentoComercial) bsbt).lineas;

					FilterList filterSum = new FilterList();
					filterSum.addCriterion((ListField) ibsdbt.getItem(1), true);

					// The header fields are reached from each line through the line's item 0 link,
					// so one query returns header and line columns together.
					FilterList filterList = new FilterList();
					filterList.addCriterion((ListField) ibsdbt.getItem(0), true); //documento cabecera

					Vector compiledRows = new Vector();
					compiledRows.add(new FilterCondition(bsbt.getHelper(), filterList)); //0
					compiledRows.add(new FilterCondition(bsbt.getItem(0), filterList)); //1 serie
					compiledRows.add(new FilterCondition(bsbt.getAuxiliaryField(), filterList)); //2 codigo
					compiledRows.add(new FilterCondition(bsbt.getItem(1), filterList)); //3 fecha
					compiledRows.add(new FilterCondition(bsbt.getItem(3), filterList)); //4 cliente / proveedor
					compiledRows.add(new FilterCondition(ibsdbt.getItem(1))); //5 articulo
					compiledRows.add(new FilterCondition(ibsdbt.getItem(2))); //6 cantidad
					compiledRows.add(new FilterCondition(ibsdbt.getItem(3))); //7 precio
					compiledRows.add(new FilterCondition(ibsdbt.getItem(7))); //8 importe

					// getFilteredRows re-expresses the document filter through the same link so it
					// applies to the line query. Item 34 is the collaboration settled flag,
					// separate from the item 33 flag used in agent mode.
					Vector conditions = new Vector(collaborationModel.getFilteredRows(filterList));
					if (view.unpaidRadio.isSelected()) {
						conditions.add(new FilterNode(new FilterCondition(bsbt.getItem(34), filterList), new BooleanValue(false)));
					} else if (view.settledRadio.isSelected()) {
						conditions.add(new FilterNode(new FilterCondition(bsbt.getItem(34), filterList), new BooleanValue(true)));
					}

					// Rows follow the numbered column comments above: header columns 0 to 4, then
					// article, quantity, price and amount.
					rows = DatabaseSession.getInstance().queryFromStart(ibsdbt, compiledRows, conditions);

				} else { //compras
					PurchaseDocumentLineTable bsdbt = ((SalesDocument) bsbt).lines;

					FilterList filterSum = new FilterList();
					filterSum.addCriterion((ListField) bsdbt.getItem(1), true);

					FilterList filterList = new FilterList();
					filterList.addCriterion((ListField) bsdbt.getItem(0), true); //documento cabecera

					Vector compiledRows = new Vector();
					compiledRows.add(new FilterCondition(bsbt.getHelper(), filterList)); //0
					compiledRows.add(new FilterCondition(bsbt.getItem(0), filterList)); //1 serie
					compiledRows.add(new FilterCondition(bsbt.getAuxiliaryField(), filterList)); //2 codigo
					compiledRows.add(new FilterCondition(bsbt.getItem(1), filterList)); //3 fecha
					compiledRows.add(new FilterCondition(bsbt.getItem(3), filterList)); //4 cliente / proveedor
					compiledRows.add(new FilterCondition(bsdbt.getItem(1))); //5 articulo
					compiledRows.add(new FilterCondition(bsdbt.getItem(2))); //6 cantidad
					compiledRows.add(new FilterCondition(bsdbt.getItem(3))); //7 precio
					compiledRows.add(new FilterCondition(bsdbt.getItem(7))); //8 importe

					Vector conditions = new Vector(collaborationModel.getFilteredRows(filterList));
					if (view.unpaidRadio.isSelected()) {
						conditions.add(new FilterNode(new FilterCondition(bsbt.getItem(34), filterList), new BooleanValue(false)));
					} else if (view.settledRadio.isSelected()) {
						conditions.add(new FilterNode(new FilterCondition(bsbt.getItem(34), filterList), new BooleanValue(true)));
					}

					rows = DatabaseSession.getInstance().queryFromStart(bsdbt, compiledRows, conditions);
				}

				//articulos presentes en las lineas
				Vector articulos = new Vector();
				// Distinct article keys of the lines; contains relies on LongValue equality.
				for (Vector row : (Vector<Vector>) rows) {
					LongValue articulo = ((ReferenceValue) row.get(5)).getKey();
					if (!articulos.contains(articulo)) {
						articulos.add(articulo);
					}
				}

				//colaboraciones de esos articulos para los agentes filtrados
				Vector agentes = DatabaseSession.getInstance().queryUnsorted(AgentTable.getInstance(), agentModel.getCurrentFilter());
				// Collaboration columns: 0 article (item 1), 1 collaborator (item 0), 2 percentage
				// (item 3), 3 fixed amount (item 4).
				Vector collaborationFields = new Vector();
				collaborationFields.add(new FilterCondition(Collaboration.getInstance().getItem(1)));
				collaborationFields.add(new FilterCondition(Collaboration.getInstance().getItem(0)));
				collaborationFields.add(new FilterCondition(Collaboration.getInstance().getItem(3)));
				collaborationFields.add(new FilterCondition(Collaboration.getInstance().getItem(4)));
				Vector collaborationFilter = new Vector();
				collaborationFilter.add(new FilterNode(new FilterCondition(Collaboration.getInstance().getItem(1)), articulos));
				collaborationFilter.add(new FilterNode(new FilterCondition(Collaboration.getInstance().getItem(0)), agentes));
				Vector collaborations = DatabaseSession.getInstance().queryFromStart(Collaboration.getInstance(), collaborationFields, collaborationFilter);

				//se ponen las lineas con su colaboracion: porcentaje sobre el importe o fijo por cantidad
				Vector compiledLines = new Vector();
				long count = 0L;
				long imp_f_total = 0L;
				long imp_r_total = 0L;
				// Every line is checked against every collaboration with the same article. A line
				// without any is left out, and a line whose article has two collaborators gives
				// two result rows.
				for (Vector row : (Vector<Vector>) rows) {
					LongValue articulo = ((ReferenceValue) row.get(5)).getKey();
					for (Vector collaboration : (Vector<Vector>) collaborations) {
						if (articulo.equals(((ReferenceValue) collaboration.get(0)).getKey())) {
							DecimalValue colaboracion;
							// A non-zero percentage takes precedence and is scaled by 100 like the
							// agent ratios, so a stored 1500 is passed as 150000 with the line
							// amount. Otherwise the quantity is multiplied by the fixed amount.
							if (((Long) ((Value) collaboration.get(2)).getValue()).longValue() != 0L) {
								colaboracion = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) row.get(8)).getValue(),
										Long.valueOf(((Long) ((Value) collaboration.get(2)).getValue()).longValue() * 100L)).longValue(), decimales_precios_totales);
							} else {
								colaboracion = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) row.get(6)).getValue(),
										(Long) ((Value) collaboration.get(3)).getValue()).longValue(), decimales_precios_totales);
							}
							// count counts result rows, so one line shared by two collaborators is
							// counted twice.
							count += 1L;
							imp_f_total += (Long) ((Value) row.get(8)).getValue();
							imp_r_total += colaboracion.getMicros();
							compiledLines.add(new Vector());
							((Vector) compiledLines.lastElement()).add((Value) row.get(0));
							((Vector) compiledLines.lastElement()).add((Value) row.get(1));
							((Vector) compiledLines.lastElement()).add((Value) row.get(2));
							((Vector) compiledLines.lastElement()).add((Value) row.get(3));
							((Vector) compiledLines.lastElement()).add((Value) row.get(4));
							((Vector) compiledLines.lastElement()).add((Value) collaboration.get(1)); //colaborador
							((Vector) compiledLines.lastElement()).add((Value) row.get(5));
							((Vector) compiledLines.lastElement()).add((Value) row.get(6));
							((Vector) compiledLines.lastElement()).add((Value) row.get(7));
							((Vector) compiledLines.lastElement()).add((Value) row.get(8));
							((Vector) compiledLines.lastElement()).add((Value) collaboration.get(2)); //%
							// Only one basis shows in each row: when a percentage was used, the
							// fixed column shows zero.
							if (((Long) ((Value) collaboration.get(2)).getValue()).longValue() != 0L) {
								((Vector) compiledLines.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
							} else {
								((Vector) compiledLines.lastElement()).add((Value) collaboration.get(3)); //fijo
							}
							((Vector) compiledLines.lastElement()).add(colaboracion);
						}
					}
				}

				//totales por documento y por colaborador
				Vector documentIds = new Vector();
				// documentIds and superiorRows, and collaboratorIds and supRows, are parallel
				// lists; indexOf gives the row to accumulate into.
				Vector superiorRows = new Vector();
				Vector collaboratorIds = new Vector();
				Vector supRows = new Vector();
				for (Vector row : (Vector<Vector>) compiledLines) {
					LongValue docId = (LongValue) row.get(0);
					// The first time a document appears, its row starts with zero amount and zero
					// collaboration. Later lines add to these values through DecimalValue.add.
					int index = documentIds.indexOf(docId);
					Vector docRow;
					if (index == -1) {
						docRow = new Vector();
						docRow.add((Value) row.get(0));
						docRow.add((Value) row.get(1));
						docRow.add((Value) row.get(2));
						docRow.add((Value) row.get(3));
						docRow.add((Value) row.get(4));
						docRow.add(new DecimalValue(0L, decimales_precios_totales));
						docRow.add(new DecimalValue(0L, decimales_precios_totales));
						superiorRows.add(docRow);
						documentIds.add(docId);
					} else {
						docRow = (Vector) superiorRows.get(index);
					}
					((DecimalValue) docRow.get(5)).add((DecimalValue) row.get(9)); //importe
					((DecimalValue) docRow.get(6)).add((DecimalValue) row.get(12)); //colaboracion

					// Column 5 of these rows is the collaborator reference taken from
					// collaboration column 1, not the article.
					LongValue guid = ((ReferenceValue) row.get(5)).getKey(); //colaborador
					int colabIndex = collaboratorIds.indexOf(guid);
					Vector colabRow;
					if (colabIndex == -1) {
						colabRow = new Vector();
						colabRow.add(((ReferenceValue) row.get(5)).getKey());
						colabRow.add(((ReferenceValue) row.get(5)).getCode());
						colabRow.add(((ReferenceValue) row.get(5)).getTag());
						colabRow.add(new DecimalValue(0L, decimales_precios_totales));
						colabRow.add(new DecimalValue(0L, decimales_precios_totales));
						supRows.add(colabRow);
						collaboratorIds.add(guid);
					} else {
						colabRow = (Vector) supRows.get(colabIndex);
					}
					((DecimalValue) colabRow.get(3)).add((DecimalValue) row.get(9));
					((DecimalValue) colabRow.get(4)).add((DecimalValue) row.get(12));
				}

				// These totals come from the already summed rows, so they match the sums of the
				// table columns.
				long doc_count = 0L;
				long imp_f = 0L;
				long imp_r = 0L;
				for (Vector row : (Vector<Vector>) superiorRows) {
					doc_count += 1L;
					imp_f += (Long) ((Value) row.get(5)).getValue();
					imp_r += (Long) ((Value) row.get(6)).getValue();
				}

				long colab_count = 0L;
				long colab_imp_f = 0L;
				long colab_imp_r = 0L;
				for (Vector row : (Vector<Vector>) supRows) {
					colab_count += 1L;
					colab_imp_f += (Long) ((Value) row.get(3)).getValue();
					colab_imp_r += (Long) ((Value) row.get(4)).getValue();
				}

				// Lines footer with thirteen cells: the label with count under the article column
				// 6, the amount total at 9, and the collaboration total at 12.
				lineTable.setRows(compiledLines);
				Vector summary = new Vector();
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(Messages.get("total") + " (" + count + ")"));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new DecimalValue(imp_f_total, decimales_precios_totales));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new DecimalValue(imp_r_total, decimales_precios_totales));
				lineTable.setSummary(summary);

				// Documents footer in seven cells, aligned with the id, serie, codigo, fecha,
				// party, amount and collaboration headers.
				this.documentTable.setRows(superiorRows);
				summary = new Vector();
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(Messages.get("total") + " (" + doc_count + ")"));
				summary.add(new DecimalValue(imp_f, decimales_precios_totales));
				summary.add(new DecimalValue(imp_r, decimales_precios_totales));
				this.documentTable.setSummary(summary);

				summaryTable.setRows(supRows);
				summary = new Vector();
				summary.add(new TextValue(""));
				summary.add(new TextValue(""));
				summary.add(new TextValue(Messages.get("total") + " (" + colab_count + ")"));
				summary.add(new DecimalValue(colab_imp_f, decimales_precios_totales));
				summary.add(new DecimalValue(colab_imp_r, decimales_precios_totales));
				summaryTable.setSummary(summary);

				view.commissionPanel.clearButtons();

				//boton para abrir los documentos o los colaboradores
				ImageButton viewButton = new ImageButton("ver.png", ThemeManager.buttonIconSize);
				viewButton.setTooltip(Messages.get("ver"));
				viewButton.addClickListener(e -> {
					if (view.commissionTable.getSelectedTabIndex() < 2) {
						Vector interior = new Vector();
						for (Vector row : (Vector<Vector>) superiorRows) {
							interior.add((LongValue) row.get(0));
						}

						Vector compiledCollapsed = new Vector();
						compiledCollapsed.add(new FilterNode(new FilterCondition(bsbt.getHelper()), interior));
						MenuActions.showListingWithFlag(bsbt, compiledCollapsed, true);
					} else {
						Vector interior = new Vector();
						for (Vector row : (Vector<Vector>) supRows) {
							interior.add((LongValue) row.get(0));
						}

						Vector compiledCollapsed = new Vector();
						compiledCollapsed.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getHelper()), interior));
						MenuActions.showListing((Section) AgentTable.getInstance(), compiledCollapsed);
					}
				});
				view.commissionPanel.addButton(viewButton);

				ImageButton paymentButton = new ImageButton("tramitar.png", ThemeManager.buttonIconSize);
				paymentButton.setTooltip(Messages.get("liquidar"));
				// As in agent mode, this button is added only while unsettled documents are shown.
				paymentButton.addClickListener(e -> {
					// The count shown is the number of documents, while the settlement below runs
					// over the collaboration lines.
					if (Dialogs.confirmMessage(Messages.get("liquidarComisionesDeEstos1documentos", new String[]{String.valueOf(superiorRows.size())})) == 0) {
						ProgressDialog progressDialog = new ProgressDialog(Messages.get("liquidar"), true, false);
						progressDialog.showDialog();
						new Thread(() -> {
							// Same VAT lookup as in agent mode, but the expense concept comes from
							// colaboracion_concepto_gasto.
							LongValue concepto = (LongValue) ValueCache.getByName("colaboracion_concepto_gasto");
							CurrencyValue iva = (CurrencyValue) ValueCache.getByName("iva_por_defecto");

							//se busca el iva del concepto
							if (concepto != null && concepto.getLongValue() > 0L) {
								Vector filter = new Vector();
								filter.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(1)));

								Vector ivas = DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), filter, concepto);
								if (ivas != null && ivas.size() > 0) {
									iva = (CurrencyValue) ivas.get(0);
								}
							}

							//armado del mapa de lineas
							Vector agentes_references = new Vector(); //indice de los colaboradores
							Vector facturas = new Vector(); //datos base de cada factura
							Vector lineas = new Vector(); //lineas de cada factura

							Vector documentos_pagados = new Vector(); //se marcan como liquidados

							//se recorren las lineas
							for (Vector row : (Vector<Vector>) compiledLines) {
								// A document id is queued once per line, so a document with
								// several lines appears several times in the list.
								documentos_pagados.add((LongValue) row.get(0));

								// Invoices are grouped per collaborator with the same header
								// layout as addAgentCommissionLine. The line amount is the
								// collaboration value in column 12.
								LongValue guid = ((ReferenceValue) row.get(5)).getKey(); //colaborador
								int index = agentes_references.indexOf(guid);
								if (index == -1) {
									Vector filter = new Vector();
									filter.add(new FilterCondition(AgentTable.getInstance().getItem(19)));
									filter.add(new FilterCondition(AgentTable.getInstance().getItem(0)));
									filter.add(new FilterCondition(AgentTable.getInstance().getItem(1)));

									// The requested fields come back in order: 0 agent item 19, 1
									// agent item 0, 2 agent item 1.
									Vector agentRows = DatabaseSession.getInstance().queryByAgent(AgentTable.getInstance(), filter, guid);
									Vector series_de_facturas = new Vector();
									// The creditors lookup runs only when agent item 1 is above 0.
									// Its first value fills the invoice's second column, otherwise
									// a LongValue of 0 is used.
									if ((Long) ((Value) agentRows.get(2)).getValue() > 0L) {
										Vector compiledRows = new Vector();
										compiledRows.add(new FilterNode(new FilterCondition(CreditorsTable.getInstance().getItem(1)), (Value) agentRows.get(2)));
										series_de_facturas = DatabaseSession.getInstance().queryUnsorted(CreditorsTable.getInstance(), compiledRows);
									}

									agentes_references.add(guid);
									facturas.add(new Vector());
									((Vector) facturas.lastElement()).add(ValueCache.getByName("serie_de_cv_por_defecto"));
									if (series_de_facturas.size() > 0) {
										((Vector) facturas.lastElement()).add((Value) series_de_facturas.get(0));
									} else {
										((Vector) facturas.lastElement()).add(new LongValue(0L));
									}
									((Vector) facturas.lastElement()).add((Value) agentRows.get(1));
									((Vector) facturas.lastElement()).add(Aplicacion.connectionState);
									((Vector) facturas.lastElement()).add((Value) agentRows.get(0));

									lineas.add(new Vector());
									// A new collaborator's lists were just appended, so its
									// position is the last one.
									index = agentes_references.size() - 1;
								}

								//concepto, detalle, importe, iva
								((Vector) lineas.get(index)).add(new Vector());
								((Vector) ((Vector) lineas.get(index)).lastElement()).add(concepto);
								((Vector) ((Vector) lineas.get(index)).lastElement()).add(new TextValue(resolveDocumentType(colaboracion_documento).getNameByLevel(1) + " " + ((ReferenceValue) row.get(1)).getTag().asText() + "-" + ((Value) row.get(2)).asText()));
								((Vector) ((Vector) lineas.get(index)).lastElement()).add((Value) row.get(12));
								((Vector) ((Vector) lineas.get(index)).lastElement()).add(iva);
							}

							// From here the insert and flagging steps repeat the agent settlement.
							// The difference is that documents are flagged through item 34.
							progressDialog.setMaximum(facturas.size());

							//se preparan las columnas para el insert de las facturas y sus lineas
							Vector compiledIndexes = new Vector();
							compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(0)); //serie
							compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(2));
							compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(3));
							compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(6));
							compiledIndexes.add(ExpenseInvoiceTable.getInstance().getItem(4));

							Vector columnas = new Vector();
							columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1)); //concepto
							columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(2)); //detalle
							columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(6)); //importe
							columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7)); //iva
							columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)); //factura
							columnas.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(8)); //orden

							Vector facturas_creadas = new Vector();
							for (int i = 0; i < facturas.size(); i++) {
								LongValue nuevaFactura = DatabaseSession.getInstance().firstRecord(ExpenseInvoiceTable.getInstance(), compiledIndexes, (Vector) facturas.get(i), true);
								progressDialog.setSubMaximum(((Vector) lineas.get(i)).size());

								for (int k = 0; k < ((Vector) lineas.get(i)).size(); k++) {
									((Vector) ((Vector) lineas.get(i)).get(k)).add(nuevaFactura);
									((Vector) ((Vector) lineas.get(i)).get(k)).add(new IntValue(k + 1)); //orden
									DatabaseSession.getInstance().firstRecord(InvoiceExpenseLines.getInvoiceExpenseLines(), columnas, (Vector) ((Vector) lineas.get(i)).get(k), false);
									progressDialog.resetSubProgress();
								}
								facturas_creadas.add(nuevaFactura);

								progressDialog.reset();
							}

							//se marcan los documentos como liquidados
							Vector filter = new Vector();
							// The filter matches the header documents by their helper field, so
							// repeated ids in the list do no harm.
							filter.add(new FilterNode(new FilterCondition(bsbt.getHelper()), documentos_pagados));
							Vector campos = new Vector();
							campos.add(bsbt.getItem(34));
							Vector valores = new Vector();
							valores.add(new BooleanValue(true));

							DatabaseSession.getInstance().replaceRecords(bsbt, filter, campos, valores);

							progressDialog.close();
							if (Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
								Vector interior = new Vector();
								interior.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()), facturas_creadas));

								MenuActions.showListing((Section) ExpenseInvoiceTable.getInstance(), interior);
							}
							// The rebuild runs on the worker thread, after the flags have been
							// written.
							refresh();
						}).start();
					}
				});

				if (view.unpaidRadio.isSelected()) {
					view.commissionPanel.addButton(paymentButton);
				}
				view.getPanel().updateUI();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Appends one commission line for the role reference in column to the invoice of that agent,
	 * using the value at column index_factura as the line amount. A key of 0 adds nothing. The
	 * first line for an agent looks up the agent, appends the invoice header, and appends an empty
	 * line list at the same position in all three parallel lists.
	 */
	private void addAgentCommissionLine(Vector row, Vector agentes_references, Vector facturas, Vector lineas, int column, int index_factura, CurrencyValue iva) {

		LongValue guid = ((ReferenceValue) row.get(column)).getKey(); //extrae el agente
		if (guid.getLongValue() > 0L) {
			int index = agentes_references.indexOf(guid);
			if (index == -1) {
				//el agente no esta aun: se recuperan sus datos
				Vector filter = new Vector();
				// Requested order gives agentRows 0 agent item 19, 1 agent item 0, 2 agent item 1;
				// the header below reads them in that order.
				filter.add(new FilterCondition(AgentTable.getInstance().getItem(19)));
				filter.add(new FilterCondition(AgentTable.getInstance().getItem(0)));
				filter.add(new FilterCondition(AgentTable.getInstance().getItem(1)));
				Vector agentRows = DatabaseSession.getInstance().queryByAgent(AgentTable.getInstance(), filter, guid);

				Vector series_de_facturas = new Vector();
				// When agent item 1 is above 0, the first value from the creditors table with that
				// item 1 fills the second header column; otherwise LongValue 0 is used.
				if ((Long) ((Value) agentRows.get(2)).getValue() > 0L) {
					Vector compiledRows = new Vector();
					compiledRows.add(new FilterNode(new FilterCondition(CreditorsTable.getInstance().getItem(1)), (Value) agentRows.get(2)));
					series_de_facturas = DatabaseSession.getInstance().queryUnsorted(CreditorsTable.getInstance(), compiledRows);
				}
				// All three lists grow together, which keeps agentes_references.indexOf valid for
				// facturas and lineas.
				agentes_references.add(guid);
				facturas.add(new Vector());
				((Vector) facturas.lastElement()).add(ValueCache.getByName("serie_de_cv_por_defecto"));
				if (series_de_facturas.size() > 0) {
					((Vector) facturas.lastElement()).add((Value) series_de_facturas.get(0));
				} else {
					((Vector) facturas.lastElement()).add(new LongValue(0L));
				}
				((Vector) facturas.lastElement()).add((Value) agentRows.get(1));
				((Vector) facturas.lastElement()).add(Aplicacion.connectionState);
				((Vector) facturas.lastElement()).add((Value) agentRows.get(0));

				lineas.add(new Vector());

				// A new agent sits at the last position of all three parallel lists.
				index = agentes_references.size() - 1;
			}

			//concepto, detalle, importe, iva
			((Vector) lineas.get(index)).add(new Vector());
			((Vector) ((Vector) lineas.get(index)).lastElement()).add(ValueCache.getByName("comision_concepto_gasto"));
			((Vector) ((Vector) lineas.get(index)).lastElement()).add(new TextValue(resolveDocumentType(comision_documento).getNameByLevel(1) + " " + ((ReferenceValue) row.get(1)).getTag().asText() + "-" + ((Value) row.get(2)).asText()));
			((Vector) ((Vector) lineas.get(index)).lastElement()).add((Value) row.get(index_factura));
			((Vector) ((Vector) lineas.get(index)).lastElement()).add(iva);
		}
	}

	/**
	 * Adds the document amount (column 5) to cell ofs1 and the role's commission (column_b) to
	 * cell ofs2 of the agent's summary row, found by the key in column_a. Rows whose key is 0 are
	 * skipped. The configured decimals are read on every call, for the zero values of new rows.
	 */
	private void processRow(Vector summaries, Vector row, int column_a, int column_b, int ofs1, int ofs2) {
		int decimales_precios_totales = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
		LongValue guid = ((ReferenceValue) row.get(column_a)).getKey(); //extrae el agente
		if (guid.getLongValue().longValue() == 0L) {
			return;
		}

		// Linear search by equality on column 0, so each agent keeps one row however many roles
		// and documents it appears in.
		int index = -1;
		for (int i = 0; i < summaries.size(); i++) {
			if (((Value) ((Vector) summaries.get(i)).get(0)).equals(guid)) {
				index = i;
				break;
			}
		}

		if (index == -1) {
			//si no existe se crea
			summaries.add(new Vector());
			((Vector) summaries.lastElement()).add(guid);
			((Vector) summaries.lastElement()).add(((ReferenceValue) row.get(column_a)).getCode());
			((Vector) summaries.lastElement()).add(((ReferenceValue) row.get(column_a)).getTag());

			// Pairs are created for every enabled role, not only the calling one, so an agent's
			// single row has fixed positions for all roles, matching the ofs values in refresh.
			if (metodo_comision_agente_documento > 1) {
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
			}
			if (metodo_comision_agente_documento_sup > 1) {
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
			}
			if (metodo_comision_agente_cliente > 1) {
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
			}
			if (metodo_comision_agente_cliente_sup > 1) {
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
			}
			if (metodo_comision_tecnico_documento > 1) {
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
				((Vector) summaries.lastElement()).add(new DecimalValue(0L, decimales_precios_totales));
			}

			index = summaries.size() - 1;
		}

		((DecimalValue) ((Vector) summaries.get(index)).get(ofs1)).add((DecimalValue) row.get(5));
		((DecimalValue) ((Vector) summaries.get(index)).get(ofs2)).add((DecimalValue) row.get(column_b));
	}

	/* agrega a cada fila la comision del agente de la columna indicada y retorna el indice de la columna agregada */
	private int computeCommissionColumns(Vector rows, int primaryColumn, int method) {
		// Commissions are always worked out on the comision_documento type, so this helper belongs
		// to agent mode only.
		int decimales_precios_totales = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
		AttachmentBaseTable bsbt = resolveDocumentType(comision_documento);

		// Agents fall into three groups. Those in ratioPerAgents use their own ratio, with
		// ratioValuePerAgents parallel to it. Those in fixedAmountPerAgent use the ratio of the
		// row's client or supplier. Those in sumDocumentTypeRecords get a sum over the document's
		// lines.
		Vector ratioPerAgents = new Vector();
		Vector ratioValuePerAgents = new Vector();

		Vector fixedAmountPerAgent = new Vector(); //agentes que usan el ratio del cliente / proveedor
		Vector sumDocumentTypeRecords = new Vector(); //agentes que cobran por las lineas de servicio

		//se extrae universo de agentes
		Vector agentes_garbage = new Vector();
		// Distinct positive agent keys of this role; the agent queries below are limited to them.
		for (Vector row : (Vector<Vector>) rows) {
			LongValue guid = ((ReferenceValue) row.get(primaryColumn)).getKey();
			if (guid.getLongValue() > 0L && !agentes_garbage.contains(guid)) {
				agentes_garbage.add(guid);
			}
		}

		Vector garbage = new Vector();
		garbage.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getHelper()), agentes_garbage));

		switch (method) {
			// Method 2 lets each agent choose through its item 6: 2 puts it in the client or
			// supplier ratio group, 3 in the line sum group, and any other value uses the agent's
			// own ratio from item 5.
			case 2: {
				Vector agentFields = new Vector();
				agentFields.add(new FilterCondition(AgentTable.getInstance().getHelper()));
				agentFields.add(new FilterCondition(AgentTable.getInstance().getItem(6)));
				agentFields.add(new FilterCondition(AgentTable.getInstance().getItem(5)));

				Vector agentstable = DatabaseSession.getInstance().queryFromStart((Section) AgentTable.getInstance(), agentFields, garbage);
				for (Vector row : (Vector<Vector>) agentstable) {
					switch (((Long) ((Value) row.get(1)).getValue()).intValue()) {
						case 2: {
							fixedAmountPerAgent.add((LongValue) row.firstElement());
							break;
						}
						case 3: {
							sumDocumentTypeRecords.add((LongValue) row.firstElement());
							break;
						}
						default: {
							ratioPerAgents.add((LongValue) row.firstElement());
							ratioValuePerAgents.add((CurrencyValue) row.get(2));
						}
					}
				}
				break;
			}
			// Method 3 gives every agent its own ratio from item 5.
			case 3: {
				Vector agentFields = new Vector();
				agentFields.add(new FilterCondition(AgentTable.getInstance().getHelper()));
				agentFields.add(new FilterCondition(AgentTable.getInstance().getItem(5)));

				Vector agentstable = DatabaseSession.getInstance().queryFromStart((Section) AgentTable.getInstance(), agentFields, garbage);
				for (Vector row : (Vector<Vector>) agentstable) {
					ratioPerAgents.add((LongValue) row.firstElement());
					ratioValuePerAgents.add((CurrencyValue) row.get(1));
				}
				break;
			}
			// Methods 4 and 5 put every agent of the role into one group, reusing the list of
			// distinct keys itself.
			case 4: {
				fixedAmountPerAgent = agentes_garbage;
				break;
			}
			case 5: {
				sumDocumentTypeRecords = agentes_garbage;
				break;
			}
			default:
				break;
		}

		Vector superiorReferences = new Vector(); //clientes / proveedores de los documentos
		Vector superiorAgentRows = new Vector(); //documentos a totalizar por lineas

		// The first pass appends the own ratio value at once. Rows of the other two groups get
		// their value in the later passes. Rows of no group, including key 0 and agents missing
		// from the agent query, get zero.
		for (Vector row : (Vector<Vector>) rows) {
			LongValue guid = ((ReferenceValue) row.get(primaryColumn)).getKey();
			int index = ratioPerAgents.indexOf(guid);
			if (index > -1) {
				// The ratio's cents are scaled by 100 before multiplyRoundMicros, so a ratio
				// holding 500 cents is passed as 50000 together with the document amount in column
				// 5. fromMicros then wraps the result with the configured decimals.
				row.add(FixedPointMath.fromMicros(
						FixedPointMath.multiplyRoundMicros(
								(Long) ((Value) row.get(5)).getValue(),
								Long.valueOf(((CurrencyValue) ratioValuePerAgents.get(index)).getCents().longValue() * 100L)
						).longValue(),
						decimales_precios_totales));
				continue;
			}
			// Only client or supplier keys above 0 are gathered, each once, for the single ratio
			// query below.
			if (fixedAmountPerAgent.contains(guid)) {
				LongValue persona = ((ReferenceValue) row.get(4)).getKey();
				if (persona.getLongValue() > 0L && !superiorReferences.contains(persona)) {
					superiorReferences.add(persona);
				}
				continue;
			}
			if (sumDocumentTypeRecords.contains(guid)) {
				superiorAgentRows.add((LongValue) row.get(0));
				continue;
			}
			row.add(FixedPointMath.fromMicros(0L, decimales_precios_totales));
		}

		//ratio de cada cliente / proveedor
		Vector superiorRatioPerAgents = new Vector();
		// Each client or supplier starts with a zero CurrencyValue with 2 decimals. A ratio found
		// by the query overwrites it, so one without a row keeps a zero commission.
		if (superiorReferences.size() > 0) {
			for (LongValue guid : (Vector<LongValue>) superiorReferences) {
				superiorRatioPerAgents.add(new CurrencyValue(0L, 2));
			}

			// Sales read the ratio from PersonaTable item 29, purchases from ProveedorTable item
			// 12.
			if (bsbt instanceof DocumentoComercial) { //ventas
				Vector fields = new Vector();
				fields.add(new FilterCondition(PersonaTable.getInstance().getHelper()));
				fields.add(new FilterCondition(PersonaTable.getInstance().getItem(29)));
				Vector garbageClients = new Vector();
				garbageClients.add(new FilterNode(new FilterCondition(PersonaTable.getInstance().getHelper()), superiorReferences));

				Vector rowsClients = DatabaseSession.getInstance().queryFromStart((Section) PersonaTable.getInstance(), fields, garbageClients);
				for (Vector row : (Vector<Vector>) rowsClients) {
					// indexOf places each result at the position of its key, keeping
					// superiorRatioPerAgents parallel to superiorReferences.
					int index = superiorReferences.indexOf(row.get(0));

					superiorRatioPerAgents.setElementAt((CurrencyValue) row.get(1), index);
				}
			} else { //compras
				Vector fields = new Vector();
				fields.add(new FilterCondition(ProveedorTable.getInstance().getHelper()));
				fields.add(new FilterCondition(ProveedorTable.getInstance().getItem(12)));
				Vector garbageClients = new Vector();
				garbageClients.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getHelper()), superiorReferences));

				Vector rowsClients = DatabaseSession.getInstance().queryFromStart((Section) ProveedorTable.getInstance(), fields, garbageClients);
				for (Vector row : (Vector<Vector>) rowsClients) {
					int index = superiorReferences.indexOf(row.get(0));

					superiorRatioPerAgents.setElementAt((CurrencyValue) row.get(1), index);
				}
			}

			//se recorre de nuevo todos para los que usan el ratio del cliente / proveedor
			for (Vector row : (Vector<Vector>) rows) {
				// The second pass appends the commission to the rows of the client or supplier
				// ratio group, with the same scaling by 100 as the own ratio.
				if (fixedAmountPerAgent.contains(((ReferenceValue) row.get(primaryColumn)).getKey())) {
					int index = superiorReferences.indexOf(((ReferenceValue) row.get(4)).getKey());

					row.add(FixedPointMath.fromMicros(
							FixedPointMath.multiplyRoundMicros(
									(Long) ((Value) row.get(5)).getValue(),
									Long.valueOf(((CurrencyValue) superiorRatioPerAgents.get(index)).getCents().longValue() * 100L)
							).longValue(),
							decimales_precios_totales));
				}
			}
		}

		//se totalizan las lineas de servicio de los documentos
		if (sumDocumentTypeRecords.size() > 0) {
			// The line sum group queries the document lines of the gathered documents: 0 the
			// document link, 1 line item 7, 2 FamilyTable item 5 reached through line item 1 and
			// article item 15.
			Vector serviceFilters;

			if (bsbt instanceof DocumentoComercial) {
				Vector fields = new Vector();
				fields.add(new FilterCondition(((DocumentoComercial) bsbt).lineas.getItem(0)));
				fields.add(new FilterCondition(((DocumentoComercial) bsbt).lineas.getItem(7)));
				FilterList filterList = new FilterList();
				filterList.addCriterion((ListField) ((DocumentoComercial) bsbt).lineas.getItem(1), true);
				filterList.addCriterion((ListField) Articles.getInstance().getItem(15), true);

				fields.add(new FilterCondition(FamilyTable.getInstance().getItem(5), filterList));

				Vector superiorRowReferences = new Vector();
				superiorRowReferences.add(new FilterNode(new FilterCondition(((DocumentoComercial) bsbt).lineas.getItem(0)), superiorAgentRows));

				serviceFilters = DatabaseSession.getInstance().queryFromStart(((DocumentoComercial) bsbt).lineas, fields, superiorRowReferences);
			} else {
				Vector fields = new Vector();
				fields.add(new FilterCondition(((SalesDocument) bsbt).lines.getItem(0)));
				fields.add(new FilterCondition(((SalesDocument) bsbt).lines.getItem(7)));
				FilterList filterList = new FilterList();
				filterList.addCriterion((ListField) ((SalesDocument) bsbt).lines.getItem(1), true);
				filterList.addCriterion((ListField) Articles.getInstance().getItem(15), true);

				fields.add(new FilterCondition(FamilyTable.getInstance().getItem(5), filterList));

				Vector superiorRowReferences = new Vector();
				superiorRowReferences.add(new FilterNode(new FilterCondition(((SalesDocument) bsbt).lines.getItem(0)), superiorAgentRows));

				serviceFilters = DatabaseSession.getInstance().queryFromStart(((SalesDocument) bsbt).lines, fields, superiorRowReferences);
			}

			for (Vector row : (Vector<Vector>) rows) {
				if (sumDocumentTypeRecords.contains(((ReferenceValue) row.get(primaryColumn)).getKey())) {
					long sum = 0L;
					for (Vector serviceRow : (Vector<Vector>) serviceFilters) {
						// Lines are matched to their document by equality of column 0 with the row
						// id.
						if (((Value) serviceRow.firstElement()).equals(row.firstElement())) {
							long cuantity = (Long) ((Value) serviceRow.get(1)).getValue();
							long price = (Long) ((Value) serviceRow.get(2)).getValue();

							// The cents product gets 50 added before the division by 100, which
							// rounds halves up for non-negative values: 12345 becomes 12395 and
							// then 123.
							sum += FixedPointMath.fromMicros((FixedPointMath.multiplyRoundCents(Long.valueOf(cuantity), Long.valueOf(price)).longValue() + 50L) / 100L, decimales_precios_totales).getMicros();
						}
					}
					// A document with no matching lines still gets a zero, so every row of this
					// group gains one column.
					row.add(new DecimalValue(sum, decimales_precios_totales));
				}
			}
		}

		// Returns the index of the column just appended, read from the first row. This assumes
		// each row gained one value in this call, and refresh only calls it with at least one row.
		return ((Vector) rows.get(0)).size() - 1;
	}

	/**
	 * Maps codes 1 to 9 to the document types named in the case comments; any other code gives
	 * null.
	 */
	private AttachmentBaseTable resolveDocumentType(int documentType) {
		switch (documentType) {
			case 1: { //presupuesto Venta
				return BudgetDocument.getStandardInstance();
			}
			case 2: { //pedido de venta
				return OrderDocument.getStandardInstance();
			}
			case 3: { //albaran Venta
				return AlbaranView.getAlbaran();
			}
			case 4: { //factura Venta
				return InvoiceListView.getInvoiceView();
			}
			case 5: { //contratos
				return ContractDocument.getStandard();
			}
			case 6: { //presupuesto compra
				return PurchaseBudgetDocument.getInstance();
			}
			case 7: { //pedido compra
				return PurchaseOrderDocument.getInstance();
			}
			case 8: { //albaranes compra
				return DeliveryNotes.getInstance();
			}
			case 9: { //facturas compra
				return PurchaseInvoice.getInstance();
			}
		}
		return null;
	}

	@Override
	public void setReadOnly(boolean asAWeb) {
		// true exports the filters and the documents table as an HTML file; false builds a print
		// preview. Both ways export documentTable only, never the summary or line tables.
		if (asAWeb) {

			String title = view.commissionPanel.titleLabel.getText();
			String extraHtml = "";
			String footerHead = "";

			// The text of the selected radio's text field is shown as an extra filter row; it
			// stays empty when neither radio is selected.
			if (view.unpaidRadio.isSelected()) {
				extraHtml = view.unpaidRadio.getTextField().getText();
			} else if (view.settledRadio.isSelected()) {
				extraHtml = view.settledRadio.getTextField().getText();
			}

			footerHead += documentTable.toHtml();

			// Page header: company name, current date and the upper-case title, followed by the
			// active mode's document filter and then the agent filter.
			String base = "<html><head><title>" + title + "</title>" + ThemeManager.htmlStyle + "</head><body><div class='empresa'>" + CompanySelector.getGlobalInstallationName() + "</div><div class='fecha'>" + new CalendarDate(true).asText() + "</div><h1>" + title.toUpperCase() + "</h1>";
			if (mode == 0) {
				base += agentDocumentModel.toHtml();
			} else {
				base += collaborationModel.toHtml();
			}
			base += agentModel.toHtml();

			if (!extraHtml.isEmpty()) {
				// When the filters end with a table, its closing tag, eight characters, is cut so
				// the option row joins that table before it is closed again; otherwise a new table
				// is opened for it.
				if (base.endsWith("</table>")) {
					base = base.substring(0, base.length() - 8);
				} else {
					base += "<table>";
				}
				base += extraHtml + "</table>";
			}
			//fin de la seccion de filtros
			base += footerHead;
			base += "</body></html>";

			// The page is written to a temporary file and opened; deleteOnExit removes it when the
			// JVM exits.
			File tempFile = FileDialogs.createTempExportable("tabla", ".html", new TextValue(base));
			DeviceUtils.openFile(tempFile);
			tempFile.deleteOnExit();

		} else {
			String title = view.commissionPanel.titleLabel.getText();
			Vector sections = new Vector();
			Vector headers = new Vector();

			String extraHtml = "";

			if (view.unpaidRadio.isSelected()) {
				extraHtml = view.unpaidRadio.getTextField().getText();
			} else if (view.settledRadio.isSelected()) {
				extraHtml = view.settledRadio.getTextField().getText();
			}

			// sections and headers are parallel: each section title has one list of header rows,
			// and an empty filter adds neither.
			if (!extraHtml.isEmpty()) {
				sections.add(Messages.get("opciones"));
				headers.add(new Vector());
				((Vector) headers.lastElement()).add(new Vector());
				((Vector) ((Vector) headers.lastElement()).lastElement()).add(extraHtml);
			}

			if (mode == 0) {
				Vector rows_header = agentDocumentModel.getFilterItems();
				if (rows_header.size() > 0) {
					sections.add(Messages.get("filtro"));
					headers.add(rows_header);
				}
			} else {
				Vector rows_header = collaborationModel.getFilterItems();
				if (rows_header.size() > 0) {
					sections.add(Messages.get("filtro"));
					headers.add(rows_header);
				}
			}

			Vector rows_header = agentModel.getFilterItems();
			if (rows_header.size() > 0) {
				sections.add(Messages.get("filtroDe1", new String[]{Messages.get("agentes")}));
				headers.add(rows_header);
			}

			// The layout shows documentTable under these headers; a null result shows no preview.
			PrintLayout printDocument = ReportBuilder.buildLayout(sections, headers, null, documentTable, ReportBuilder.createPrintSettings(title, sections, headers));
			if (printDocument != null) {
				// The given orientation is ignored and the same layout is returned.
				ReportBuilder.showPreview(1, orientation -> printDocument);
			}
		}
	}

	@Override
	public void setMode(int mode) {
		//no se usa en este caso
	}

	@Override
	public void setSource(ComponentPanel owner) {
		// The popup offers only the modes the role permissions allow, so with neither permission
		// it opens empty.
		PopupMenuPanel popupMenuPanel = new PopupMenuPanel();
		if (RolePermissions.agentCommissions) {
			// switchMode only rebuilds the headers and tabs; it does not call refresh, so the new
			// tables stay empty until the next refresh.
			popupMenuPanel.addChild(new SmallActionMenuItem(null, Messages.get("comisionesDeAgente"), e -> this.switchMode(0)));
		}
		if (RolePermissions.collaboratorCommissions) {
			popupMenuPanel.addChild(new SmallActionMenuItem(null, Messages.get("comisionesDeColaboradores"), e -> this.switchMode(1)));
		}
		popupMenuPanel.showAt(owner, 10, 10);
	}

	private void switchMode(int mode) {
		// mode is stored first, so a later refresh fills the layout built here.
		this.mode = mode;

		switch (mode) {
			// The other mode's filter view is disabled so only the filter that refresh reads can
			// be edited.
			case 0: {
				agentDocumentModel.getFilterView().setEnabled(true);
				collaborationModel.getFilterView().setEnabled(false);

				view.commissionPanel.titleLabel.setText(Messages.get("comisionesDeAgente"));

				// Agent summary headers: id, agent and name, then an amount and commission pair
				// per enabled role, matching the rows built by processRow.
				Vector compiledIndexes = new Vector();
				compiledIndexes.add("id");
				compiledIndexes.add(Messages.get("agente"));
				compiledIndexes.add(Messages.get("nombre"));
				if (this.metodo_comision_agente_documento > 1) {
					compiledIndexes.add("Imp. " + Messages.get("agenteDocumento"));
					compiledIndexes.add(Messages.get("comision"));
				}
				if (this.metodo_comision_agente_documento_sup > 1) {
					compiledIndexes.add("Imp. " + Messages.get("agenteSuperiorDocumento"));
					compiledIndexes.add(Messages.get("comision"));
				}
				if (this.metodo_comision_agente_cliente > 1) {
					compiledIndexes.add("Imp. " + Messages.get("agenteCliente"));
					compiledIndexes.add(Messages.get("comision"));
				}
				if (this.metodo_comision_agente_cliente_sup > 1) {
					compiledIndexes.add("Imp. " + Messages.get("agenteSuperiorCliente"));
					compiledIndexes.add(Messages.get("comision"));
				}
				if (this.metodo_comision_tecnico_documento > 1) {
					compiledIndexes.add("Imp. " + Messages.get("tecnicoDocumento"));
					compiledIndexes.add(Messages.get("comision"));
				}
				summaryTable = new DataTablePanel2(compiledIndexes, 2);
				summaryTable.setSortColumn(0);

				// Document headers: the six fixed columns plus one commission per enabled role, in
				// the order of the rows refresh builds.
				compiledIndexes = new Vector();
				compiledIndexes.add("id");
				compiledIndexes.add(Messages.get("serie"));
				compiledIndexes.add(Messages.get("codigo"));
				compiledIndexes.add(Messages.get("fecha"));
				compiledIndexes.add(Messages.get("cliente") + " / " + Messages.get("proveedor"));
				compiledIndexes.add(Messages.get("importe"));
				if (this.metodo_comision_agente_documento > 1) {
					compiledIndexes.add(Messages.get("agenteDocumento"));
				}
				if (this.metodo_comision_agente_documento_sup > 1) {
					compiledIndexes.add(Messages.get("agenteSuperiorDocumento"));
				}
				if (this.metodo_comision_agente_cliente > 1) {
					compiledIndexes.add(Messages.get("agenteCliente"));
				}
				if (this.metodo_comision_agente_cliente_sup > 1) {
					compiledIndexes.add(Messages.get("agenteSuperiorCliente"));
				}
				if (this.metodo_comision_tecnico_documento > 1) {
					compiledIndexes.add(Messages.get("tecnicoDocumento"));
				}

				documentTable = new DataTablePanel2(compiledIndexes, 4);
				// Double click opens the editor for the document id in column 0; row -1 is
				// ignored.
				this.documentTable.addDoubleClickListener((DoubleClickCellListener) (row, col) -> {
					if (row > -1) {
						MenuActions.showRecordEditorFor(resolveDocumentType(comision_documento), (LongValue) documentTable.getRow(row).get(0));
					}
				});
				documentTable.setSortColumn(0);

				// Tab order documents 0, agents 1 matches the index test in the view button built
				// by refresh.
				view.commissionTable.removeAllChildren();
				view.commissionTable.addTab(Messages.get("documentos"), documentTable);
				view.commissionTable.addTab(Messages.get("resumenDe1", new String[]{Messages.get("agentes")}), summaryTable);
				break;
			}
			case 1: {
				agentDocumentModel.getFilterView().setEnabled(false);
				collaborationModel.getFilterView().setEnabled(true);

				view.commissionPanel.titleLabel.setText(Messages.get("comisionesDeColaboradores"));

				// Collaborator summary headers match the five-cell rows and footer that refresh
				// builds in mode 1.
				Vector compiledIndexes = new Vector();
				compiledIndexes.add("id");
				compiledIndexes.add(Messages.get("agente"));
				compiledIndexes.add(Messages.get("nombre"));
				compiledIndexes.add(Messages.get("importe"));
				compiledIndexes.add(Messages.get("colaboracion"));
				summaryTable = new DataTablePanel2(compiledIndexes, 2);
				summaryTable.setSortColumn(0);

				compiledIndexes = new Vector();
				compiledIndexes.add("id");
				compiledIndexes.add(Messages.get("serie"));
				compiledIndexes.add(Messages.get("codigo"));
				compiledIndexes.add(Messages.get("fecha"));
				compiledIndexes.add(Messages.get("cliente") + " / " + Messages.get("proveedor"));
				compiledIndexes.add(Messages.get("importe"));
				compiledIndexes.add(Messages.get("colaboracion"));

				// Document headers match the seven-cell document rows, where the sixth cell is the
				// summed line amount and the seventh the summed collaboration.
				documentTable = new DataTablePanel2(compiledIndexes, 4);
				this.documentTable.addDoubleClickListener((DoubleClickCellListener) (row, col) -> {
					if (row > -1) {
						MenuActions.showRecordEditorFor(resolveDocumentType(colaboracion_documento), (LongValue) documentTable.getRow(row).get(0));
					}
				});
				documentTable.setSortColumn(0);

				// Line headers match the thirteen columns of the collaboration rows built by
				// refresh.
				compiledIndexes = new Vector();
				compiledIndexes.add("id");
				compiledIndexes.add(Messages.get("serie"));
				compiledIndexes.add(Messages.get("codigo"));
				compiledIndexes.add(Messages.get("fecha"));
				compiledIndexes.add(Messages.get("cliente") + " / " + Messages.get("proveedor"));
				compiledIndexes.add(Messages.get("colaborador"));
				compiledIndexes.add(Messages.get("articulo"));
				compiledIndexes.add(Messages.get("cantidad"));
				compiledIndexes.add(Messages.get("precio"));
				compiledIndexes.add(Messages.get("importe"));
				compiledIndexes.add("%");
				compiledIndexes.add(Messages.get("fijo"));
				compiledIndexes.add(Messages.get("colaboracion"));
				lineTable = new DataTablePanel2(compiledIndexes, 6);
				lineTable.setSortColumn(0);

				view.commissionTable.removeAllChildren();
				view.commissionTable.addTab(Messages.get("lineas"), lineTable);
				view.commissionTable.addTab(Messages.get("documentos"), documentTable);
				view.commissionTable.addTab(Messages.get("resumenDe1", new String[]{Messages.get("colaboradores")}), summaryTable);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * paused and active are combined in applyState; each setter changes one flag and then
	 * reapplies both.
	 */
	boolean paused = false;

	@Override
	public void setVisible(boolean enable) {
		paused = enable;
		applyState();
	}

	boolean active = true;

	@Override
	public void setEnabled(boolean enable) {
		active = enable;
		applyState();
	}

	/**
	 * The document filter view is enabled only when active is set and paused is not, while the
	 * options panel follows paused alone. collaborationModel's filter view is not changed here.
	 */
	private void applyState() {
		this.agentDocumentModel.getFilterView().setEnabled(active && !paused);
		view.optionsPanel.setEnabled(!paused);

		view.getPanel().updateUI();
	}

	@Override
	public WatermarkedPanel getPanel() {
		// The view itself is the panel the window shows.
		return this.view;
	}

}

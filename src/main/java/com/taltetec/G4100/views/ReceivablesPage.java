/*
 * Adds toolbar actions, form layout and save checks to a record list whose records carry an amount
 * (column 6) and a payment method (column 7). The toolbar acts on the current selection: it can
 * post to accounting, show traceability, assign invoices, build a remittance and duplicate
 * records. buildElement creates the header panels once and wires their change listeners, and
 * collectRowValues places them in the form. Before insert or update, the amount is checked against
 * the payment method's minimum and maximum. checkBeforeUpdate fills liks and reasignadas, and
 * afterUpdate writes them back, so the two must run in that order for the same record.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ReadableSelectFilter;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DeliveryNoteCollectionTrace;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderCollectionTrace;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCobros;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ReceivablesPage extends ContextMenu {
	
	/**
	 * Builds the toolbar in a fixed order, separator first. Each button that changes data appears
	 * only when the relevant table grants a permission level of 4 or more. The traceability button
	 * and the two duplicate items are always added.
	 */
	public ReceivablesPage(AttachmentBaseTable tabla) {
		super(tabla);
		
		getPanelLayout().addSeparator();
		
		if (tabla.getPermissionLevel() >= 4) {
			ImageButton b1 = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
			b1.addActionListener3((ActionEvent ae) -> {
				// In mode 1 the first element of selection is the only id. In mode 3 the ids come
				// from selection2. In any other mode ids stays null and the click does nothing.
				Vector ids = null;
				if (mode == 1) {
					ids = new Vector();
					ids.add((LongValue)selection.elementAt(0));
				} else if (mode == 3) {
					ids = selection2.getSelectedIds();
				}
				if (ids != null && ids.size() > 0) {
					Vector n = new Vector();
					// Counts the selected records whose column 16 is false. The menu opens only
					// when every selected id matches; for example, with 3 selected and 2 matching,
					// nothing is shown.
					n.add(new FilterNode(new FilterCondition(tabla.getColumn(16)), new BooleanValue(false)));
					n.add(new FilterNode(new FilterCondition(tabla.getIdColumn()), ids));
					int conta = DatabaseSession.getInstance().countFor(tabla, n);
					if (conta == ids.size()) {
						// Copies ids into a final local because the lambda below cannot capture
						// ids, which is reassigned.
						final Vector ids2 = ids;
						PopupMenuPanel pm = new PopupMenuPanel();
						pm.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), ae2 -> {
						    InvoiceAccounting.accountInvoices(ids2, new ClickListener(this));
						}));
						pm.showAt(b1, 10, 10);
					}
				}
			});
			b1.setTooltip(Messages.get("gestionar"));
			getPanelLayout().addChild(b1);
		}
		
		ImageButton b2 = new ImageButton("trazabilidad.png", ThemeManager.largeSpacing);
		b2.addActionListener3((ActionEvent ae) -> {
			// Traceability works on a single record, so it reacts only in mode 1.
			if ( mode == 1) {
				MenuActions.showTraceabilityForward((LongValue)selection.elementAt(0));
			}
		});
		b2.setTooltip(Messages.get("trazabilidad"));
		getPanelLayout().addChild(b2);
		
		// This button's permission comes from CollectionsList, not from the table passed to the
		// constructor.
		if (CollectionsList.getInstance().getPermissionLevel() >= 4) {
			ImageButton b3 = new ImageButton("factura.png", ThemeManager.largeSpacing);
			b3.setTooltip(Messages.format("asignar1", new String[]{Messages.get("facturas")}));
			b3.addActionListener3((ActionEvent ae) -> {
				Vector ids = null;
				if (mode == 1) {
					ids = new Vector();
					ids.add((LongValue)selection.elementAt(0));
				} else if (mode == 3) {
					ids = selection2.getSelectedIds();
				}
				if (ids != null && ids.size() > 0) {
					// One id opens the manual assignment for that record. Several ids go to
					// automatic assignment, whose callback refreshes this list when it completes.
					if (ids.size() == 1) {
						MenuActions.showInvoiceAssign((LongValue)ids.firstElement());
					} else {
						CashBoxOperations.assignCollectionsAutomatically(ids, (ActionEvent ae2) -> {
								refresh();
						});
					}
				}
			});
			getPanelLayout().addChild(b3);
		}
		
		if (CollectionRemittance.findInstance().getPermissionLevel() >= 4) {
			ImageButton b = new ImageButton("remesa-cobros.png", ThemeManager.largeSpacing);
			b.addActionListener3((ActionEvent ae) -> {
				Vector ids = null;
				if (mode == 1) {
					ids = new Vector();
					ids.add((LongValue)selection.elementAt(0));
				} else if (mode == 3) {
					ids = selection2.getSelectedIds();
				}
				if (ids == null || ids.isEmpty()) {
					Dialogs.showError(Messages.get("noHayNingunaFichaSeleccionada"));
				} else {
					// A null id means no remittance was created, so the editor opens only on a
					// non-null result.
					LongValue remesaId = CashBoxOperations.createRemittanceFromCollections(ids);
					if (remesaId != null)
						MenuActions.showRecordEditorFor((AttachmentBaseTable)CollectionRemittance.findInstance(), remesaId);
				}
			});
			b.setTooltip(Messages.get("remesar"));
			getPanelLayout().addSeparator();
			getPanelLayout().addChild(b);
		}

		// The treasury control item is added to the sort-mode menu only when this role flag is
		// set, and it always opens with 0.
		if (RolePermissions.permission07) {
			getPanelLayout().sortMode.addChild(
					new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("controlDe1", new String[]{Messages.get("tesoreria")}), (ActionEvent ae)->MenuActions.showTreasuryControl(0)));
		}

		// Both duplicate items pass column 6 and differ only in the boolean: false here, true in
		// the next item.
		SmallActionMenuItem duplyIcon1 = new SmallActionMenuItem(IconLoader.load("duplicar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("devolucion"), (ActionEvent ae) -> { duplicate(false, tabla.getColumn(6)); });
		getPanelLayout().totalsPanel.addChild(duplyIcon1);

		SmallActionMenuItem duplyIcon2 = new SmallActionMenuItem(IconLoader.load("duplicar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("devolucionEnOtraSerie"), (ActionEvent ae) -> { duplicate(true, tabla.getColumn(6)); });
		getPanelLayout().totalsPanel.addChild(duplyIcon2);
	}

	/**
	 * Panels built once by buildElement and then reused: cabecera for column 1, cabecera2 for 4,
	 * cabecera3 for 7, cabecera4 for 8, cabecera5 for 15 and cabecera6 for 12.
	 */
	BasePanel cabecera, cabecera2, cabecera3, cabecera4, cabecera5, cabecera6;

	/**
	 * The same panels under the names the field listeners read them by: the person (column 1),
	 * the due date (column 4) that PayDayAdjuster and PaymentDateLoader fill, the payment method
	 * (column 7) and the direct-debit account (column 12) that RecalcListener fills.
	 */
	BasePanel headerSection, detailSection, actionSection, footerSection, summarySection;
	
	@Override
	public void relinkRecords() {
		// After the base relink, reads Series column 18 for the controller context key and puts
		// the first result into the first control of the column-15 panel. This needs cabecera5
		// already built and the query to return at least one value.
		super.relinkRecords();
		Vector filters = new Vector();
		filters.add(new FilterCondition(Series.getInstance().getColumn(18)));
		Vector v = DatabaseSession.getInstance().queryByAgent(Series.getInstance(), filters, controller.getContext().getKey());
		((BaseField)cabecera5.getControls().firstElement()).setValue2((Value)v.elementAt(0));
	}

	@Override
	protected BasePanel buildElement(FilterCondition cp) {
		// The first call builds all six panels whatever cp asks for. Later calls then return the
		// same instances, and each listener is attached only once.
		if ( cabecera == null ) {
			cabecera = super.buildElement(new FilterCondition(source.getColumn(1)));
			cabecera2 = super.buildElement(new FilterCondition(source.getColumn(4)));
			cabecera3 = super.buildElement(new FilterCondition(source.getColumn(7)));
			cabecera5 = super.buildElement(new FilterCondition(source.getColumn(15)));
			// Column 12 uses a ReadableSelectFilter instead of the base class panel.
			cabecera6 = new ReadableSelectFilter(new FilterCondition(source.getColumn(12)));
			cabecera4 = super.buildElement(new FilterCondition(source.getColumn(8)));
			headerSection = cabecera;
			detailSection = actionSection = cabecera2;
			footerSection = cabecera3;
			summarySection = cabecera6;
			// One RecalcListener instance is shared by the person field and the payment-method
			// field, so a change to either one triggers it. PayDayAdjuster listens only to the
			// person field, and PaymentDateLoader only to the payment-method field.
			RecalcListener rcl = new RecalcListener(this);
			((BaseField)cabecera.getControls().firstElement()).addChangeListener(rcl);
			((BaseField)cabecera.getControls().firstElement()).addChangeListener(new PayDayAdjuster(this));
			((BaseField)cabecera3.getControls().firstElement()).addChangeListener(rcl);
			((BaseField)cabecera3.getControls().firstElement()).addChangeListener(new PaymentDateLoader(this));
		}
		// Columns are matched by object identity. Any column not cached here gets a new panel from
		// the base class on every call.
		if ( cp.column == source.getColumn(1)) {
			return cabecera;
		}
		if ( cp.column == source.getColumn(4)) {
			return cabecera2;
		}
		if ( cp.column == source.getColumn(7)) {
			return cabecera3;
		}
		if ( cp.column == source.getColumn(15)) {
			return cabecera5;
		}
		if ( cp.column == source.getColumn(12)) {
			return cabecera6;
		}
		if ( cp.column == source.getColumn(8)) {
			return cabecera4;
		}
		return super.buildElement(cp);
	}
	
	@Override
	protected void collectRowValues(Vector lineas, Vector grupos, Vector labels, Vector rows) {
		// personForm is shared: the person code search reports to it, and the BlankPanel at the
		// end of the layout shows it.
		RecordFormController personForm = new RecordFormController(PersonaTable.getPersonaTable(), Messages.get("cliente"));
		((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(1))));
		((CodeSearchPanel)cabecera.getControls().firstElement()).setListener(personForm);
		// The last element of lineas is a list of rows, and each row is a list of panels, so every
		// add goes into the row started last. Columns 1, 4 and 7 are always added; the optional
		// columns are added only when they are not hidden.
		if ( !source.getColumn(2).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(2))));
		if ( !source.getColumn(3).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(3))));
		((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(4))));
		if ( !source.getColumn(5).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(5))));
		if ( !source.getColumn(6).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(6))));
		((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(7))));
		if ( !source.getColumn(18).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(18))));
		if ( !source.getColumn(19).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(19))));
		((Vector)lineas.lastElement()).add(new Vector());
		// A new row was started just above, so columns 8 to 13 go on the second row.
		if ( !source.getColumn(8).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(8))));
		if ( !source.getColumn(9).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(9))));
		if ( !source.getColumn(10).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(10))));
		((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(15))));
		if ( !source.getColumn(11).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(11))));
		// The remittance column 2 is reached through a FilterList on list column 11. The control
		// of the panel just added is then disabled, so the field is display-only.
		if ( !CollectionRemittance.findInstance().getColumn(2).isHidden()) {
			FilterList fl = new FilterList();
			fl.addCriterion((ListField)source.getColumn(11), true);
			((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(CollectionRemittance.findInstance().getColumn(2),
					fl)));
			((BaseField) ((BasePanel)((Vector)((Vector)lineas.lastElement()).lastElement()).lastElement()).getControls().lastElement()).setEnabled3(false);
		}
		((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(12))));
		if ( !source.getColumn(13).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(13))));
		if ( !source.getColumn(20).isHidden()) ((Vector)((Vector)lineas.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(CollectionsList.getInstance().getColumn(20))));

		((Vector)lineas.lastElement()).add(new Vector());
		((Vector)((Vector)lineas.lastElement()).lastElement()).add(new BlankPanel(personForm)); 
		// labels and rows run in parallel, one label per rows entry. The "datos" entry is always
		// created, even when columns 21 and 22 are both hidden.
		labels.add(Messages.get("datos"));
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(new Vector());
		if ( !source.getColumn(21).isHidden()) ((Vector)((Vector)rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(21))));
		if ( !source.getColumn(22).isHidden()) ((Vector)((Vector)rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(22))));
		// The comment entry and its label are added together, only when column 14 is visible, so
		// labels and rows keep the same length.
		if ( !source.getColumn(14).isHidden()) {
			labels.add(Messages.get("comentario"));
			rows.add(new Vector());
			((Vector)rows.lastElement()).add(new Vector());
			((Vector)((Vector)rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(14))));
		}
		// grupos always gets exactly one group, which stays empty if column 17 is hidden.
		grupos.add(new Vector());
		if ( !source.getColumn(17).isHidden()) ((Vector)grupos.lastElement()).add(addChangeListener(new FilterCondition(source.getColumn(17))));
	}

	@Override
	protected boolean confirmDelete(Vector ids) {
		Vector n = new Vector();
		n.add(new FilterNode(new FilterCondition(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros().getColumn(1)), ids));
		// contadores is only ever 0 or 1. Each further trace table is queried only while no link
		// has been found, so the checks stop at the first table with a link.
		int contadores = DatabaseSession.getInstance().countFor(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros(), n) > 0 ? 1 : 0;
		if ( contadores == 0 ) {
			n = new Vector();
			n.add(new FilterNode(new FilterCondition(OrderCollectionTrace.getInstance().getColumn(1)), ids));
			contadores += DatabaseSession.getInstance().countFor(OrderCollectionTrace.getInstance(), n) > 0 ? 1 : 0;
			if ( contadores == 0 ) {
				n = new Vector();
				n.add(new FilterNode(new FilterCondition(DeliveryNoteCollectionTrace.getInstance().getColumn(1)), ids));
				contadores += DatabaseSession.getInstance().countFor(DeliveryNoteCollectionTrace.getInstance(), n) > 0 ? 1 : 0;
				if ( contadores == 0 ) {
					n = new Vector();
					n.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getColumn(1)), ids));
					contadores += DatabaseSession.getInstance().countFor(SalesInvoiceCollectionTrace.getInstance(), n) > 0 ? 1 : 0;
				}
			}
		}
		String msg = "";
		if (contadores != 0) msg = Messages.get("algunoDeLosCobrosEstaLigadoADocumentos")+"\n";
		int r;
		if (ids.size() == 1)
			r = Dialogs.confirmMessage(msg+Messages.get("deseasBorrarLaFichaSeleccionada"));
		else
			r = Dialogs.confirmMessage(msg+Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[]{String.valueOf(ids.size())}));
		// The deletion goes ahead only when the dialog returns 0. Any other answer, including
		// closing the dialog, keeps the records.
		if ( r == 0 ) return true;
		return false;
		
	}

	@Override
	protected void onItemsRemoved(Vector ids) {
		// For each of the four trace tables, fetches the rows whose column 1 holds one of the
		// removed ids and passes them to queryFlag with false. The tables are handled in the same
		// order that confirmDelete checks them.
		Vector n = new Vector();
		n.add(new FilterNode(new FilterCondition(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros().getColumn(1)), ids));
		Vector lines = DatabaseSession.getInstance().queryUnsorted(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros(), n);
		DatabaseSession.getInstance().queryFlag(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros(), lines, false);
		n = new Vector();
		n.add(new FilterNode(new FilterCondition(OrderCollectionTrace.getInstance().getColumn(1)), ids));
		lines = DatabaseSession.getInstance().queryUnsorted(OrderCollectionTrace.getInstance(), n);
		DatabaseSession.getInstance().queryFlag(OrderCollectionTrace.getInstance(), lines, false);
		n = new Vector();
		n.add(new FilterNode(new FilterCondition(DeliveryNoteCollectionTrace.getInstance().getColumn(1)), ids));
		lines = DatabaseSession.getInstance().queryUnsorted(DeliveryNoteCollectionTrace.getInstance(), n);
		DatabaseSession.getInstance().queryFlag(DeliveryNoteCollectionTrace.getInstance(), lines, false);
		n = new Vector();
		n.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getColumn(1)), ids));
		lines = DatabaseSession.getInstance().queryUnsorted(SalesInvoiceCollectionTrace.getInstance(), n);
		DatabaseSession.getInstance().queryFlag(SalesInvoiceCollectionTrace.getInstance(), lines, false);
	}

	@Override
	protected boolean checkBeforeInsert(Vector columns, Vector values) {
		int index3 = columns.indexOf(CollectionsList.getInstance().getColumn(6));
		int index4 = columns.indexOf(CollectionsList.getInstance().getColumn(7));
		// The range check runs only when the insert sets a payment method; an index of -1 means
		// the column is absent.
		if ( index4 > -1 ) {
			DecimalValue cantidad;
			if ( index3 > -1 ) {
				cantidad = (DecimalValue)values.elementAt(index3);
			} else {
				// A missing amount counts as zero, so any method with a positive minimum triggers
				// the prompt.
				cantidad = new DecimalValue(0L, 0);
			}
			LongValue mp = ((ReferenceValue)values.elementAt(index4)).getKey();
			Vector x = new Vector();
			x.add(new FilterCondition(PaymentMethods.getInstance().getColumn(13)));
			x.add(new FilterCondition(PaymentMethods.getInstance().getColumn(14)));
			// Element 0 is the method's minimum (column 13) and element 1 its maximum (column 14).
			// A null result skips both checks.
			Vector minimos = DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(), x, mp);
			if ( minimos != null ) {
				if ( cantidad.compareValues((Value)minimos.elementAt(0)) < 0 ) {
					int r = Dialogs.confirmText(Messages.get("medioDePago")+": "+Messages.get("importeFueraDeRango")+"\n"+Messages.get("importeMinimo")+": "+((Value)minimos.elementAt(0)).asText()+"\n"+Messages.get("ajustarImporte"), Messages.get("confirmacion"));
					// A return of -1 means the dialog was closed. Cancel or close aborts the
					// insert. Any answer other than OK keeps the amount and lets the insert
					// proceed.
					if ( r == JOptionPane.CANCEL_OPTION || r == -1 ) {
						return false;
					} else if ( r == JOptionPane.OK_OPTION ) {
						if ( index3 > -1 ) {  
							values.setElementAt((Value)minimos.elementAt(0), index3);
						} else {
							// Appending to both vectors keeps each column at the same index as its
							// value. For example, with a minimum of 10 and no amount given, the
							// column goes in with 10.
							values.add((Value)minimos.elementAt(0));
							columns.add(CollectionsList.getInstance().getColumn(6));
						}
					}
				} else if ( cantidad.compareValues((Value)minimos.elementAt(1)) > 0 ) {
					int r = Dialogs.confirmText(Messages.get("medioDePago")+": "+Messages.get("importeFueraDeRango")+"\n"+Messages.get("importeMaximo")+": "+((Value)minimos.elementAt(1)).asText()+"\n"+Messages.get("ajustarImporte"), Messages.get("confirmacion"));
					if ( r == JOptionPane.CANCEL_OPTION || r == -1 ) {
						return false;
					} else if ( r == JOptionPane.OK_OPTION ) {
						if ( index3 > -1 ) {  
							values.setElementAt((Value)minimos.elementAt(1), index3);
						} else {
							values.add((Value)minimos.elementAt(1));
							columns.add(CollectionsList.getInstance().getColumn(6));
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Parallel vectors for the current update: the id of each invoice link, and the amount each
	 * link should hold afterwards.
	 */
	Vector liks;
	Vector reasignadas;

	@Override
	protected boolean checkBeforeUpdate(LongValue cobro, Vector columns, Vector values) {
		// Reset on every call, including the recursive one below, so afterUpdate sees only the
		// links from the last check.
		liks = new Vector();
		reasignadas = new Vector();
		int scale = (Integer)ValueCache.getByName("decimales_precios_totales").getValue();
		//Hay que reasignar importes?
		int index3 = columns.indexOf(CollectionsList.getInstance().getColumn(6));
		if ( index3 > -1 ) {
			DecimalValue nuevo = (DecimalValue)values.elementAt(index3);
			Vector filtros = new Vector();
			// Selects each link's id and assigned amount (column 2), plus three invoice view
			// columns for the label. The rows are joined through list column 0 and limited to
			// links whose column 1 is this record.
			filtros.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getIdColumn()));
			filtros.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getColumn(2)));
			FilterList fl = new FilterList();
			fl.addCriterion((ListField)SalesInvoiceCollectionTrace.getInstance().getColumn(0), true);
			filtros.add(new FilterCondition(InvoiceListView.getInvoiceView().getDisplayColumn(), fl));
			filtros.add(new FilterCondition(InvoiceListView.getInvoiceView().getColumn(9), fl));
			filtros.add(new FilterCondition(InvoiceListView.getInvoiceView().getColumn(21), fl));
			Vector n = new Vector();
			n.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getColumn(1)), cobro));
			Vector precp = DatabaseSession.getInstance().queryFromStart(SalesInvoiceCollectionTrace.getInstance(), filtros, n);
			Vector labels = new Vector();
			DecimalValue importesAsignados = new DecimalValue(0L, scale);
			for (int i=0; i<precp.size(); i++) {
				liks.add((LongValue)((Vector)precp.elementAt(i)).elementAt(0));
				reasignadas.add((DecimalValue)((Vector)precp.elementAt(i)).elementAt(1));
				importesAsignados.add((DecimalValue)reasignadas.lastElement());
				// Each label reads "[display column] column 9 (column 21)" of the linked invoice.
				labels.add("["+((Value)((Vector)precp.elementAt(i)).elementAt(2)).asText()+"] "+((Value)((Vector)precp.elementAt(i)).elementAt(3)).asText()+" ("+((Value)((Vector)precp.elementAt(i)).elementAt(4)).asText()+")");
			}
			
			// Loops while the assigned total exceeds the new amount in absolute value. For
			// example, with links of 80 and 50 and a new amount of 100, the total of 130 opens the
			// dialog. Entering 60 and 40 brings the total to 100, which ends the loop.
			while ( Math.abs(importesAsignados.getAmount().longValue()) > Math.abs(nuevo.getAmount().longValue()) && liks.size() > 0 ) {
				Vector jf = new Vector();
				Vector jl = new Vector();
				for (int i=0; i<reasignadas.size(); i++) {
					jf.add(new DecimalEntryField(((DecimalValue)reasignadas.elementAt(i)).getDecimals()));
					// With a single link the field starts at the new amount; with several, each
					// field starts at that link's current amount.
					if ( reasignadas.size() == 1 ) {
						((DecimalEntryField)jf.lastElement()).setValue2(nuevo);
					} else {
						((DecimalEntryField)jf.lastElement()).setValue2((Value)reasignadas.elementAt(i));
					}
					jl.add(new HelpLabel((String)labels.elementAt(i)));
				}
				WatermarkedPanel jp = new CommitFirstAction(this, jf);
				jp.setLayout2(new GridBagLayout());
				// Row 0 holds the heading across two columns, row 1 shows the new amount, and rows
				// from 2 onward pair each invoice label with its input.
				jp.addChild(new HelpLabel(Messages.get("reasignaLosImportesAsociadosAFacturas")), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				jp.addChild(new HelpLabel(Messages.get("importeCobrado")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				jp.addChild(new HelpLabel(nuevo.asText()), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				for (int i=0; i<reasignadas.size(); i++) {
					jp.addChild((ComponentPanel)jl.elementAt(i), new GridBagConstraints(0, i+2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
					jp.addChild(((DecimalEntryField)jf.elementAt(i)).getInput(), new GridBagConstraints(1, i+2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				}
				// On 0 the committed values replace the amounts and the total is rebuilt, so the
				// loop checks again. Any other answer aborts the update.
				if ( Dialogs.confirmPanel(jp, Messages.format("asignar1", new String[]{Messages.get("importes")}))==0 ) {
					importesAsignados = new DecimalValue(0L, scale);
					for (int i=0; i<reasignadas.size(); i++) {
						reasignadas.setElementAt(((DecimalEntryField)jf.elementAt(i)).commitValue(), i);
						importesAsignados.add((DecimalValue)reasignadas.elementAt(i));
					}
				} else {
					return false;
				}
			}
		}
		
		//Comprobar los mínimos y máximos
		index3 = columns.indexOf(CollectionsList.getInstance().getColumn(6));
		int index4 = columns.indexOf(CollectionsList.getInstance().getColumn(7));
		if ( index3 > -1 || index4 > -1 ) {
			Vector x = new Vector();
			x.add(new FilterCondition(source.getColumn(6)));
			x.add(new FilterCondition(source.getColumn(7)));
			Vector editado = DatabaseSession.getInstance().queryByAgent(source, x, cobro);
			DecimalValue cantidad = (DecimalValue)editado.elementAt(0);
			if ( index3 > -1 )
				cantidad = (DecimalValue)values.elementAt(index3);
			LongValue mp = ((ReferenceValue)editado.elementAt(1)).getKey();
			if ( index4 > -1 )
				mp = ((ReferenceValue)values.elementAt(index4)).getKey();
			// A record with no payment method has no range to check.
			if ( !mp.isNull() ) {
				x = new Vector();
				x.add(new FilterCondition(PaymentMethods.getInstance().getColumn(13)));
				x.add(new FilterCondition(PaymentMethods.getInstance().getColumn(14)));
				Vector minimos = DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(), x, mp);
				if ( minimos != null ) {
					if ( cantidad.compareValues((Value)minimos.elementAt(0)) < 0 ) {
						int r = Dialogs.confirmText(Messages.get("medioDePago")+": "+Messages.get("importeFueraDeRango")+"\n"+Messages.get("importeMinimo")+": "+((Value)minimos.elementAt(0)).asText()+"\n"+Messages.get("ajustarImporte"), Messages.get("confirmacion"));
						if ( r == JOptionPane.CANCEL_OPTION || r == -1 ) {
							return false;
						} else if ( r == JOptionPane.OK_OPTION ) {
							if ( index3 > -1 ) {  
								values.setElementAt((Value)minimos.elementAt(0), index3);
							} else {
								values.add((Value)minimos.elementAt(0));
								columns.add(CollectionsList.getInstance().getColumn(6));
							}
						}
					} else if ( cantidad.compareValues((Value)minimos.elementAt(1)) > 0 ) {
						int r = Dialogs.confirmText(Messages.get("medioDePago")+": "+Messages.get("importeFueraDeRango")+"\n"+Messages.get("importeMaximo")+": "+((Value)minimos.elementAt(1)).asText()+"\n"+Messages.get("ajustarImporte"), Messages.get("confirmacion"));
						if ( r == JOptionPane.CANCEL_OPTION || r == -1 ) {
							return false;
						} else if ( r == JOptionPane.OK_OPTION ) {
							if ( index3 > -1 ) {  
								values.setElementAt((Value)minimos.elementAt(1), index3);
							} else {
								values.add((Value)minimos.elementAt(1));
								columns.add(CollectionsList.getInstance().getColumn(6));
							}
							// After capping at the maximum, the whole check runs again with the
							// amount now in columns, so the invoice reassignment sees the lowered
							// amount. The second pass equals the maximum, so it does not recurse
							// again.
							return checkBeforeUpdate(cobro, columns, values);
						}
					}
				}
			}
		}		
		return true;
	}
	
	@Override
	protected void afterUpdate(LongValue id) {
		// Applies the amounts gathered by checkBeforeUpdate to their links. When the amount was
		// not changed the lists are empty, so nothing happens. If the dialog was never needed, the
		// original amounts are written back unchanged.
		Vector cols = new Vector();
		cols.add(SalesInvoiceCollectionTrace.getInstance().getColumn(2));
		for (int i=0; i<reasignadas.size(); i++) {
			// A link reassigned to zero is passed to isLinked. Any other amount is written to the
			// link's column 2 through updateLinks.
			if ( ((DecimalValue)reasignadas.elementAt(i)).getAmount().longValue() == 0L ) {
				DatabaseSession.getInstance().isLinked(SalesInvoiceCollectionTrace.getInstance(), (LongValue)liks.elementAt(i));
			} else {
				Vector vals = new Vector();
				vals.add((Value)reasignadas.elementAt(i));
				DatabaseSession.getInstance().updateLinks(SalesInvoiceCollectionTrace.getInstance(), (LongValue)liks.elementAt(i), cols, vals);
			}
		}
	}
}

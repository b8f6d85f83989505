package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.security.RolePermissions;
import com.taltetec.G4100.core.expr.FilterNode;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.SalesDocument;
import com.taltetec.G4100.core.tables.DeliveryNotes;
import com.taltetec.G4100.core.tables.PurchaseInvoice;
import com.taltetec.G4100.core.tables.PurchaseOrderDocument;
import com.taltetec.G4100.core.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.AlbaranView;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.OrderDocument;
import com.taltetec.G4100.core.tables.BudgetDocument;
import com.taltetec.G4100.core.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.core.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.core.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.core.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.core.tables.InvoiceExpenseLines;
import com.taltetec.G4100.core.tables.DeliveryNoteLines;
import com.taltetec.G4100.core.tables.FacturasLineasView;
import com.taltetec.G4100.core.tables.PedidosLineasView;
import com.taltetec.G4100.core.tables.PresupuestosLineasView;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.util.Vector;

public class SortableTable {
	Section owner;
	WatermarkedPanel dataModel;
	Vector records = new Vector();
	FilterCondition anchorColumn = null;
	FilterCondition childRow = null;

	// Checks whether the current document may proceed: if records matching the
	// criteria are already marked as handled, the user is asked to confirm
	// (when allowed) or is told that the document was already processed.
	private boolean canProceed(Vector criteria) {

		try {

			// Only the first branch whose instanceof matches runs, so a type that matches several
			// of these checks must come before its supertypes. An owner that matches no branch,
			// including a null owner, runs no query and passes.
			if (owner instanceof InvoiceListView) {
				// The flag (item 68) and the criteria (through the helper) are both tested on the
				// owner's own table. One matching record is enough to stop or warn.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						owner.getItem(68)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					// Invoice-type branches are gated by permission60 and the others by
					// permission59. Without the permission there is no way to override, only an
					// error and a false result.
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						// Only a return value of 0 from the confirmation continues. Any other
						// value cancels.
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof BudgetDocument) {
				// For header documents the count runs on the lines table, not on the header. Item
				// 0 of the lines is matched against the criteria and item 20 is the flag. If owner
				// is not a DocumentoComercial, the cast throws and the catch below lets the action
				// pass.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((DocumentoComercial) owner).lineas, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof OrderDocument) {
				// Same line-table check as the budget branch, with the same items and permission.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((DocumentoComercial) owner).lineas, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof AlbaranView) {
				// Same line-table check as the budget branch, with the same items and permission.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((DocumentoComercial) owner).lineas, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof FacturasLineasView) {

				// The flag here is not on the line view itself. It is item 68 of the invoice view,
				// linked through the list field at the owner's item 0, so a line counts when its
				// header is flagged.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						InvoiceListView.getInvoiceView().getItem(68),
						new FilterList((ListField)owner.getItem(0),Boolean.valueOf(true))),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PresupuestosLineasView) {
				// Line views keep the flag on their own table (item 20), so no link to the header
				// is needed.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PedidosLineasView) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof DeliveryNoteLines) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseInvoice) {
				// Purchase invoices keep their flag at item 43 and share permission60 with the
				// other invoice branches.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(43)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseBudgetDocument) {
				// SalesDocument lines use item 15 as the flag, not the item 20 used by
				// DocumentoComercial lines. Item 0 is still matched against the criteria. The cast
				// throws for any other owner type.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((SalesDocument) owner).lines, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseOrderDocument) {
				// Same SalesDocument line-table check as the purchase budget branch.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((SalesDocument) owner).lines, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof DeliveryNotes) {
				// Same SalesDocument line-table check as the purchase budget branch.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((SalesDocument) owner).lines, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseInvoiceLineTable) {

				// As in the invoice lines view, the flag comes from the header table, here item 43
				// of the purchase invoice, reached through the list field at the owner's item 0.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						PurchaseInvoice.getInstance().getItem(43),
						new FilterList((ListField)owner.getItem(0),Boolean.valueOf(true))),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseBudgetLineTable) {
				// Purchase line tables test their own item 15, matching the flag item of
				// SalesDocument lines.
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseOrderLineTable) {
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseDeliveryNoteLineTable) {
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof ExpenseInvoiceTable) {
				// Expense invoices keep their flag at item 16 and are gated by permission60.
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(16)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof InvoiceExpenseLines) {
				// Expense lines test the header's flag (item 16 of the expense invoice table)
				// through the list field at the owner's item 0, and pass the criteria through the
				// line table's helper.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(
						new FilterCondition(
								ExpenseInvoiceTable.getInstance().getItem(16),
								new FilterList(
										(ListField) owner
												.getItem(0),
										Boolean.valueOf(true))),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception is only printed, and control falls through to return true, so a query
			// or cast that fails lets the action go ahead.
			ex.printStackTrace();
		}

		// Reached when no branch matched, no flagged record was found, the user confirmed, or an
		// exception was caught.
		return true;
	}

}

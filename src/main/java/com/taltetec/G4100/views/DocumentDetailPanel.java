/*
 * Builds the record form, footer totals and action menus for one purchase-document table: budgets,
 * orders, delivery notes or invoices, chosen by `instanceof` tests on the table passed in. The
 * constructor adds export, import, state, traceability, payment and bulk-edit entries. Their
 * handlers act on the first element of `selection` when `mode` is 1, or on the lines shown in
 * `tableView` when `mode` is 3. `createField` builds and caches several panels on its first call,
 * and `collectRowValues`, `collectActions` and `checkBeforeUpdate` place or read those same
 * panels. `confirmDelete` fills `pendingRows` with parent-document line keys, which
 * `onItemsRemoved` consumes after the deletion.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.catalog.LiderpapelFeedImporter;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.editor.PurchaseLineEditor;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ContainerPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.sync.DocumentExchange;
import com.taltetec.G4100.sync.DocumentImporter;
import com.taltetec.G4100.sync.FacturaeExporter;
import com.taltetec.G4100.sync.FileExporter;
import com.taltetec.G4100.sync.InvoiceImporter;
import com.taltetec.G4100.sync.InvoiceXmlExporter;
import com.taltetec.G4100.sync.Option;
import com.taltetec.G4100.sync.SiiSender;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.DeliveryNotePaymentTraceability;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.PurchaseOrderPaymentTrace;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.TransportistaTable;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPagos;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPedidosC;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.LineSelectionPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

/**
 * Form view over a purchase-document table; the constructor's branches and the later `source
 * instanceof` tests decide which columns, tabs and actions each of the four purchase tables gets.
 */
public class DocumentDetailPanel extends ContextMenu {
	/**
	 * Table one step earlier in the chain: budget for orders, order for delivery notes, delivery
	 * note for invoices. It stays null for budgets and any other table, which turns off the
	 * parent-line handling in `confirmDelete` and `onItemsRemoved`.
	 */
	SalesDocument parentDocument=null;
	/**
	 * Traceability sections read by `confirmDelete`. Each one's item 0 is matched against the keys
	 * being deleted, and the table name of item 1's list source is reported when rows exist. It is
	 * left empty for tables not named in the constructor.
	 */
	Vector tabProviders=new Vector();
	/**
	 * Panels cached by `createField`. The provider, series, reference, status, number and tax-key
	 * panels are built once; the discount, payment-discount, retention, shipping and scale-weight
	 * panels are replaced on each matching call.
	 */
	BasePanel providerField,discountField,paymentDiscountField,retentionField,seriesField,shippingField,scaleWeightField,taxKeyField;
	/**
	 * `decimalField` exists only for orders and delivery notes (column 41), and `refreshState`
	 * does nothing while it is null.
	 */
	BasePanel decimalField,referenceField,statusField,numberField;
	/** The list of the documents this view browses (the view's selection2). */
	SortableTable tableView;

	/**
	 * Sets up traceability and the parent table, then appends menu entries. Access levels and role
	 * flags are read once here, so a view built before a permission change keeps the entries it
	 * was built with.
	 */
	public DocumentDetailPanel(AttachmentBaseTable parenttable) {
		super(parenttable);
		// Read after `super(parenttable)` so the inherited `selection2` is the table the
		// superclass set up.
		tableView = selection2;
		// Budgets get two traceability sections but no `parentDocument`, so deleting a budget
		// never resets lines of another document.
		if (parenttable instanceof PurchaseBudgetDocument) {
			tabProviders.add(TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos());
			tabProviders.add(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC());
		} else if (parenttable instanceof PurchaseOrderDocument) {
			parentDocument=PurchaseBudgetDocument.getInstance();
			tabProviders.add(PurchaseOrderPaymentTrace.getInstance());
			tabProviders.add(PurchaseOrderEntryTrace.getInstance());
			// The extra control button appears only if `RolePermissions.supplierOrderManagement`
			// is true when the view is built.
			if (RolePermissions.supplierOrderManagement) getPanelLayout().extraButtons.add(new SmallActionMenuItem(IconLoader.load("control.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("albaranajeCompras"),a->{
				MenuActions.openControlPanel(2);
			}));
		} else if (parenttable instanceof DeliveryNotes) {
			parentDocument=PurchaseOrderDocument.getInstance();
			tabProviders.add(DeliveryNotePaymentTraceability.getInstance());
			tabProviders.add(DeliveryNoteInvoiceTraceability.getInstance());
			// Same pattern as for orders, here gated by `RolePermissions.purchaseInvoicing` and
			// opening control panel 1.
			if (RolePermissions.purchaseInvoicing) getPanelLayout().extraButtons.add(new SmallActionMenuItem(IconLoader.load("control.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("facturacionCompras"),a->{
				MenuActions.openControlPanel(1);
			}));
		} else if (parenttable instanceof PurchaseInvoice) {
			// Invoices have a single traceability section, for payments.
			parentDocument=DeliveryNotes.getInstance();
			tabProviders.add(PurchaseInvoicePaymentTrace.getInstance());
		}
		// Export shared by every table. In mode 1 it wraps `selection` element 0 in a one-item
		// vector; in mode 3 it passes every displayed line. A null result from
		// `InvoiceXmlExporter.generate` means no file dialog is shown.
		SmallActionMenuItem button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"EI1",a->{
			if (mode==1 && selection!=null && selection.size()>0) {
				Vector invoices=new Vector();
				invoices.add((LongValue)selection.elementAt(0));
				String xml=InvoiceXmlExporter.generate((SalesDocument)parenttable,invoices);
				if (xml!=null) FileDialogs.saveExportable(".xml",new TextValue(xml));
			}
			if (mode==3) {
				Vector invoices=tableView.getDisplayedLines();
				if (invoices.size()>0) {
					String xml=InvoiceXmlExporter.generate((SalesDocument)parenttable,invoices);
					if (xml!=null) FileDialogs.saveExportable(".xml",new TextValue(xml));
				}
			}
		});
		getPanelLayout().exportMenu.add(button);
		// The import entry is added only at access level 4 or above, the same threshold the import
		// and management entries below use.
		if (parenttable.getAccessLevel()>=4) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"EI1",a->{
				Vector filters=new Vector();
				filters.add(".xml");
				File file=FileDialogs.pickFilteredFile("EI1",filters);
				DocumentImporter.importXml((SalesDocument)parenttable,file,controller.getSession());
			});
			getPanelLayout().importMenu.add(button);
		}
		// Purchase invoices get FacturaE export, both SII submissions, FacturaE import and
		// conversion to an expense invoice.
		if (parenttable instanceof PurchaseInvoice) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"FacturaE",a->{
				// Mode 1 checks that `selection` is non-null and non-empty before reading element
				// 0; mode 3 skips the export when no lines are displayed.
				if (mode==1 && selection!=null && selection.size()>0) {
					Vector invoices=new Vector();
					invoices.add((LongValue)selection.elementAt(0));
					FacturaeExporter.export((PurchaseInvoice)parenttable,invoices);
				}
				if (mode==3) {
					Vector invoices=tableView.getDisplayedLines();
					if (invoices.size()>0) FacturaeExporter.export((PurchaseInvoice)parenttable,invoices);
				}
			});
			getPanelLayout().exportMenu.add(button);
			// The production and test SII entries differ only in the boolean passed to
			// `SiiSender.sendReceivedInvoices`: false here, true for "SII Pruebas". In any mode
			// other than 1 or 3, `items` stays empty and nothing is sent.
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"SII Producci\u00f3n",a->{
				Vector items=new Vector();
				if (mode==1) {
					items.add((LongValue)selection.elementAt(0));
				} else if (mode==3) {
					items=tableView.getDisplayedLines();
				}
				if (items.size()>0) SiiSender.sendReceivedInvoices(items,false);
			});
			getPanelLayout().exportMenu.add(button);
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"SII Pruebas",a->{
				Vector items=new Vector();
				if (mode==1) {
					items.add((LongValue)selection.elementAt(0));
				} else if (mode==3) {
					items=tableView.getDisplayedLines();
				}
				if (items.size()>0) SiiSender.sendReceivedInvoices(items,true);
			});
			getPanelLayout().exportMenu.add(button);
			if (parenttable.getAccessLevel()>=4) {
				button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"FacturaE",a->{
					Vector filters=new Vector();
					filters.add(".xml");
					File file=FileDialogs.pickFilteredFileAt("XML",filters,1);
					// `importDocument` yields the new invoice key, or null. Only a non-null key is
					// opened with `openRecord`, so a failed import leaves the view as it was.
					LongValue invoiceKey=InvoiceImporter.importDocument((SalesDocument)parenttable,file,controller.getSession());
					if (invoiceKey!=null) openRecord(invoiceKey);
				});
				getPanelLayout().importMenu.add(button);
			}
			// Gated by the expense-invoice table's access level, not this table's, because the
			// conversion writes into that other table. The view refreshes in the completion
			// callback.
			if (ExpenseInvoiceTable.getInstance().getAccessLevel()>=4) {
				button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("convertirEnFacturaDeGasto"),a->{
					Vector docs=new Vector();
					if (mode==1) {
						docs.add((LongValue)selection.elementAt(0));
					} else if (mode==3) {
						docs=tableView.getDisplayedLines();
					}
					if (docs.size()>0) DocumentConversion.convertToExpenseInvoice(docs,result->{
						refresh();
					});
				});
				getPanelLayout().conversionMenu.add(button);
			}
		}
		// Orders get SINLI, LiderPapel and LF exports.
		if (parenttable instanceof PurchaseOrderDocument) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"SINLI",a->{
				// The SINLI export handles a single record only (mode 1). `Option.value` 0 saves
				// `result.code` as a .txt file, while 1 and 2 show error messages. Any other value
				// is ignored without feedback.
				if (mode==1) {
					Option result=DocumentExchange.exportDocument((LongValue)selection.elementAt(0));
					switch (result.value) {
						case 0: {
							FileDialogs.saveExportable(".txt",new TextValue(result.code));
							break;
						} case 1: {
							Dialogs.showError(Messages.get("esteDocumentoMezclaLineasPositivasYNegativas"));
							break;
						} case 2: {
							Dialogs.showError(Messages.get("documentoSinLineas"));
							break;
						}
					}
				}
			});
			getPanelLayout().exportMenu.add(button);
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"LiderPapel",a->{
				// `docKeys` stays null outside modes 1 and 3, and the null or empty check then
				// skips the export. The XML is saved with UTF-8 encoding.
				Vector docKeys=null;
				if (mode==1) {
					docKeys=new Vector();
					docKeys.add((LongValue)selection.elementAt(0));
				} else if (mode==3) {
					docKeys=tableView.getDisplayedLines();
				}
				if (docKeys!=null && !docKeys.isEmpty()) {
					String xml=LiderpapelFeedImporter.buildOrderXml(docKeys);
					if (xml!=null) FileDialogs.saveExportableEncoded(".xml",new TextValue(xml),"UTF-8");
				}
			});
			getPanelLayout().exportMenu.add(button);
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"LF",a->{
				Vector docKeys=null;
				if (mode==1) {
					docKeys=new Vector();
					docKeys.add((LongValue)selection.elementAt(0));
				} else if (mode==3) {
					docKeys=tableView.getDisplayedLines();
				}
				if (docKeys!=null && !docKeys.isEmpty()) {
					String content=FileExporter.buildExportText(docKeys);
					// Unlike the other exports, this one supplies a suggested file name,
					// "order.txt", and UTF-8 encoding to `saveExportableAt`.
					if (content!=null) FileDialogs.saveExportableAt("order.txt",".txt",new TextValue(content),"UTF-8",true,0);
				}
			});
			getPanelLayout().exportMenu.add(button);
		}
		// Delivery notes get three file imports. Each one shows a progress dialog first and then
		// runs the import on its own thread, passing this view and the dialog so the thread can
		// report back. A cancelled file chooser (null file) starts nothing.
		if (parenttable instanceof DeliveryNotes) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"SINLI",a->{
				File file=FileDialogs.pickOpenFile();
				if (file!=null) {
					ProgressDialog dialog=new ProgressDialog(Messages.get("importando"),false,false);
					dialog.showDialog();
					new SinliImportThread(this,"ImportandoSINLI",file,dialog).start();
				}
			});
			getPanelLayout().importMenu.add(button);
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"SINLI "+Messages.get("papeleria"),a->{
				File file=FileDialogs.pickOpenFile();
				if (file!=null) {
					ProgressDialog dialog=new ProgressDialog(Messages.get("importando"),false,false);
					dialog.showDialog();
					new SinliStationeryImportThread(this,"ImportandoSINLI",file,dialog).start();
				}
			});
			getPanelLayout().importMenu.add(button);
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"LiderPapel",a->{
				File file=FileDialogs.pickOpenFile();
				if (file!=null) {
					ProgressDialog dialog=new ProgressDialog(Messages.get("importando"),false,false);
					dialog.showDialog();
					new LiderPapelImportThread(this,"ImportandoLiderPapel",file,dialog).start();
				}
			});
			getPanelLayout().importMenu.add(button);
		} else if (parenttable instanceof PurchaseInvoice) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),"SINLI",a->{
				File file=FileDialogs.pickOpenFile();
				if (file!=null) {
					ProgressDialog dialog=new ProgressDialog(Messages.get("importando"),false,false);
					dialog.showDialog();
					new SinliInvoiceImportThread(this,"ImportandoSINLI",file,dialog).start();
				}
			});
			getPanelLayout().importMenu.add(button);
		}
		// The lines-listing button is placed between separators, ahead of the management and
		// traceability buttons.
		getPanelLayout().addSeparator();
		ImageButton lineButton=new ImageButton("lineas-doc.png",ThemeManager.largeSpacing);
		lineButton.setCaption(Messages.format("listadoDe1",new String[]{((SalesDocument)parenttable).lines.getTableName()}));
		lineButton.onAction(a->{
			// Passes item 0 of the lines table, the column used throughout this class to filter
			// lines by their document key.
			openLine(((SalesDocument)parenttable).lines.getItem(0));
		});
		getPanelLayout().add(lineButton);
		getPanelLayout().addSeparator();
		// The management button needs access level 4 or more and shows a popup built from the
		// document state.
		if (parenttable.getAccessLevel()>=4) {
			ImageButton button2=new ImageButton("tramitar.png",ThemeManager.largeSpacing);
			button2.onAction(a->{
				int index;
				if (mode==1) {
					// In mode 1, the position of column 16 within `extras` is the index used to
					// read its `ReferenceValue` from `selection`. A -1 position, meaning the
					// column is not among the extras, skips the menu.
					index=extras.indexOf(new FilterCondition(parenttable.getItem(16)));
					if (index>=0) {
						// The key of column 16's reference is what `addStateActions` later treats
						// as the state number.
						LongValue supplier=((ReferenceValue)selection.elementAt(index)).getKey();
						if (supplier!=null) {
							addStateActions((LongValue)selection.elementAt(0),supplier,button2);
						}
					}
				} else if (mode==3) {
					// In mode 3 with exactly one displayed line, column 16 is fetched from the
					// database because `selection` holds no row values in that mode. Several lines
					// go to `addLineActions`, and zero lines do nothing.
					Vector docs=tableView.getDisplayedLines();
					if (docs.size()==1) {
						Vector fields=new Vector();
						fields.add(new FilterCondition(parenttable.getItem(16)));
						Vector values=DatabaseSession.getInstance().queryByAgent(parenttable,fields,(LongValue)docs.firstElement());
						if (values!=null && values.size()>0) {
							addStateActions((LongValue)docs.firstElement(),((ReferenceValue)values.firstElement()).getKey(),button2);
						}
					} else if (docs.size()>1) {
						addLineActions(docs,button2);
					}
				}
			});
			button2.setCaption(Messages.get("gestionar"));
			getPanelLayout().add(button2);
		}
		// The traceability button has no access check. It shows one record in mode 1 or every
		// displayed line in mode 3.
		ImageButton traceButton=new ImageButton("trazabilidad.png",ThemeManager.largeSpacing);
		traceButton.onAction(a->{
			if (mode==1) {
				MenuActions.showTraceability((SalesDocument)parenttable,(LongValue)selection.elementAt(0));
			} else if (mode==3) {
				MenuActions.showTraceabilityOf((SalesDocument)parenttable,tableView.getDisplayedLines());
			}
		});
		traceButton.setCaption(Messages.get("trazabilidad"));
		getPanelLayout().add(traceButton);
		// The payment button depends on the payment table's access level; only its caption differs
		// between invoices and the other tables.
		if (PaymentTable.getInstance().getAccessLevel()>=4) {
			ImageButton button2=new ImageButton("pagos.png",ThemeManager.largeSpacing);
			if (parenttable instanceof PurchaseInvoice) {
				button2.setCaption(Messages.get("pagar"));
			} else {
				button2.setCaption(Messages.get("pagoACuenta"));
			}
			button2.onAction(a->{
				// Before opening a payment, the handler looks for follow-on documents in the next
				// table: budget to order, order to delivery note, delivery note to invoice. For
				// invoices `matches` stays null, so the check is skipped.
				if (mode==1) {
					Vector multiple=new Vector();
					multiple.add((LongValue)selection.elementAt(0));
					Vector matches=null;
					if (parenttable instanceof PurchaseBudgetDocument) {
						matches=PaymentAllocator.findMatches(parenttable,multiple,PurchaseOrderDocument.getInstance());
					} else if (parenttable instanceof PurchaseOrderDocument) {
						matches=PaymentAllocator.findMatches(parenttable,multiple,DeliveryNotes.getInstance());
					} else if (parenttable instanceof DeliveryNotes) {
						matches=PaymentAllocator.findMatches(parenttable,multiple,PurchaseInvoice.getInstance());
					}
					// A match is either a flat vector starting with a `LongValue` or a vector of
					// vectors whose first element is non-empty. For example, a result holding one
					// empty vector counts as no match, while one holding a `LongValue` counts as
					// managed.
					if (matches!=null && matches.size()>0 && (matches.firstElement() instanceof LongValue || ((Vector)matches.firstElement()).size()>0)) {
						// Without `editManagedDocuments` a managed document is refused outright.
						// With it, the user must confirm, and any answer other than 0 cancels.
						if (!RolePermissions.editManagedDocuments) {
							Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
							return;
						} else {
							if (Dialogs.confirmMessage(Messages.get("atencion")+".\n"+Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+Messages.get("deseasContinuar"))!=0) return;
						}
					}
					MenuActions.openPayment(parenttable,(LongValue)selection.elementAt(0));
				} else if (mode==3 && tableView.getDisplayedLines().size()==1) {
					Vector multiple=new Vector();
					multiple.add((LongValue)tableView.getDisplayedLines().elementAt(0));
					Vector matches=null;
					if (parenttable instanceof PurchaseBudgetDocument) {
						matches=PaymentAllocator.findMatches(parenttable,multiple,PurchaseOrderDocument.getInstance());
					} else if (parenttable instanceof PurchaseOrderDocument) {
						matches=PaymentAllocator.findMatches(parenttable,multiple,DeliveryNotes.getInstance());
					} else if (parenttable instanceof DeliveryNotes) {
						matches=PaymentAllocator.findMatches(parenttable,multiple,PurchaseInvoice.getInstance());
					}
					if (matches!=null && matches.size()>0 && (matches.firstElement() instanceof LongValue || ((Vector)matches.firstElement()).size()>0)) {
						if (!RolePermissions.editManagedDocuments) {
							Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
							return;
						} else {
							if (Dialogs.confirmMessage(Messages.get("atencion")+".\n"+Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+Messages.get("deseasContinuar"))!=0) return;
						}
					}
					MenuActions.openPayment(parenttable,(LongValue)tableView.getDisplayedLines().elementAt(0));
				} else if ((parenttable instanceof PurchaseInvoice) && mode==3 && tableView.getDisplayedLines().size()>1) {
					CashBoxOperations.generatePayments(tableView.getDisplayedLines(),CashBoxOperations.askPaymentOptions(true),result->{
						Dialogs.showInfo(Messages.get("completadoConExito"));
						refresh();
					});
				}
			});
			button2.addMouseListener2(new PaymentButtonHandler(this,parenttable,button2));
			getPanelLayout().addSeparator();
			getPanelLayout().add(button2);
		}
		// Both return entries call the overridden `duplicate`. The flag chooses another series
		// (true) or the same one (false), and lines item 2 is passed as the field to carry over.
		button=new SmallActionMenuItem(IconLoader.load("duplicar.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("devolucion"),a->{
			duplicate(false,((SalesDocument)parenttable).lines.getItem(2));
		});
		getPanelLayout().returnMenu.add(button);
		button=new SmallActionMenuItem(IconLoader.load("duplicar.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("devolucionEnOtraSerie"),a->{
			duplicate(true,((SalesDocument)parenttable).lines.getItem(2));
		});
		getPanelLayout().returnMenu.add(button);
		// `updatePrices` runs over one record in mode 1 or every displayed line in mode 3. The
		// success dialog appears only when one document was processed; batches only refresh.
		button=new SmallActionMenuItem(IconLoader.load("cambio-precio.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("actualizarPrecios"),a->{
			Vector docs=null;
			if (mode==1) {
				docs=new Vector();
				docs.add((LongValue)selection.elementAt(0));
			} else if (mode==3 && tableView.getDisplayedLines().size()>0) {
				docs=tableView.getDisplayedLines();
			}
			if (docs!=null && docs.size()>0) {
				boolean single=docs.size()==1;
				DocumentConversion.updatePrices((SalesDocument)parenttable,docs,result->{
					refresh();
					if (single) Dialogs.showInfo(Messages.get("completadoConExito"));
				});
			}
		});
		getPanelLayout().actionMenu.add(button);
		// Same flow as the price update, but it calls `recalculateVat`.
		button=new SmallActionMenuItem(IconLoader.load("cambio-precio.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("actualizarIvas"),a->{
			Vector docs=null;
			if (mode==1) {
				docs=new Vector();
				docs.add((LongValue)selection.elementAt(0));
			} else if (mode==3 && tableView.getDisplayedLines().size()>0) {
				docs=tableView.getDisplayedLines();
			}
			if (docs!=null && docs.size()>0) {
				boolean single=docs.size()==1;
				DocumentConversion.recalculateVat((SalesDocument)parenttable,docs,result->{
					refresh();
					if (single) Dialogs.showInfo(Messages.get("completadoConExito"));
				});
			}
		});
		getPanelLayout().actionMenu.add(button);
		// Shipment tracking is offered when the carrier table's access level is above 1.
		if (TransportistaTable.getInstance().getAccessLevel()>1) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("seguimiento"),a->{
				if (mode==1) {
					// Column 22 holds the carrier reference and column 28 the shipment reference.
					// Both are read from `selection` at their positions in `extras`.
					int index=extras.indexOf(new FilterCondition(parenttable.getItem(22)));
					int second=extras.indexOf(new FilterCondition(parenttable.getItem(28)));
					LongValue provider=((ReferenceValue)selection.elementAt(index)).getKey();
					// A carrier key of 0 is treated as no carrier.
					if (provider.getNumber().longValue()==0L) {
						Dialogs.showError(Messages.format("elCampo1EsNecesario",new String[]{Messages.get("transportista")}));
						return;
					}
					if (((Value)selection.elementAt(second)).asText().trim().length()==0) {
						Dialogs.showError(Messages.format("elCampo1EsNecesario",new String[]{Messages.get("referenciaEnvio")}));
						return;
					}
					Vector referenceFields=new Vector();
					referenceFields.add(new FilterCondition(TransportistaTable.getInstance().getItem(3)));
					// Column 3 of the carrier record is the tracking address prefix. An empty
					// prefix stops the action with an error.
					Vector referenceValues=DatabaseSession.getInstance().queryByAgent(TransportistaTable.getInstance(),referenceFields,provider);
					if (((Value)referenceValues.firstElement()).asText().trim().length()==0) {
						Dialogs.showError(Messages.format("elCampo1EsNecesario",new String[]{Messages.get("webDeSeguimientoDelTransportista")}));
						return;
					}
					// Prefix and trimmed shipment reference are joined as they are. For example,
					// prefix "P" and reference " R " open "PR"; the prefix itself is not trimmed
					// here.
					DeviceUtils.openUrl(((Value)referenceValues.firstElement()).asText()+((Value)selection.elementAt(second)).asText().trim());
				}
			});
			getPanelLayout().actionMenu.add(button);
		}
		// The map covers the current record in mode 1 or all displayed lines in mode 3.
		button=new SmallActionMenuItem(IconLoader.load("mapa.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("mapa"),a->{
			if (mode==1 || mode==3) {
				Vector rows;
				if (mode==1) {
					rows=new Vector();
					rows.add((LongValue)selection.elementAt(0));
				} else {
					rows=tableView.getDisplayedLines();
				}
				MapHtmlBuilder.showAttachmentMap(parenttable,rows);
			}
		});
		getPanelLayout().actionMenu.add(button);
		// Setting purchase prices works on the current record in mode 1 only and has no access
		// check of its own.
		getPanelLayout().actionMenu.add(new SmallActionMenuItem(IconLoader.load("cambio-precio.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("fijarPrecios"),a->{
			if (mode==1) {
				DocumentConversion.editPurchasePrices((SalesDocument)parenttable,(LongValue)selection.elementAt(0));
			}
		}));
		// Merging needs access level 4 or more and a table view with at least two displayed lines.
		// Otherwise a warning is shown.
		if (parenttable.getAccessLevel()>=4) {
			button=new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.format("unir1",new String[]{parenttable.getTableName()}),a->{
				if (mode==3 && tableView.getDisplayedLines().size()>1) {
					// `consolidateLines` returns the key of the combined document, or null. Only a
					// non-null key is opened and reported as a success.
					LongValue newDoc=DocumentConversion.consolidateLines((SalesDocument)parenttable,tableView.getDisplayedLines());
					if (newDoc!=null) {
						openRecord(newDoc);
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}
				} else {
					Dialogs.showWarning(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"),4296);
				}
			});
			getPanelLayout().actionMenu.add(button);
		}
	}
	/**
	 * Inherited field construction goes through `createField` at normal size, so the cached panels
	 * are also used by inherited layout code.
	 */
	@Override
	protected BasePanel buildElement(FilterCondition condition) {
		return createField(condition,false);
	}
	/**
	 * The first call builds the shared panels and attaches their change listeners once, with a
	 * null `providerField` meaning not yet built. Later calls return the cached panel whose column
	 * is the same object as `condition.column`; unmatched columns fall through to the superclass.
	 * `big` affects only the column 41 panels for orders and delivery notes.
	 */
	protected BasePanel createField(FilterCondition condition,boolean big) {
		if (providerField == null) {
			// The superclass builder is called directly. Going through the overridden
			// `buildElement` would re-enter this method while `providerField` is still null and
			// recurse without end.
			providerField=super.buildElement(new FilterCondition(source.getItem(3)));
			seriesField=super.buildElement(new FilterCondition(source.getItem(7)));
			referenceField=super.buildElement(new FilterCondition(source.getItem(4)));
			statusField=super.buildElement(new FilterCondition(source.getItem(6)));
			numberField=super.buildElement(new FilterCondition(source.getItem(8)));
			// `taxKeyField` is built only for purchase invoices and stays null otherwise;
			// `collectActions` adds it only in that same case.
			if (source instanceof PurchaseInvoice) {
				taxKeyField=super.buildElement(new FilterCondition(source.getItem(53)));
			}
			((BaseField)providerField.getControls().firstElement()).addChangeListener(new ProviderChangeListener(this));
			((BaseField) numberField.getControls().firstElement()).addChangeListener(new NumberChangeListener(this));
			((BaseField) statusField.getControls().firstElement()).addChangeListener(new TotalUpdateListener(this));
		}
		// Columns are compared with `==`, so `condition.column` must be the exact object returned
		// by `source.getItem`; an equal but distinct field object falls to the superclass builder.
		if (condition.column==source.getItem(3)) {
			return providerField;
		} else if (condition.column==source.getItem(7)) {
			return seriesField;
		} else if ((source instanceof PurchaseInvoice) && condition.column==source.getItem(53)) {
			return taxKeyField;
		} else if (condition.column==source.getItem(4)) {
			return referenceField;
		} else if (condition.column==source.getItem(6)) {
			return statusField;
		} else if (condition.column==source.getItem(8)) {
			return numberField;
		} else if (condition.column==source.getItem(13)) {
			// Discount, retention and shipping panels are rebuilt on every call, and the field
			// keeps the latest one. collectRowValues relies on this when it reads retentionField after
			// createField.
			discountField=super.buildElement(condition);
			return discountField;
		} else if (condition.column==source.getItem(15)) {
			paymentDiscountField=super.buildElement(condition);
			return paymentDiscountField;
		} else if (condition.column==source.getItem(27)) {
			retentionField=super.buildElement(condition);
			return retentionField;
		} else if (condition.column==source.getItem(22)) {
			shippingField=super.buildElement(condition);
			return shippingField;
		} else if (condition.column==source.getItem(32)) {
			// The weight panel is rebuilt on each call, with a "calcular" button and a popup
			// listener. The button does nothing unless a single record is open (mode 1).
			scaleWeightField=new ComboBoxPanel(new FilterCondition(source.getItem(32)),"ejecutar.png",Messages.get("calcular"),a->{
				if (mode==1) {
					// Without a configured scale port the weight is computed from the document lines
					if (((String)ValueCache.getByName("puerto_bascula").getValue()).isEmpty()) {
						calculateLineWeights();
					} else {
						// A configured scale port takes priority over computing the weight from
						// the lines.
						readScaleWeight();
					}
				}
			},new ScalePopupListener(this));
			return scaleWeightField;
		} else if ((source instanceof PurchaseOrderDocument) && condition.column==source.getItem(41)) {
			Font f=ThemeManager.bodyFont;
			int i=ThemeManager.borderWidth;
			int z=ThemeManager.toolbarHeight;
			if (big) {
				f=f.deriveFont((float)ThemeManager.scale(22));
				i*=1.5;
				z*=1.5;
			}
			decimalField=new ComboBoxPanel(condition,f,i,z,big);
			return decimalField;
		} else if ((source instanceof DeliveryNotes) && condition.column==source.getItem(41)) {
			Font f=ThemeManager.bodyFont;
			int i=ThemeManager.borderWidth;
			int z=ThemeManager.toolbarHeight;
			if (big) {
				f=f.deriveFont((float)ThemeManager.scale(22));
				i*=1.5;
				z*=1.5;
			}
			decimalField=new ComboBoxPanel(condition,f,i,z,big);
			return decimalField;
		} else {
			return super.buildElement(condition);
		}
	}
	/**
	 * Totals the lines of the open document (key at `selection` element 0), so it needs mode 1 and
	 * a built `scaleWeightField`. Each line contributes `FixedPointMath.multiplyRoundMicros` of
	 * lines item 2 and the article's column 14. The sum is stored using the decimals from
	 * "peso_articulos_decimales".
	 */
	final void calculateLineWeights() {
		FilterList list=new FilterList();
		list.addCriterion((ListField)((SalesDocument)source).lines.getItem(1),true);
		Vector fields=new Vector();
		fields.add(new FilterCondition(((SalesDocument)source).lines.getItem(2)));
		// The `FilterList` on lines item 1 reaches article column 14 through each line's article
		// reference, so both values come back in one query.
		fields.add(new FilterCondition(Articles.getInstance().getItem(14),list));
		Vector nodes=new Vector();
		nodes.add(new FilterNode(new FilterCondition(((SalesDocument)source).lines.getItem(0)),(Value)selection.elementAt(0)));
		Vector result=DatabaseSession.getInstance().queryRows(((SalesDocument)source).lines,fields,nodes);
		// Accumulates in a long; a document without lines yields 0.
		long total=0L;
		for (Vector line: (Vector<Vector>)result) {
			total+=FixedPointMath.multiplyRoundMicros((Long)((Value)line.elementAt(0)).getValue(),(Long)((Value)line.elementAt(1)).getValue());
		}
		((BaseField)scaleWeightField.getControls().firstElement()).setValue(new DecimalValue(total,((Integer)ValueCache.getByName("peso_articulos_decimales").getValue()).intValue()));
	}
	/**
	 * The device is read on a separate thread, and the field update is posted back with
	 * `invokeLater` because Swing components must be changed on the event dispatch thread. A null
	 * reading leaves the field unchanged.
	 */
	final void readScaleWeight() {
		new Thread(()->{
			String value=DeviceUtils.readScale();
			if (value!=null) {
				SwingUtilities.invokeLater(()->{
					((BaseField)scaleWeightField.getControls().firstElement()).setValue(FixedPointMath.parseMicros(value,((Integer)ValueCache.getByName("peso_articulos_decimales").getValue()).intValue()));
				});
			}
		}).start();
	}
	/**
	 * `stack` holds groups of rows of panels, and panels are appended to the current row,
	 * `stack.lastElement().lastElement()`. Adding an empty vector to the last group starts a new
	 * row, and adding one to `stack` starts a new group. `extversions` and `filters` grow
	 * together, one tab title per tab of panels. `fulls` receives the footer rows.
	 */
	@Override
	protected void collectRowValues(Vector stack,Vector fulls,Vector extversions,Vector filters) {
		// One supplier controller is shared by the provider search panel and the `BlankPanel` at
		// the end of the second row.
		RecordFormController provider=new RecordFormController(ProveedorTable.getInstance(),Messages.get("proveedor"));
		// Throughout this method, a column is laid out only when `isFilterable()` returns false
		// for it.
		if (!source.getItem(1).isFilterable()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(1))));
		((CodeSearchPanel)providerField.getControls().firstElement()).setListener(provider);
		((Vector)((Vector)stack.lastElement()).lastElement()).add(providerField);
		if (!source.getItem(9).isFilterable()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(9))));
		// Each discount column also needs its configuration flag. The result is stored in the
		// field so that `discountFields` can count it.
		if (!source.getItem(13).isFilterable() && (Boolean)ValueCache.getByName("campo_descuento_en_compras").getValue()) {
			discountField=createField(new FilterCondition(source.getItem(13)));
		}
		BasePanel discount2Field=null;
		if (!source.getItem(14).isFilterable() && (Boolean)ValueCache.getByName("campo_descuento_2_en_compras").getValue()) {
			discount2Field=createField(new FilterCondition(source.getItem(14)));
		}
		if (!source.getItem(15).isFilterable() && (Boolean)ValueCache.getByName("campo_descuento_forma_pago_compras").getValue()) {
			paymentDiscountField=createField(new FilterCondition(source.getItem(15)));
		}
		// Counts the discount panels in use. Exactly one is placed on its own; two or three are
		// merged. For example, with the first discount and the payment-form discount enabled,
		// `discountFields` is 2 and their controls share one `ContainerPanel`.
		int discountFields=0;
		if (discountField!=null) discountFields++;
		if (discount2Field!=null) discountFields++;
		if (paymentDiscountField!=null) discountFields++;
		if (discountFields==1) {
			if (discountField!=null) {
				((Vector)((Vector)stack.lastElement()).lastElement()).add(discountField);
			}
			if (discount2Field!=null) {
				((Vector)((Vector)stack.lastElement()).lastElement()).add(discount2Field);
			}
			if (paymentDiscountField!=null) {
				((Vector)((Vector)stack.lastElement()).lastElement()).add(paymentDiscountField);
			}
		} else if (discountFields>1) {
			// Several discounts share a single labelled row
			HelpLabel discountLabel=new HelpLabel("% "+Messages.get("descuentos").toLowerCase());
			Vector discountIcons=new Vector();
			if (discountField!=null) {
				discountIcons.addAll(discountField.getControls());
			}
			if (discount2Field!=null) {
				discountIcons.addAll(discount2Field.getControls());
			}
			if (paymentDiscountField!=null) {
				discountIcons.addAll(paymentDiscountField.getControls());
			}
			((Vector)((Vector)stack.lastElement()).lastElement()).add(new ContainerPanel(discountLabel,discountIcons));
		}
		// The type column also needs the "campo_tipo_en_compras_ventas" flag.
		if (!source.getItem(2).isFilterable()) {
			if ((Boolean)ValueCache.getByName("campo_tipo_en_compras_ventas").getValue()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(2))));
		}
		if ((source instanceof PurchaseInvoice) && !source.getItem(46).isFilterable()) {
			((Vector)((Vector)stack.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(46))));
		}
		((Vector)stack.lastElement()).add(new Vector());
		// Column 16, the value `addStateActions` reads as the state, is shown read-only on the
		// second row.
		if (!source.getItem(16).isFilterable()) {
			((Vector)((Vector)stack.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(16))));
			((BaseField)((BasePanel)((Vector)((Vector)stack.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEditable(false);
		}
		((Vector)((Vector)stack.lastElement()).lastElement()).add(referenceField);
		((Vector)((Vector)stack.lastElement()).lastElement()).add(statusField);
		((Vector)((Vector)stack.lastElement()).lastElement()).add(numberField);
		if (!source.getItem(17).isFilterable()) {
			if ((Boolean)ValueCache.getByName("campo_clase_en_compras_ventas").getValue()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(17))));
		}
		if (!source.getItem(39).isFilterable()) {
			if ((Boolean)ValueCache.getByName("campo_tercero_en_compras").getValue()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(39))));
		}
		// The contract column differs by table: column 45 for delivery notes and column 56 for
		// invoices. Other tables get none.
		if ((Boolean)ValueCache.getByName("campo_contrato_en_compras").getValue()) {
			if (source instanceof DeliveryNotes) {
				if (!source.getItem(45).isFilterable()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(45))));
			} else if (source instanceof PurchaseInvoice) {
				if (!source.getItem(56).isFilterable()) ((Vector)((Vector)stack.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(56))));
			}
		}
		if (!source.getItem(27).isFilterable()) {
			if ((Boolean)ValueCache.getByName("usar_retenciones_c").getValue()) {
				// Called for its side effect of replacing `retentionField`; the label is then
				// overwritten before the panel is placed.
				createField(new FilterCondition(source.getItem(27)));
				((HelpLabel)retentionField.getLabels().firstElement()).setLabelText("% "+Messages.get("retencion").toLowerCase());
				((Vector)((Vector)stack.lastElement()).lastElement()).add(retentionField);
			}
		}
		((Vector)stack.lastElement()).add(new Vector());
		((Vector)((Vector)stack.lastElement()).lastElement()).add(new BlankPanel(provider));
		// Column 36 gets a group of its own: an `ActionRow` with width 100, followed by an empty
		// row.
		if (!source.getItem(36).isFilterable()) {
			stack.add(new Vector());
			((Vector)stack.lastElement()).add(new Vector());
			((Vector)((Vector)stack.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(36)),100));
			((Vector)stack.lastElement()).add(new Vector());
		}
		// The logistics tab is the first extra tab. It collects dates, series, shipping and the
		// delivery-note, invoice and weight columns that apply to this table.
		extversions.add(Messages.get("logistica"));
		filters.add(new Vector());
		((Vector)filters.lastElement()).add(new Vector());
		if (!source.getItem(18).isFilterable()) {
			if ((Boolean)ValueCache.getByName("campo_fecha_prevista_en_compras_ventas").getValue()) ((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(18))));
		}
		if (!source.getItem(5).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(5))));
		}
		((Vector)((Vector)filters.lastElement()).lastElement()).add(seriesField);
		((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(22))));
		if (source instanceof DeliveryNotes) {
			if (!source.getItem(42).isFilterable()) ((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(42))));
			if (!source.getItem(44).isFilterable()) ((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(44))));
		}
		if (!source.getItem(31).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(31))));
		}
		if (!source.getItem(28).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(28))));
		}
		// Column 23 has a separate flag for each table, and for any other table it is not shown.
		if (!source.getItem(23).isFilterable()) {
			if (source instanceof PurchaseBudgetDocument) {
				if ((Boolean)ValueCache.getByName("campo_fecha_aceptacion_pre_c").getValue()) {
					((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(23))));
				}
			} else if (source instanceof PurchaseOrderDocument) {
				if ((Boolean)ValueCache.getByName("campo_fecha_aceptacion_ped_c").getValue()) {
					((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(23))));
				}
			} else if (source instanceof DeliveryNotes) {
				if ((Boolean)ValueCache.getByName("campo_fecha_aceptacion_alb_c").getValue()) {
					((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(23))));
				}
			} else if (source instanceof PurchaseInvoice) {
				if ((Boolean)ValueCache.getByName("campo_fecha_aceptacion_fac_c").getValue()) {
					((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(23))));
				}
			}
		}
		if (source instanceof PurchaseInvoice) {
			if (!source.getItem(50).isFilterable()) ((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(50))));
			if (!source.getItem(49).isFilterable()) ((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(49))));
		}
		if (!source.getItem(32).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(32))));
		}
		if ((source instanceof DeliveryNotes) && !source.getItem(43).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(43))));
		}
		if (!source.getItem(38).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(38))));
		}
		if (!source.getItem(37).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(37))));
		}
		if ((source instanceof PurchaseInvoice) && !source.getItem(55).isFilterable()) {
			((Vector)((Vector)filters.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(55))));
		}
		// Each notes column that is shown gets its own tab containing a single `FormPanel`.
		if (!source.getItem(10).isFilterable()) {
			extversions.add(Messages.get("notasInternas"));
			filters.add(new Vector());
			((Vector)filters.lastElement()).add(new Vector());
			((Vector)((Vector)filters.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(10))));
		}
		if (!source.getItem(11).isFilterable()) {
			extversions.add(Messages.get("notasPublicas"));
			filters.add(new Vector());
			((Vector)filters.lastElement()).add(new Vector());
			((Vector)((Vector)filters.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(11))));
		}
		if (!source.getItem(12).isFilterable()) {
			extversions.add(Messages.get("notasTecnicas"));
			filters.add(new Vector());
			((Vector)filters.lastElement()).add(new Vector());
			((Vector)((Vector)filters.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(12))));
		}
		// Footer sizing mirrors the `big` case in `createField` and is also passed to
		// `createField` for column 41.
		boolean big=(Boolean)ValueCache.getByName("pie_alto_compras_ventas").getValue();
		Font f=ThemeManager.bodyFont;
		int i=ThemeManager.borderWidth;
		int z=ThemeManager.toolbarHeight;
		if (big) {
			f=f.deriveFont((float)ThemeManager.scale(22));
			i*=1.5;
			z*=1.5;
		}
		// Each footer total is a `ComboBoxPanel` with input disabled and a fresh `PlainDocument`,
		// so the value is displayed but cannot be typed into.
		if (!source.getItem(30).isFilterable()) {
			fulls.add(new Vector());
			((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(30)),f,i,z,big));
			((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
			((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
		}
		// Column 29 is shown only when at least one discount panel was counted above.
		if (discountFields>0) {
			if (!source.getItem(29).isFilterable()) {
				fulls.add(new Vector());
				((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(29)),f,i,z,big));
				((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
				((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
			}
		}
		if (!source.getItem(19).isFilterable()) {
			fulls.add(new Vector());
			((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(19)),f,i,z,big));
			((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
			((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
		}
		if (!source.getItem(20).isFilterable()) {
			fulls.add(new Vector());
			((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(20)),f,i,z,big));
			((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
			((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
		}
		if (!source.getItem(35).isFilterable()) {
			fulls.add(new Vector());
			((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(35)),f,i,z,big));
			((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
			((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
		}
		// The retention total follows the same "usar_retenciones_c" flag as the retention
		// percentage.
		if (!source.getItem(26).isFilterable()) {
			if ((Boolean)ValueCache.getByName("usar_retenciones_c").getValue()) {
				fulls.add(new Vector());
				((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(26)),f,i,z,big));
				((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
				((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
			}
		}
		if (!source.getItem(21).isFilterable()) {
			fulls.add(new Vector());
			((Vector)fulls.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(21)),f,i,z,big));
			((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent().setInputEnabled(false);
			((TextFieldPanel)((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).getComponent()).setTextDocument(new PlainDocument());
		}
		// The last footer row holds a read-only amount. Budgets use column 40 and the other three
		// tables column 41; for orders and delivery notes `createField` returns `decimalField`
		// there. Its label is changed to "pagado" only in the normal-size footer.
		fulls.add(new Vector());
		if (source instanceof PurchaseInvoice) {
			if (!source.getItem(41).isFilterable()) {
				((Vector)fulls.lastElement()).add(createField(new FilterCondition(source.getItem(41)),big));
				if (!big) {
					((HelpLabel)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getLabels().firstElement()).setLabelText(Messages.get("pagado"));
				}
				((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).setEditable(false);
			}
		} else if (source instanceof PurchaseBudgetDocument) {
			if (!source.getItem(40).isFilterable()) {
				((Vector)fulls.lastElement()).add(createField(new FilterCondition(source.getItem(40)),big));
				if (!big) {
					((HelpLabel)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getLabels().firstElement()).setLabelText(Messages.get("pagado"));
				}
				((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).setEditable(false);
			}
		} else if (source instanceof PurchaseOrderDocument) {
			if (!source.getItem(41).isFilterable()) {
				((Vector)fulls.lastElement()).add(createField(new FilterCondition(source.getItem(41)),big));
				if (!big) {
					((HelpLabel)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getLabels().firstElement()).setLabelText(Messages.get("pagado"));
				}
				((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).setEditable(false);
			}
		} else if (source instanceof DeliveryNotes) {
			if (!source.getItem(41).isFilterable()) {
				((Vector)fulls.lastElement()).add(createField(new FilterCondition(source.getItem(41)),big));
				if (!big) {
					((HelpLabel)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getLabels().firstElement()).setLabelText(Messages.get("pagado"));
				}
				((BaseField)((BasePanel)((Vector)fulls.lastElement()).lastElement()).getControls().firstElement()).setEditable(false);
			}
		}
	}
	/**
	 * While a record is open and `decimalField` is empty, the panel's first button is disabled
	 * when column 40 of the record exceeds 1. In every other case it is enabled. For example, a
	 * value of 2 disables it, while 0 or 1 enables it.
	 */
	@Override
	protected void refreshState() {
		if (decimalField!=null) {
			if (mode==1 && !((BaseField)decimalField.getControls().firstElement()).getValue().isNotEmpty()) {
				Vector filters=new Vector();
				// Both branches request column 40; `decimalField` is only ever built for these two
				// tables, so `filters` is never empty when this query runs.
				if (source instanceof PurchaseOrderDocument) {
					filters.add(new FilterCondition(source.getItem(40)));
				} else if (source instanceof DeliveryNotes) {
					filters.add(new FilterCondition(source.getItem(40)));
				}
				Vector result=DatabaseSession.getInstance().queryByAgent(source,filters,(LongValue)selection.elementAt(0));
				if (result!=null && !result.isEmpty() && ((Long)((Value)result.firstElement()).getValue())>1L) {
					((ComponentPanel)decimalField.getButtons().firstElement()).setActive(false);
				} else {
					((ComponentPanel)decimalField.getButtons().firstElement()).setActive(true);
				}
			} else {
				((ComponentPanel)decimalField.getButtons().firstElement()).setActive(true);
			}
		}
	}
	/**
	 * Inserts the lines tab at position 0 so it comes before the tabs from `collectRowValues`,
	 * provided the lines table's access level is above 1. The VAT tab is appended, then the
	 * fiscal-keys tab for invoices, before the superclass adds its own.
	 */
	@Override
	protected boolean collectActions(Vector extversions,Vector panels) {
		if (((SalesDocument)source).lines.getAccessLevel()>1) {
			extversions.insertElementAt(Messages.get("lineas"),0);
			panels.insertElementAt(new Vector(),0);
			((Vector)panels.firstElement()).add(new Vector());
			PurchaseLineEditor lineEditor=new PurchaseLineEditor(((SalesDocument)source).lines,this);
			// The line editor is tied to tab 0, the position the lines tab was just inserted at.
			lineEditor.selectedIndex=0;
			((Vector)((Vector)panels.firstElement()).lastElement()).add(new InfoPanel("",lineEditor));
			addLineEditor(lineEditor);
		}
		extversions.add(Messages.get("IVA"));
		panels.add(new Vector());
		((Vector)panels.lastElement()).add(new Vector());
		if (source instanceof PurchaseInvoice) {
			((Vector)((Vector)panels.lastElement()).lastElement()).add(taxKeyField);
		}
		if (((SalesDocument)source).totals.getAccessLevel()>1) {
			ListEditor listEditor=new ListEditor(this,((SalesDocument)source).totals,((SalesDocument)source).totals.getItem(0),a->{
				refresh();
			});
			// Records the index of the VAT tab just appended, so the totals editor knows which tab
			// it lives on.
			listEditor.selectedIndex=extversions.size()-1;
			((Vector)((Vector)panels.lastElement()).lastElement()).add(new InfoPanel("",listEditor));
			addLineEditor(listEditor);
		}
		if (source instanceof PurchaseInvoice) {
			extversions.add(Messages.get("clavesFiscales"));
			panels.add(new Vector());
			((Vector)panels.lastElement()).add(new Vector());
			((Vector)((Vector)panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(47))));
			((Vector)((Vector)panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(48))));
			((Vector)((Vector)panels.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(58))));
		}
		// `taxKeyField` was built by `createField` earlier in the layout, which is why it can be
		// placed in the VAT tab here.
		return super.collectActions(extversions,panels);
	}
	/**
	 * Empty override: this view adds nothing to `extversions` or `panels` here.
	 */
	@Override
	protected void collectLinks(Vector extversions,Vector panels) {
		
	}
	/**
	 * Builds the popup for one document from its state number, the `intValue` of `supplierKey`.
	 * Most entries call `DocumentConversion.updateIfChanged` with the target state and then
	 * refresh. For example, an order in state 3 gets "anular" (2) and, with order access 4 or
	 * more, "enCurso" (4). Posting, creating a sale, copying and verifying are appended after the
	 * switch.
	 */
	private void addStateActions(LongValue documentKey,LongValue supplierKey,ComponentPanel button) {
		int stateIndex=supplierKey.getNumber().intValue();
		PopupMenuPanel actionsMenu=new PopupMenuPanel();
		switch (stateIndex) {
			// States 0 and 1 share a branch; there and in states 2 and 3 only budgets and orders
			// get entries.
			case 0:
			case 1: {
				if (source instanceof PurchaseBudgetDocument || source instanceof PurchaseOrderDocument) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("anular"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(2L));
						refresh();
					}));
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("aceptar"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(3L));
						refresh();
					}));
					if (PurchaseOrderDocument.getInstance().getAccessLevel()>=4) {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("enCurso"),a->{
							DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(4L));
							refresh();
						}));
					}
				}
				break;
			} case 2: {
				if (source instanceof PurchaseBudgetDocument || source instanceof PurchaseOrderDocument) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("pendiente"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(1L));
						refresh();
					}));
				}
				break;
			} case 3: {
				if (source instanceof PurchaseBudgetDocument || source instanceof PurchaseOrderDocument) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("anular"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(2L));
						refresh();
					}));
					if (PurchaseOrderDocument.getInstance().getAccessLevel()>=4) {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("enCurso"),a->{
							DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(4L));
							refresh();
						}));
					}
				}
				break;
			} case 4: {
				// For budgets in state 4, "enCurso" is offered only if some line still has item 15
				// false; an empty query leaves the entry out.
				if (source instanceof PurchaseBudgetDocument && PurchaseOrderDocument.getInstance().getAccessLevel()>=4) {
					Vector conditions=new Vector();
					conditions.add(new FilterNode(new FilterCondition(((PurchaseBudgetDocument)source).lines.getItem(0)),documentKey));
					conditions.add(new FilterNode(new FilterCondition(((PurchaseBudgetDocument)source).lines.getItem(15)),new BooleanValue(false)));
					if (DatabaseSession.getInstance().queryUnsorted(((PurchaseBudgetDocument)source).lines,conditions).size()>0) {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("enCurso"),a->{
							DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(4L));
							refresh();
						}));
					}
				}
				if (source instanceof PurchaseOrderDocument && DeliveryNotes.getInstance().getAccessLevel()>=4) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servir"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(5L));
						refresh();
					}));
				}
				if (source instanceof DeliveryNotes) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servido"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(6L));
						refresh();
					}));
				}
				break;
			} case 5: {
				// For orders in state 5, lines with item 15 false lead to "servir" (5). Without
				// such lines, "servido" (6) and "finalizar" (7) are offered instead.
				if (source instanceof PurchaseOrderDocument) {
					Vector fields=new Vector();
					fields.add(new FilterNode(new FilterCondition(((PurchaseOrderDocument)source).lines.getItem(0)),documentKey));
					fields.add(new FilterNode(new FilterCondition(((PurchaseOrderDocument)source).lines.getItem(15)),new BooleanValue(false)));
					Vector result=DatabaseSession.getInstance().queryUnsorted(((PurchaseOrderDocument)source).lines,fields);
					if (result.size()>0) {
						if (DeliveryNotes.getInstance().getAccessLevel()>=4) {
							actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servir"),a->{
								DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(5L));
								refresh();
							}));
						}
					} else {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servido"),a->{
							DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(6L));
							refresh();
						}));
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("finalizar"),a->{
							DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(7L));
							refresh();
						}));
					}
				}
				if (source instanceof DeliveryNotes) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servido"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(6L));
						refresh();
					}));
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("finalizar"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(7L));
						refresh();
					}));
					Vector fields=new Vector();
					fields.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(0)),documentKey));
					fields.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(15)),new BooleanValue(false)));
					// Invoicing entries need at least one line with item 15 false and invoice
					// access 4 or more. "facturar" makes a copy, while "facturaDirecta" converts
					// with both flags true.
					if (DatabaseSession.getInstance().queryUnsorted(((DeliveryNotes)source).lines,fields).size()>0 && PurchaseInvoice.getInstance().getAccessLevel()>=4) {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("facturar"),a->{
							DocumentConversion.createInvoiceCopy((SalesDocument)source,documentKey,PurchaseInvoice.getInstance());
						}));
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("facturaDirecta"),a->{
							DocumentConversion.convertDocument((SalesDocument)source,documentKey,PurchaseInvoice.getInstance(),true,true);
						}));
					}
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("devolucion"),a->{
						DocumentConversion.createSupplierReturn(documentKey);
					}));
				}
				if (source instanceof PurchaseInvoice) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servido"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(6L));
						refresh();
					}));
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("finalizar"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(7L));
						refresh();
					}));
				}
				break;
			} case 6: {
				if (source instanceof PurchaseOrderDocument || source instanceof DeliveryNotes || source instanceof PurchaseInvoice) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("sirviendose"),a->{
						// Going back to state 5 uses `applyValueChange` with false instead of
						// `updateIfChanged`, unlike the other transitions.
						DocumentConversion.applyValueChange((SalesDocument)source,documentKey,supplierKey,new LongValue(5L),false);
						refresh();
					}));
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("finalizar"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(7L));
						refresh();
					}));
				}
				if (source instanceof DeliveryNotes) {
					Vector fields=new Vector();
					fields.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(0)),documentKey));
					fields.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(15)),new BooleanValue(false)));
					if (DatabaseSession.getInstance().queryUnsorted(((DeliveryNotes)source).lines,fields).size()>0 && PurchaseInvoice.getInstance().getAccessLevel()>=4) {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("facturar"),a->{
							DocumentConversion.createInvoiceCopy((SalesDocument)source,documentKey,PurchaseInvoice.getInstance());
						}));
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("facturaDirecta"),a->{
							DocumentConversion.convertDocument((SalesDocument)source,documentKey,PurchaseInvoice.getInstance(),true,true);
						}));
					}
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("devolucion"),a->{
						DocumentConversion.createSupplierReturn(documentKey);
					}));
				}
				break;
			} case 7: {
				if (source instanceof PurchaseOrderDocument || source instanceof DeliveryNotes || source instanceof PurchaseInvoice) {
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("sirviendose"),a->{
						DocumentConversion.applyValueChange((SalesDocument)source,documentKey,supplierKey,new LongValue(5L),false);
						refresh();
					}));
					actionsMenu.addChild(new ActionMenuItem(null,Messages.get("servido"),a->{
						DocumentConversion.updateIfChanged((SalesDocument)source,documentKey,supplierKey,new LongValue(6L));
						refresh();
					}));
				}
				if (source instanceof DeliveryNotes) {
					Vector fields=new Vector();
					fields.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(0)),documentKey));
					fields.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(15)),new BooleanValue(false)));
					if (DatabaseSession.getInstance().queryUnsorted(((DeliveryNotes)source).lines,fields).size()>0 && PurchaseInvoice.getInstance().getAccessLevel()>=4) {
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("facturar"),a->{
							DocumentConversion.createInvoiceCopy((SalesDocument)source,documentKey,PurchaseInvoice.getInstance());
						}));
						actionsMenu.addChild(new ActionMenuItem(null,Messages.get("facturaDirecta"),a->{
							DocumentConversion.convertDocument((SalesDocument)source,documentKey,PurchaseInvoice.getInstance(),true,true);
						}));
					}
				}
				break;
			}
		}
		// Posting needs journal access 4 or more and reads the record's column 43 flag with a
		// separate query.
		if ((source instanceof PurchaseInvoice) && JournalEntries.getInstance().getAccessLevel()>=4) {
			Vector filters=new Vector();
			filters.add(new FilterCondition(source.getItem(43)));
			// Only invoices not yet posted to accounting can be posted
			if (!(Boolean)((Value)DatabaseSession.getInstance().queryByAgent(source,filters,documentKey).firstElement()).getValue()) {
				actionsMenu.addChild(new ActionMenuItem(null,Messages.get("contabilizar"),a->{
					Vector keys=new Vector();
					keys.add(documentKey);
					InvoiceAccounting.postPurchaseInvoices(keys,result2->{
						refresh();
					},null);
				}));
			}
		}
		// Opens a dialog with the document type (default index 2), a customer search and today's
		// date, then copies this document's lines into a new sales document of the chosen type.
		actionsMenu.addChild(new ActionMenuItem(null,Messages.format("crear1",new String[]{Messages.get("venta")}),r->{
			ComboField typeField=new ComboField();
			typeField.addItems(new String[]{Messages.get("presupuesto"),Messages.get("pedido"),Messages.get("albaran"),Messages.get("factura"),Messages.get("contrato")});
			typeField.selectIndex(2);
			CodeSearchPanel customerField=new CodeSearchPanel(PersonaTable.getPersonaTable());
			CampoFecha dateField=new CampoFecha();
			dateField.setValue(new CalendarDate(true));
			WatermarkedPanel panel2=new WatermarkedPanel();
			panel2.setPanelLayout(new GridBagLayout());
			panel2.addChild(new HelpLabel(Messages.get("documento")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel2.addChild(typeField,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel2.addChild(new HelpLabel(Messages.get("cliente")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel2.addChild(customerField.getComponent(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel2.addChild(new HelpLabel(Messages.get("fecha")),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel2.addChild(dateField.getEditor(),new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			if (Dialogs.confirmMessageIn(panel2,Messages.format("crear1",new String[]{Messages.get("venta")}))==0) {
				DocumentoComercial salesTable;
				// Positions 0, 1, 3 and 4 pick their tables; `default` covers position 2 and any
				// other index.
				switch (typeField.getSelectedPosition()) {
					case 0: { salesTable=BudgetDocument.getStandardInstance(); break; }
					case 1: { salesTable=OrderDocument.getStandardInstance(); break; }
					case 3: { salesTable=InvoiceListView.getInvoiceView(); break; }
					case 4: { salesTable=ContractDocument.getStandard(); break; }
					default: { salesTable=AlbaranView.getAlbaran(); }
				}
				// The check is on the chosen sales table's access level, so rights on the purchase
				// table do not carry over.
				if (salesTable.getAccessLevel()<4) {
					Dialogs.showErrorCode(Messages.get("sinPrivilegios"),4308);
					return;
				}
				if (customerField.getSelection().isEmpty()) {
					Dialogs.showError(Messages.format("elCampo1EsNecesario",new String[]{Messages.get("cliente")}));
					return;
				}
				if (dateField.getDate().isEmpty()) {
					Dialogs.showError(Messages.format("elCampo1EsNecesario",new String[]{Messages.get("fecha")}));
					return;
				}
				LongValue customerKey=customerField.getSelection().getKey();
				Vector documentFields=new Vector();
				// `documentFacts` follows the order of `documentFields`: element 0 is from column
				// 0, element 1 from column 7, and element 2 from column 10.
				documentFields.add(new FilterCondition(source.getItem(0)));
				documentFields.add(new FilterCondition(source.getItem(7)));
				documentFields.add(new FilterCondition(source.getItem(10)));
				Vector documentFacts=DatabaseSession.getInstance().queryByAgent(source,documentFields,documentKey);
				LongValue seriesKey=(LongValue)ValueCache.getByName("serie_de_v_por_defecto");
				// The default sales series from configuration wins; only when it is empty is the
				// key of element 0 used.
				if (seriesKey.isEmpty()) seriesKey=((ReferenceValue)documentFacts.elementAt(0)).getKey();
				LongValue taxKey=((ReferenceValue)documentFacts.elementAt(1)).getKey();
				Vector lineFields=new Vector();
				lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(1)));
				lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(8)));
				lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(9)));
				lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(11)));
				lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(2)));
				lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(13)));
				Vector lineNodes=new Vector();
				lineNodes.add(new FilterNode(new FilterCondition(((SalesDocument)source).lines.getItem(0)),documentKey));
				// Lines are read in ascending order of the section key, so the new document keeps
				// the source line order.
				Vector lineFacts=DatabaseSession.getInstance().queryOrderedFull(((SalesDocument)source).lines,lineFields,lineNodes,0,new FilterCondition(((SalesDocument)source).lines.getSectionKey()),SortOrder.ASCENDING,false);
				Vector articles=new Vector();
				Vector names=new Vector();
				Vector communications=new Vector();
				Vector quantities=new Vector();
				Vector prices=new Vector();
				Vector discounts=new Vector();
				// Fills six parallel vectors, where index i of each belongs to line i. They are
				// passed to `createSalesDocument` in the order articles, communications, names.
				for (Vector record: (Vector<Vector>)lineFacts) {
					articles.add((LongValue)record.elementAt(0));
					names.add((LongValue)record.elementAt(1));
					communications.add((LongValue)record.elementAt(2));
					quantities.add((TextValue)record.elementAt(3));
					prices.add((DecimalValue)record.elementAt(4));
					discounts.add((DecimalValue)record.elementAt(5));
				}
				LongValue newDocument=DocumentGenerator.createSalesDocument(DatabaseSession.getInstance(),Aplicacion.connectionState.getKey(),salesTable,articles,communications,names,quantities,prices,discounts,null,null,customerKey,seriesKey,taxKey,(TextValue)documentFacts.elementAt(2),dateField.getDate());
				// Answering 0 opens the generated document; any other answer leaves it closed.
				if (Dialogs.confirmMessage(Messages.get("completadoConExito")+"\n"+Messages.get("deseasAbrirLosDocumentosGenerados"))==0) {
					MenuActions.openDocument((AttachmentBaseTable)salesTable,newDocument);
				}
			}
		}));
		actionsMenu.addChild(new ActionMenuItem(null,Messages.get("crearNuevoDocumento"),a->{
			// Passing null as the target table asks `createInvoiceCopy` for a new document without
			// a fixed destination table.
			DocumentConversion.createInvoiceCopy((SalesDocument)source,documentKey,null);
		}));
		actionsMenu.addChild(new ActionMenuItem(null,Messages.get("verificarDocumento"),a->{
			Vector nodes=new Vector();
			nodes.add(new FilterNode(new FilterCondition(((SalesDocument)source).lines.getItem(0)),documentKey));
			// Collects every line key of the document and shows them for review in a read-only
			// selection panel.
			Vector recordKeys=DatabaseSession.getInstance().queryUnsorted(((SalesDocument)source).lines,nodes);
			Dialogs.acceptPanel(new LineSelectionPanel(((SalesDocument)source).lines,recordKeys,false,true,null),Messages.get("verificarDocumento"));
		}));
		// The popup opens at offset 10,10 from the management button that triggered it.
		actionsMenu.showAt(button,10,10);
	}
	/**
	 * Bulk counterpart of `addStateActions`. One query fetches column 16 for every selected key,
	 * and eight flags start at 1. Each table type and each state present clears some flags, and an
	 * entry is added for each flag still set. For example, orders all in state 4 keep only
	 * "servir" (with delivery-note access 4 or more) and verification.
	 */
	private void addLineActions(Vector lines,ComponentPanel button) {
		Vector filters=new Vector();
		filters.add(new FilterCondition(source.getItem(16)));
		Vector nodes=new Vector();
		nodes.add(new FilterNode(new FilterCondition(source.getKey()),lines));
		Vector result=DatabaseSession.getInstance().queryBasic((Section)source,filters,nodes);
		Vector states=new Vector();
		for (Vector line: (Vector<Vector>)result) {
			// States are kept as boxed Integers, so `contains(0)` and the like compare by value.
			states.add(((ReferenceValue)line.firstElement()).getKey().getNumber().intValue());
		}
		PopupMenuPanel actionsmenu=new PopupMenuPanel();
		int showPending=1;
		int showCanceled=1;
		int showAccepted=1;
		int showInProgress=1;
		int showServing=1;
		int showServed=1;
		int showFinished=1;
		int showInvoice=1;
		if (source instanceof PurchaseBudgetDocument) {
			showServing=0;
			showServed=0;
			showFinished=0;
			showInvoice=0;
			// Example for budgets with states {0,3}: "pendiente" and "aceptar" are cleared,
			// leaving "anular" and "enCurso".
			if (states.contains(0) || states.contains(1)) {
				showPending=0;
			}
			if (states.contains(2)) {
				showInProgress=0;
				showAccepted=0;
				showCanceled=0;
			}
			if (states.contains(3)) {
				showPending=0;
				showAccepted=0;
			}
			// The line query runs only if "enCurso" is still possible. It keeps the entry when
			// some line of any selected budget has item 15 false.
			if (states.contains(4)) {
				if (showInProgress!=0) {
					Vector conditions=new Vector();
					conditions.add(new FilterNode(new FilterCondition(((PurchaseBudgetDocument)source).lines.getItem(0)),lines));
					conditions.add(new FilterNode(new FilterCondition(((PurchaseBudgetDocument)source).lines.getItem(15)),new BooleanValue(false)));
					Vector result2=DatabaseSession.getInstance().queryUnsorted(((PurchaseBudgetDocument)source).lines,conditions);
					if (result2.size()==0) showInProgress=0;
				}
				showAccepted=0;
				showCanceled=0;
				showPending=0;
			}
		} else if (source instanceof PurchaseOrderDocument) {
			showInvoice=0;
			if (states.contains(0) || states.contains(1)) {
				showPending=0;
				showServed=0;
				showServing=0;
				showFinished=0;
			}
			if (states.contains(2)) {
				showInProgress=0;
				showAccepted=0;
				showCanceled=0;
				showServed=0;
				showServing=0;
				showFinished=0;
			}
			if (states.contains(3)) {
				showPending=0;
				showAccepted=0;
				showServed=0;
				showServing=0;
				showFinished=0;
			}
			if (states.contains(4)) {
				showPending=0;
				showInProgress=0;
				showAccepted=0;
				showCanceled=0;
				showServed=0;
				showFinished=0;
			}
			// If "servir" is still possible, the lines decide: with no line having item 15 false
			// "servir" is dropped, otherwise "finalizar" is dropped.
			if (states.contains(5)) {
				if (showServing!=0) {
					Vector conditions=new Vector();
					conditions.add(new FilterNode(new FilterCondition(((PurchaseOrderDocument)source).lines.getItem(0)),lines));
					conditions.add(new FilterNode(new FilterCondition(((PurchaseOrderDocument)source).lines.getItem(15)),new BooleanValue(false)));
					Vector result4=DatabaseSession.getInstance().queryUnsorted(((PurchaseOrderDocument)source).lines,conditions);
					if (result4.size()==0) {
						showServing=0;
					} else {
						showFinished=0;
					}
				}
				showAccepted=0;
				showCanceled=0;
				showPending=0;
				showInProgress=0;
			}
			if (states.contains(7)) {
				showFinished=0;
				showServing=0;
				showInProgress=0;
				showAccepted=0;
				showCanceled=0;
				showPending=0;
			}
		} else if (source instanceof DeliveryNotes) {
			showServing=0;
			showInProgress=0;
			showAccepted=0;
			showCanceled=0;
			showPending=0;
			if (states.contains(6)) {
				showServed=0;
			}
			if (states.contains(7)) {
				showFinished=0;
				showServed=0;
			}
			Vector conditions=new Vector();
			conditions.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(0)),lines));
			conditions.add(new FilterNode(new FilterCondition(((DeliveryNotes)source).lines.getItem(15)),new BooleanValue(false)));
			Vector result2=DatabaseSession.getInstance().queryUnsorted(((DeliveryNotes)source).lines,conditions);
			if (result2.size()==0) {
				showInvoice=0;
			}
		} else if (source instanceof PurchaseInvoice) {
			showInvoice=0;
			showServing=0;
			showInProgress=0;
			showAccepted=0;
			showCanceled=0;
			showPending=0;
		} else {
			showFinished=0;
			showInvoice=0;
			showServed=0;
			showServing=0;
			showInProgress=0;
			showAccepted=0;
			showCanceled=0;
			showPending=0;
		}
		if (showPending!=0) actionsmenu.addChild(new ActionMenuItem(null,Messages.get("pendiente"),a->{
			DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(1L));
			refresh();
		}));
		if (showCanceled!=0) actionsmenu.addChild(new ActionMenuItem(null,Messages.get("anular"),a->{
			DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(2L));
			refresh();
		}));
		if (showAccepted!=0) actionsmenu.addChild(new ActionMenuItem(null,Messages.get("aceptar"),a->{
			DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(3L));
			refresh();
		}));
		// Each transition entry may also need access to the table that transition produces, for
		// example order access for "enCurso" and delivery-note access for "servir".
		if (showInProgress!=0 && PurchaseOrderDocument.getInstance().getAccessLevel()>=4) {
			actionsmenu.addChild(new ActionMenuItem(null,Messages.get("enCurso"),a->{
				DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(4L));
				refresh();
			}));
		}
		if (showServing!=0 && DeliveryNotes.getInstance().getAccessLevel()>=4) {
			actionsmenu.addChild(new ActionMenuItem(null,Messages.get("servir"),a->{
				DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(5L));
				refresh();
			}));
		}
		if (showServed!=0) actionsmenu.addChild(new ActionMenuItem(null,Messages.get("servido"),a->{
			DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(6L));
			refresh();
		}));
		if (showFinished!=0) actionsmenu.addChild(new ActionMenuItem(null,Messages.get("finalizar"),a->{
			DocumentConversion.updateStatesIfChanged((SalesDocument)source,lines,new LongValue(7L));
			refresh();
		}));
		if (showInvoice!=0 && PurchaseInvoice.getInstance().getAccessLevel()>=4) {
			actionsmenu.addChild(new ActionMenuItem(null,Messages.get("facturar"),a->{
				// Invoicing runs on a separate thread with a progress dialog, which is disposed
				// once `generateDocuments` returns. The user may then open the generated invoices,
				// filtered by their keys.
				ProgressDialog dialogo2=new ProgressDialog(Messages.get("facturar"),true,false);
				dialogo2.setProgress(2);
				new Thread(()->{
					Vector documents=DocumentConversion.generateDocuments((SalesDocument)source,lines,PurchaseInvoice.getInstance(),dialogo2);
					dialogo2.dispose();
					if (documents!=null && documents.size()>0 && Dialogs.confirmMessage(Messages.format("seHanGenerado12",new String[]{String.valueOf(documents.size()),Messages.get("facturasDeCompras")})+"\n"+Messages.get("deseasAbrirLosDocumentosGenerados"))==0) {
						Vector nodes2=new Vector();
						nodes2.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKey()),documents));
						MenuActions.openDocuments(PurchaseInvoice.getInstance(),nodes2,true);
					}
				}).start();
			}));
		}
		// Posting is checked across all selected invoices with one query on column 43.
		if ((source instanceof PurchaseInvoice) && JournalEntries.getInstance().getAccessLevel()>=4) {
			Vector filters2=new Vector();
			filters2.add(new FilterCondition(source.getItem(43)));
			Vector nodes2=new Vector();
			nodes2.add(new FilterNode(new FilterCondition(source.getKey()),lines));
			Vector result3=DatabaseSession.getInstance().queryRows((Section)source,filters2,nodes2);
			// Posting is offered only when none of the invoices is already posted
			boolean visible=true;
			for (Vector record: (Vector<Vector>)result3) {
				if ((Boolean)((Value)record.firstElement()).getValue()) visible=false;
			}
			if (visible) actionsmenu.addChild(new ActionMenuItem(null,Messages.get("contabilizar"),a->{
				InvoiceAccounting.postPurchaseInvoices(lines);
			}));
		}
		// Verification lists the lines of every selected document in one panel.
		actionsmenu.addChild(new ActionMenuItem(null,Messages.get("verificarDocumentos"),a->{
			Vector nodes2=new Vector();
			nodes2.add(new FilterNode(new FilterCondition(((SalesDocument)source).lines.getItem(0)),lines));
			Vector recordKeys=DatabaseSession.getInstance().queryUnsorted(((SalesDocument)source).lines,nodes2);
			Dialogs.acceptPanel(new LineSelectionPanel(((SalesDocument)source).lines,recordKeys,false,true,null),Messages.get("verificarDocumentos"));
		}));
		actionsmenu.showAt(button,10,10);
	}
	/**
	 * Parent-line keys whose item 15 is cleared after a deletion. `confirmDelete` resets the list
	 * at its start, fills it only when the deletion is confirmed, and `onItemsRemoved` clears it
	 * after use.
	 */
	Vector pendingRows=new Vector();
	@Override
	protected boolean confirmDelete(Vector selection) {
		pendingRows=new Vector();
		StringBuilder text=new StringBuilder();
		if (selection.size()==1) {
			text.append(Messages.get("borrarFicha")).append(".\n");
		} else {
			text.append(Messages.format("borrar1Fichas",new String[]{String.valueOf(selection.size())})).append(".\n");
		}
		StringBuilder sb=new StringBuilder();
		for (Section section: (Vector<Section>)tabProviders) {
			Vector nodes=new Vector();
			nodes.add(new FilterNode(new FilterCondition(section.getItem(0)),selection));
			FilterList list=new FilterList((ListField)section.getItem(1),true);
			nodes.add(new FilterNode(new FilterCondition(((Section)((ListField)section.getItem(1)).getSource()).getKey(),list),new LongValue(0L),1));
			// Any section with at least one matching row adds its source table name as a " - "
			// bullet to the message.
			if (DatabaseSession.getInstance().countFor(section,nodes)>0) {
				sb.append(" - ").append(((ListField)section.getItem(1)).getSource().getTableName()).append("\n");
			}
		}
		if (sb.length()>0) {
			text.append(Messages.get("documentosAsociados")).append("\n").append(sb.toString());
		}
		// Parent document lines whose traceability is reset when these records are deleted
		LineSelectionPanel panel=null;
		if (parentDocument!=null) {
			// The returned keys filter `parentDocument.lines` by item 0, the document column, so
			// they identify parent documents whose lines are then fetched.
			Vector lineKeys=PaymentAllocator.findParentLines(source,selection,parentDocument);
			if (lineKeys.size()>0) {
				Vector fields=new Vector();
				fields.add(new FilterCondition(parentDocument.lines.getKey()));
				fields.add(new FilterCondition(parentDocument.lines.getItem(1)));
				fields.add(new FilterCondition(parentDocument.lines.getItem(8)));
				Vector nodes=new Vector();
				nodes.add(new FilterNode(new FilterCondition(parentDocument.lines.getItem(0)),lineKeys));
				Vector result=DatabaseSession.getInstance().queryOrderedFull(parentDocument.lines,fields,nodes,0,null,null,false);
				if (result.size()>0) {
					Vector lineFields=new Vector();
					lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(1)));
					lineFields.add(new FilterCondition(((SalesDocument)source).lines.getItem(8)));
					Vector lineNodes=new Vector();
					lineNodes.add(new FilterNode(new FilterCondition(((SalesDocument)source).lines.getItem(0)),selection));
					Vector result2=DatabaseSession.getInstance().queryOrderedFull(((SalesDocument)source).lines,lineFields,lineNodes,0,null,null,false);
					Vector traceLines=new Vector();
					// A parent line matches when its items 1 and 8 equal items 1 and 8 of some
					// line of the deleted documents. For example, a parent line with key 5
					// matching a deleted line on both columns adds 5 to `traceLines`. Each parent
					// line is compared against every deleted line.
					for (Vector line: (Vector<Vector>)result) {
						boolean found=false;
						for (Vector record: (Vector<Vector>)result2) {
							if (((Value)line.elementAt(1)).equals(record.elementAt(0)) && ((Value)line.elementAt(2)).equals(record.elementAt(1))) {
								found=true;
								break;
							}
						}
						if (found) {
							traceLines.add((LongValue)line.elementAt(0));
						}
					}
					// The panel is created whenever parent lines were found, even if none of them
					// matched.
					panel=new LineSelectionPanel(parentDocument.lines,traceLines,false,false,null);
				}
			}
		}
		if (panel==null) {
			return Dialogs.confirmMessage(text.toString())==0;
		} else {
			text.append(Messages.get("modificarAutomaticamenteTrazabilidad"));
			// Answer 0 applies the reset to the panel's left-side items. Answer 1 asks for a
			// second confirmation and lets the user edit the panel before accepting. Any other
			// answer cancels the deletion.
			int result2=Dialogs.confirmText(text.toString(),Messages.get("confirmacion"));
			if (result2==0) {
				// Duplicate keys are skipped so that each parent line is updated once.
				for (LongValue record: (Vector<LongValue>)panel.getLeftItems()) {
					if (!pendingRows.contains(record)) pendingRows.add(record);
				}
				return true;
			} else if (result2==1) {
				if (Dialogs.confirmDelicateAction(Messages.get("advertenciaTrazabilidadManual"))==0 && Dialogs.acceptCancelPanel(panel,Messages.get("borrar"))==0) {
					for (LongValue record: (Vector<LongValue>)panel.getLeftItems()) {
						if (!pendingRows.contains(record)) pendingRows.add(record);
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	@Override
	protected void onItemsRemoved(Vector deletedItems) {
		if (parentDocument!=null) {
			Vector fields=new Vector();
			fields.add(parentDocument.lines.getItem(15));
			Vector values=new Vector();
			values.add(new BooleanValue(false));
			for (Vector keys: (Vector<Vector>)DatabaseSession.partitionList(pendingRows,1000)) {
				DatabaseSession.getInstance().updateEach(parentDocument.lines,keys,fields,values);
			}
			pendingRows=new Vector();
		}
	}
	@Override
	public void relinkRecords() {
		super.relinkRecords();
		Vector fields=new Vector();
		fields.add(new FilterCondition(Series.getInstance().getItem(3)));
		Vector result=DatabaseSession.getInstance().queryByAgent(Series.getInstance(),fields,controller.getSession().getUserId());
		if (result!=null && (Long)((Value)result.firstElement()).getValue()>0L) {
			((BaseField)seriesField.getControls().firstElement()).setValue((Value)result.firstElement());
		}
	}
	/**
	 * After the superclass duplicates, column 4 of the record at `selection` element 0 is set to
	 * an agent, unless "usar_agente_documento_anterior_cv" keeps the previous one. The supplier's
	 * agent is tried first when configured, then the active connection's key or 0.
	 */
	@Override
	public void duplicate(boolean single,Field attachment) {
		super.duplicate(single,attachment);
		LongValue agentKey=null;
		if (!(Boolean)ValueCache.getByName("usar_agente_documento_anterior_cv").getValue()) {
			boolean done=false;
			if ((Boolean)ValueCache.getByName("usar_agente_cliente_cv").getValue()) {
				Vector fields=new Vector();
				// Reaches column 2 of the supplier table through this record's column 3 reference,
				// so one query returns the supplier's agent.
				fields.add(new FilterCondition(ProveedorTable.getInstance().getItem(2),new FilterList((ListField)source.getItem(3),true)));
				Vector referenceValues=DatabaseSession.getInstance().queryByAgent(source,fields,(LongValue)selection.elementAt(0));
				// A key of 0 counts as no agent and falls through to the next rule.
				if (referenceValues!=null && (Long)((Value)referenceValues.elementAt(0)).getValue()>0L) {
					agentKey=((ReferenceValue)referenceValues.elementAt(0)).getKey();
					done=true;
				}
			}
			if (!done) {
				if ((Boolean)ValueCache.getByName("usar_agente_activo_cv").getValue()) {
					agentKey=Aplicacion.connectionState.getKey();
				} else {
					agentKey=new LongValue(0L);
				}
			}
		}
		if (agentKey!=null) {
			Vector fields=new Vector();
			fields.add(source.getItem(4));
			Vector newValues=new Vector();
			newValues.add(agentKey);
			DatabaseSession.getInstance().updateLinks(source,(LongValue)selection.elementAt(0),fields,newValues);
			refresh();
		}
	}
	/**
	 * Decides whether an update may proceed. Changes to columns 3, 13, 14, 15 or 6 (and 53 for
	 * invoices) count as line-affecting and trigger a search for follow-on documents. Invoices
	 * also check their column 43 flag. Each condition found needs its role permission and a
	 * confirmation; with none found, the update is allowed without a dialog.
	 */
	@Override
	protected boolean checkBeforeUpdate(LongValue recordKey,Vector updateFields,Vector newValues) {
		boolean changesetLines=false,attachedPayments=false,attachedDeliveryNotes=false;
		if (updateFields.contains(source.getItem(3)) || updateFields.contains(source.getItem(13)) || updateFields.contains(source.getItem(14)) ||
			updateFields.contains(source.getItem(15)) || ((source instanceof PurchaseInvoice) && updateFields.contains(source.getItem(53))) ||
			updateFields.contains(source.getItem(6))
		) {
			changesetLines=true;
			Vector recordKeys=new Vector();
			recordKeys.add(recordKey);
			Vector matches=null;
			if (source instanceof PurchaseBudgetDocument) {
				matches=PaymentAllocator.findMatches(source,recordKeys,PurchaseOrderDocument.getInstance());
			} else if (source instanceof PurchaseOrderDocument) {
				matches=PaymentAllocator.findMatches(source,recordKeys,DeliveryNotes.getInstance());
			} else if (source instanceof DeliveryNotes) {
				matches=PaymentAllocator.findMatches(source,recordKeys,PurchaseInvoice.getInstance());
			} else if (source instanceof PurchaseInvoice) {
				// Invoices have no next table, so their follow-on check uses `fetchSummaryGr`
				// instead of `findMatches`.
				matches=PaymentAllocator.fetchSummaryGr(recordKeys);
			}
			if (matches!=null && matches.size()>0 && (matches.firstElement() instanceof LongValue || ((Vector)matches.firstElement()).size()>0)) {
				attachedPayments=true;
			}
		}
		if (source instanceof PurchaseInvoice) {
			// For invoices, changes to columns 1 or 17 also trigger the column 43 check, in
			// addition to the line-affecting columns.
			if (changesetLines || updateFields.contains(source.getItem(1)) || updateFields.contains(source.getItem(17))) {
				Vector origins=new Vector();
				origins.add(new FilterCondition(source.getItem(43)));
				Vector origin=DatabaseSession.getInstance().queryByAgent(source,origins,recordKey);
				if (origin!=null && (Boolean)((Value)origin.get(0)).getValue()) {
					attachedDeliveryNotes=true;
				}
			}
		}
		// When both conditions hold, both `editManagedDocuments` and `editPostedDocuments` are
		// required. For example, a user with only the first sees the error and the update is
		// refused.
		if (attachedPayments && attachedDeliveryNotes) {
			if (RolePermissions.editManagedDocuments && RolePermissions.editPostedDocuments) {
				return Dialogs.confirmMessage(Messages.get("atencion")+".\n"+Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+Messages.get("deseasContinuar"))==0;
			} else {
				Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
				return false;
			}
		} else if (attachedPayments) {
			if (RolePermissions.editManagedDocuments) {
				return Dialogs.confirmMessage(Messages.get("atencion")+".\n"+Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+Messages.get("deseasContinuar"))==0;
			} else {
				Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
				return false;
			}
		} else if (attachedDeliveryNotes) {
			if (RolePermissions.editPostedDocuments) {
				return Dialogs.confirmMessage(Messages.get("atencion")+".\n"+Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+Messages.get("deseasContinuar"))==0;
			} else {
				Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
				return false;
			}
		} else {
			return true;
		}
	}
}

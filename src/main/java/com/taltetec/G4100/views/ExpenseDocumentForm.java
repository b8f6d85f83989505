/*
 * Builds the record form for expense invoices, adding toolbar buttons and menu items that act on
 * the current selection and laying out the header, tab and summary panels. Actions read
 * `selection` when `mode` is 1, which acts on its first key, and `selection2.getDisplayedLines()`
 * when `mode` is 3, which acts on every displayed key. All reads and writes go through the
 * `DatabaseSession` singleton, and lists refresh through `refresh()` once writes finish.
 * `buildElement` creates the shared panels on its first call, and `collectRowValues` and
 * `collectActions` then read `headerPanel`, `agentPanel`, `ivaPanel` and `taxKeyPanel` directly.
 * That means `buildElement` must have run before either of them. The overrides for delete, update,
 * duplicate and removal check or adjust linked records around those record operations.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.editor.LineEditor;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.sync.InvoiceImporter;
import com.taltetec.G4100.sync.SiiSender;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;

import java.io.File;
import java.util.Vector;

public class ExpenseDocumentForm extends ContextMenu {
	/**
	 * The first five panels are built once, on the first `buildElement` call, and are reused for
	 * the life of the form. `withholdingPanel` and `extraPanel` are replaced on every request for
	 * column 7 or column 5.
	 */
	BasePanel headerPanel, agentPanel, accountPanel, withholdingPanel, taxKeyPanel, ivaPanel, extraPanel;

	public ExpenseDocumentForm(AttachmentBaseTable table) {
		super(table);
		getPanelLayout().newRow();
		ImageButton docLinesButton = new ImageButton("lineas-doc.png", ThemeManager.largeSpacing);
		docLinesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.format("lineasDe1", new String[] { Messages.get("facturasDeGastos") }) }));
		// Opens the listing of the expense-invoice line table, through the line table's item 0.
		docLinesButton.addActionListener3(event -> openListing(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)));
		getPanelLayout().addChild(docLinesButton);
		getPanelLayout().newRow();
		// The processing button is added only when the table's level is at least 4.
		if (table.getLevel() >= 4) {
			ImageButton processButton = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
			processButton.addActionListener3(event -> {
				// In `mode` 1 only the first selected key is taken, and in `mode` 3 every
				// displayed line is taken. Any other mode leaves the vector empty, so the click
				// does nothing.
				Vector selected = new Vector();
				if (mode == 1) {
					selected.add(selection.elementAt(0));
				} else if (mode == 3) {
					selected.addAll(selection2.getDisplayedLines());
				}
				if (!selected.isEmpty()) {
					Vector filters = new Vector();
					// Counts the selected documents whose column 16 is false. The popup appears
					// only when that count equals the selection size, so a single selected
					// document with column 16 true hides it. For example, with 3 selected and one
					// of them true, the count is 2, 2 ≠ 3, and no menu is shown.
					filters.add(new FilterNode(new FilterCondition(table.getPrimaryField()), selected));
					filters.add(new FilterNode(new FilterCondition(table.getItem(16)), new BooleanValue(false)));
					if (DatabaseSession.getInstance().countFor(table, filters) == selected.size()) {
						PopupMenuPanel popup = new PopupMenuPanel();
						// Posting runs over the selected keys, and its callback refreshes the list
						// once it completes.
						popup.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), event1 -> InvoiceAccounting.postPurchaseEntries(selected, event2 -> refresh(), null)));
						popup.showAt(processButton, 10, 10);
					}
				}
			});
			processButton.setTooltip(Messages.get("gestionar"));
			getPanelLayout().addChild(processButton);
		}
		ImageButton traceButton = new ImageButton("trazabilidad.png", ThemeManager.largeSpacing);
		traceButton.addActionListener3(event -> {
			// Traceability is shown only for a single selection in `mode` 1. A click in `mode` 3
			// is ignored.
			if (mode == 1) {
				MenuActions.showTraceabilityFor((LongValue) selection.elementAt(0), table);
			}
		});
		traceButton.setTooltip(Messages.get("trazabilidad"));
		getPanelLayout().addChild(traceButton);
		// The pay button depends on the payment table's level, not on this table's level.
		if (PaymentTable.getInstance().getLevel() >= 4) {
			ImageButton payButton = new ImageButton("pagos.png", ThemeManager.largeSpacing);
			payButton.setTooltip(Messages.get("pagar"));
			payButton.addActionListener3(event -> {
				if (mode == 1) {
					MenuActions.showPaymentPanel(table, (LongValue) selection.elementAt(0));
				} else if (mode == 3 && selection2.getDisplayedLines().size() == 1) {
					MenuActions.showPaymentPanel(table, (LongValue) selection2.getDisplayedLines().elementAt(0));
				} else if (mode == 3 && selection2.getDisplayedLines().size() > 1) {
					// Payment options are asked once for the whole batch before any payment is
					// generated. The callback reports success and refreshes the list.
					CashBoxOperations.generatePurchasePayments(selection2.getDisplayedLines(), CashBoxOperations.askPaymentOptions(true), event1 -> {
						Dialogs.showInfo(Messages.get("completadoConExito"));
						refresh();
					});
				}
			});
			// Besides the click action, the pay button gets extra mouse handling from
			// `PaymentMenuListener`, which receives this form, the table and the button.
			payButton.addMouseListener2(new PaymentMenuListener(this, table, payButton));
			getPanelLayout().newRow();
			getPanelLayout().addChild(payButton);
		}
		SmallActionMenuItem siiProductionItem = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "SII Producción", event -> {
			Vector selected = new Vector();
			if (mode == 1) {
				selected.add(selection.elementAt(0));
			} else if (mode == 3) {
				selected = selection2.getDisplayedLines();
			}
			if (selected.size() > 0) {
				// The production item and the test item below differ only in the boolean passed
				// here: false for this item, true for the other.
				SiiSender.sendReceivedExpenses(selected, false);
			}
		});
		getPanelLayout().MainWindow.addChild(siiProductionItem);
		SmallActionMenuItem siiTestItem = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "SII Pruebas", event -> {
			Vector selected = new Vector();
			if (mode == 1) {
				selected.add(selection.elementAt(0));
			} else if (mode == 3) {
				selected = selection2.getDisplayedLines();
			}
			if (selected.size() > 0) {
				SiiSender.sendReceivedExpenses(selected, true);
			}
		});
		getPanelLayout().MainWindow.addChild(siiTestItem);
		if (table.getLevel() >= 4) {
			SmallActionMenuItem facturaEItem = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "FacturaE", event -> {
				Vector filters = new Vector();
				filters.add(".xml");
				// The file picker is limited to the ".xml" extension. The picked file is imported
				// against the controller's current header.
				File file = FileDialogs.pickFilteredFileAt("XML", filters, 1);
				LongValue invoice = InvoiceImporter.importDocument((ExpenseInvoiceTable) table, file, this.controller.getHeader());
				// A null result means no invoice was produced, and then no record is opened.
				if (invoice != null) {
					openRecord(invoice);
				}
			});
			getPanelLayout().headerPanel.addChild(facturaEItem);
		}
		SmallActionMenuItem updateVatItem = new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("actualizarIvas"), event -> {
			// `targets` stays null unless `mode` is 1, or `mode` is 3 with at least one displayed
			// line, so a click in any other state does nothing.
			Vector targets = null;
			if (mode == 1) {
				targets = new Vector();
				targets.add(selection.elementAt(0));
			} else if (mode == 3 && selection2.getDisplayedLines().size() > 0) {
				targets = selection2.getDisplayedLines();
			}
			if (targets != null && targets.size() > 0) {
				boolean single = targets.size() == 1;
				ProgressDialog progress = new ProgressDialog(Messages.get("actualizarIvas"), false, true);
				// The progress dialog is shown only for several documents, and its size is set to
				// the number of documents. A single document runs without it and ends with a
				// success message instead.
				if (!single) {
					progress.setProgress(targets.size());
					progress.showDialog();
				}
				// `targets` is assigned more than once, so it is not effectively final, and the
				// thread's lambda needs this final alias to capture it.
				final Vector targetsCopy = targets;
				// The recalculation runs on its own thread, one document at a time, so that its
				// many queries and updates stay off the calling thread.
				new Thread(() -> {
					// Recalculate the VAT and surcharge of every line from its expense concept
					for (LongValue documentId : (Vector<LongValue>) targetsCopy) {
						// The four columns come back in row positions 0 to 3: primary key, item 1,
						// item 7 and item 11. The loop below reads them by those positions, so
						// their order must stay the same.
						Vector queryColumns = new Vector();
						queryColumns.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getPrimaryField()));
						queryColumns.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1)));
						queryColumns.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7)));
						queryColumns.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(11)));
						Vector conditions = new Vector();
						// The lines are limited to those whose item 0 equals the current document
						// key.
						conditions.add(new FilterNode(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)), documentId));
						Vector rows = DatabaseSession.getInstance().queryOrderedFull(InvoiceExpenseLines.getInvoiceExpenseLines(), queryColumns, conditions, 0, null, null, false);
						Vector lookupConditions = new Vector();
						// The first lookup value is reached by following the document's item 2 and
						// then the creditor's item 1 to `PersonaTable` item 53. The second value
						// is the series' item 2, reached through the document's series field.
						FilterList criteria1 = new FilterList();
						criteria1.addCriterion((ListField) ExpenseInvoiceTable.getInstance().getItem(2), true);
						criteria1.addCriterion((ListField) CreditorsTable.getInstance().getItem(1), true);
						lookupConditions.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(53), criteria1));
						FilterList criteria2 = new FilterList();
						criteria2.addCriterion(ExpenseInvoiceTable.getInstance().getSeriesField(), true);
						lookupConditions.add(new FilterCondition(Series.getInstance().getItem(2), criteria2));
						Vector lookup = DatabaseSession.getInstance().queryByAgent(ExpenseInvoiceTable.getInstance(), lookupConditions, documentId);
						// `vatKey` is the first lookup value and the boolean is the second, in the
						// same order in which the two conditions were added.
						LongValue vatKey = ((ReferenceValue) lookup.elementAt(0)).getKey();
						boolean booleanValue = (Boolean) ((Value) lookup.elementAt(1)).getValue();
						if (rows.size() > 0) {
							for (Vector row : (Vector<Vector>) rows) {
								LongValue articleId = (LongValue) row.elementAt(1);
								DecimalValue currentVat = (DecimalValue) row.elementAt(2);
								DecimalValue currentSurcharge = (DecimalValue) row.elementAt(3);
								// Lines whose item 1 key is 0 or less are skipped and keep their
								// stored VAT and surcharge.
								if (articleId.getValue5() > 0L) {
									DecimalValue newSurcharge = new DecimalValue(0L, 0);
									DecimalValue newVat;
									// When the series flag is false, both VAT and surcharge become
									// zero. When it is true, `taxType` defaults to 1 unless
									// `vatKey` gives a value.
									if (booleanValue) {
										int taxType = 1;
										if (vatKey != null) {
											taxType = vatKey.getValue5().intValue();
										}
										// The concept's item 1 value becomes the VAT for most
										// types, but the surcharge for types 3, 6, 10 and 15. For
										// example, a concept holding 21.00 gives VAT 21.00 and
										// surcharge 0 under type 1, and VAT 0 and surcharge 21.00
										// under type 6.
										if (taxType != 3 && taxType != 6 && taxType != 10 && taxType != 15) {
											Vector columns = new Vector();
											columns.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(1)));
											newVat = (DecimalValue) DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), columns, articleId).elementAt(0);
										} else {
											newVat = new DecimalValue(0L, 2);
											Vector columns = new Vector();
											columns.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(1)));
											newSurcharge = (DecimalValue) DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), columns, articleId).elementAt(0);
										}
									} else {
										newVat = new DecimalValue(0L, 2);
									}
									// A line is written only when at least one value changed, and
									// only the changed columns are sent.
									if (newVat.equals(currentVat) && newSurcharge.equals(currentSurcharge)) {
										continue;
									}
									Vector columns = new Vector();
									Vector values = new Vector();
									if (!newVat.equals(currentVat)) {
										columns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7));
										values.add(newVat);
									}
									if (!newSurcharge.equals(currentSurcharge)) {
										columns.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(11));
										values.add(newSurcharge);
									}
									DatabaseSession.getInstance().updateLinks(InvoiceExpenseLines.getInvoiceExpenseLines(), (LongValue) row.elementAt(0), columns, values);
								}
							}
						}
						// The document's item 28 is set to `vatKey` on every pass, even when no
						// line was changed or the document has no lines.
						Vector keys = new Vector();
						keys.add(table.getItem(28));
						Vector values = new Vector();
						values.add(vatKey);
						DatabaseSession.getInstance().updateLinks(table, documentId, keys, values);
						// A single document skips the progress handling. Otherwise the cancel flag
						// is checked after each finished document, so a cancel stops before the
						// next document, never in the middle of one.
						if (single) {
							continue;
						}
						progress.reset();
						if (progress.isCancelled()) {
							break;
						}
					}
					// The refresh runs once, after all documents, whether the loop ran to the end
					// or was cancelled.
					refresh();
					if (single) {
						Dialogs.showInfo(Messages.get("completadoConExito"));
					} else {
						progress.close();
					}
				}).start();
			}
		});
		getPanelLayout().cellEditor.addChild(updateVatItem);
	}

	/**
	 * The first call builds the shared panels, whatever column it asked for. Later calls match the
	 * requested column by reference against `source` items and return the cached panel.
	 */
	@Override
	protected BasePanel buildElement(FilterCondition condition) {
		// The change listener on the header's first control is attached only once, because this
		// block runs only while `headerPanel` is null.
		if (headerPanel == null) {
			headerPanel = super.buildElement(new FilterCondition(source.getItem(2)));
			agentPanel = super.buildElement(new FilterCondition(source.getItem(6)));
			accountPanel = super.buildElement(new FilterCondition(source.getItem(4)));
			((BaseField) headerPanel.getControls().firstElement()).addChangeListener(new AgentSelectionHandler(this));
			ivaPanel = new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(28)));
			taxKeyPanel = new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(22)));
		}
		if (condition.column == source.getItem(2)) {
			return headerPanel;
		}
		if (condition.column == source.getItem(6)) {
			return agentPanel;
		}
		if (condition.column == source.getItem(28)) {
			return ivaPanel;
		}
		if (condition.column == source.getItem(22)) {
			return taxKeyPanel;
		}
		if (condition.column == source.getItem(4)) {
			return accountPanel;
		}
		if (condition.column == source.getItem(7)) {
			// Columns 7 and 5 get a new panel on each request, and it is stored in a field so that
			// `collectRowValues` can reach the withholding label.
			withholdingPanel = super.buildElement(condition);
			return withholdingPanel;
		}
		if (condition.column == source.getItem(5)) {
			extraPanel = super.buildElement(condition);
			return extraPanel;
		}
		return super.buildElement(condition);
	}

	/**
	 * Each group is a vector of rows, and each row is a vector of panels. Panels are always
	 * appended to the last row of the last group, and adding a new `Vector` starts a new row.
	 * `groups` must already hold a group with one row, or `lastElement` throws.
	 */
	@Override
	protected void collectRowValues(Vector groups, Vector extraGroups, Vector captions, Vector columns) {
		// The same creditor controller serves as the listener of the header's code search and as
		// the content of the blank panel that ends the first group.
		RecordFormController formController = new RecordFormController(CreditorsTable.getInstance(), Messages.get("acreedor"));
		if (!source.getItem(1).isHidden()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(1))));
		}
		((CodeSearchPanel) headerPanel.getControls().firstElement()).setListener(formController);
		((Vector) ((Vector) groups.lastElement()).lastElement()).add(headerPanel);
		if (!source.getItem(3).isHidden()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(3))));
		}
		if (!source.getItem(5).isHidden()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(5))));
		}
		((Vector) groups.lastElement()).add(new Vector());
		((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(4))));
		// Columns 34, 27 and 35 need both a visible column and their `ValueCache` flag to be true.
		if (!source.getItem(34).isHidden() && (Boolean) ValueCache.getByName("campo_clase_en_compras_ventas").getValue()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(34))));
		}
		if (!source.getItem(27).isHidden() && (Boolean) ValueCache.getByName("campo_tercero_en_gastos").getValue()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(27))));
		}
		if ((Boolean) ValueCache.getByName("campo_contrato_en_gastos").getValue() && !source.getItem(35).isHidden()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(35))));
		}
		// The panel returned by `createPanel` is not used. The code reads `withholdingPanel` right
		// after, so that field must hold the panel for column 7 by this point, and its label is
		// renamed.
		if (!source.getItem(7).isHidden() && (Boolean) ValueCache.getByName("usar_retenciones_g").getValue()) {
			createPanel(new FilterCondition(source.getItem(7)));
			((HelpLabel) withholdingPanel.getLabels().firstElement()).setText3("% " + Messages.get("retencion").toLowerCase());
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(withholdingPanel);
		}
		if (!source.getItem(23).isHidden()) {
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(23))));
		}
		((Vector) groups.lastElement()).add(new Vector());
		((Vector) ((Vector) groups.lastElement()).lastElement()).add(new BlankPanel(formController));
		// Column 20 gets a group of its own, with one row holding its panel and then an empty
		// trailing row.
		if (!source.getItem(20).isHidden()) {
			groups.add(new Vector());
			((Vector) groups.lastElement()).add(new Vector());
			((Vector) ((Vector) groups.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(20))));
			((Vector) groups.lastElement()).add(new Vector());
		}
		// The control tab is always added, and it always contains `agentPanel`, whichever optional
		// columns are hidden.
		captions.add(Messages.get("control"));
		columns.add(new Vector());
		((Vector) columns.lastElement()).add(new Vector());
		if (!source.getItem(30).isHidden()) {
			((Vector) ((Vector) columns.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(30))));
		}
		if (!source.getItem(32).isHidden()) {
			((Vector) ((Vector) columns.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(32))));
		}
		if (!source.getItem(33).isHidden()) {
			((Vector) ((Vector) columns.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(33))));
		}
		((Vector) ((Vector) columns.lastElement()).lastElement()).add(agentPanel);
		if (!source.getItem(24).isHidden()) {
			((Vector) ((Vector) columns.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(24))));
		}
		if (!source.getItem(19).isHidden()) {
			((Vector) ((Vector) columns.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(19))));
		}
		if (!source.getItem(8).isHidden()) {
			captions.add(Messages.get("notas"));
			columns.add(new Vector());
			((Vector) columns.lastElement()).add(new Vector());
			((Vector) ((Vector) columns.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(8))));
		}
		// Each visible summary column gets its own group, holding a combo box whose component is
		// not editable.
		if (!source.getItem(9).isHidden()) {
			extraGroups.add(new Vector());
			((Vector) extraGroups.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(9))));
			((BaseField) ((BasePanel) ((Vector) extraGroups.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEditable(false);
		}
		if (!source.getItem(10).isHidden()) {
			extraGroups.add(new Vector());
			((Vector) extraGroups.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(10))));
			((BaseField) ((BasePanel) ((Vector) extraGroups.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEditable(false);
		}
		// Column 11 is gated by the same `usar_retenciones_g` flag as the withholding percentage
		// on column 7.
		if (!source.getItem(11).isHidden() && (Boolean) ValueCache.getByName("usar_retenciones_g").getValue()) {
			extraGroups.add(new Vector());
			((Vector) extraGroups.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(11))));
			((BaseField) ((BasePanel) ((Vector) extraGroups.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEditable(false);
		}
		if (!source.getItem(12).isHidden()) {
			extraGroups.add(new Vector());
			((Vector) extraGroups.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(12))));
			((BaseField) ((BasePanel) ((Vector) extraGroups.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEditable(false);
		}
		// This last group is added even when column 14 is hidden and then stays empty. When column
		// 14 is visible, its label is replaced and its control is disabled.
		extraGroups.add(new Vector());
		if (!source.getItem(14).isHidden()) {
			((Vector) extraGroups.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(14))));
			((HelpLabel) ((BasePanel) ((Vector) extraGroups.lastElement()).lastElement()).getLabels().firstElement()).setText3(Messages.get("pagado"));
			((BaseField) ((BasePanel) ((Vector) extraGroups.lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
		}
	}

	/**
	 * `titles` and `panels` are parallel vectors, one entry per tab. The lines tab is inserted at
	 * index 0, so `lineEditor.selectedIndex` 0 points at it. The IVA and tax-key tabs are then
	 * appended after whatever tabs were already there.
	 */
	@Override
	protected boolean collectActions(Vector titles, Vector panels) {
		if (InvoiceExpenseLines.getInvoiceExpenseLines().getLevel() > 1) {
			titles.insertElementAt(Messages.get("lineas"), 0);
			panels.insertElementAt(new Vector(), 0);
			((Vector) panels.firstElement()).add(new Vector());
			LineEditor lineEditor = new LineEditor(this);
			lineEditor.selectedIndex = 0;
			((Vector) ((Vector) panels.firstElement()).lastElement()).add(new InfoPanel("", lineEditor));
			addChangeListener(lineEditor);
		}
		titles.add(Messages.get("IVA"));
		panels.add(new Vector());
		((Vector) panels.lastElement()).add(new Vector());
		((Vector) ((Vector) panels.lastElement()).lastElement()).add(ivaPanel);
		if (ExpenseInvoiceBreakdownDef.getInstance().getLevel() > 1) {
			// The breakdown editor refreshes the form through its callback.
			ListEditor listEditor = new ListEditor(this, ExpenseInvoiceBreakdownDef.getInstance(), ExpenseInvoiceBreakdownDef.getInstance().getItem(0), event -> refresh());
			// selectedIndex points at the IVA tab, which was the last title added.
			listEditor.selectedIndex = titles.size() - 1;
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new InfoPanel("", listEditor));
			addChangeListener(listEditor);
		}
		// The tax-key tab holds a new panel for column 21, the cached `taxKeyPanel` for column 22
		// and a panel for column 37.
		titles.add(Messages.get("clavesFiscales"));
		panels.add(new Vector());
		((Vector) panels.lastElement()).add(new Vector());
		((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(21))));
		((Vector) ((Vector) panels.lastElement()).lastElement()).add(taxKeyPanel);
		((Vector) ((Vector) panels.lastElement()).lastElement()).add(createPanel(new FilterCondition(source.getItem(37))));
		// The parent's result is returned unchanged after the tabs are added.
		return super.collectActions(titles, panels);
	}

	/**
	 * Leaves both vectors unchanged, so this form adds no link tabs.
	 */
	@Override
	protected void collectLinks(Vector titles, Vector panels) {
	}

	@Override
	protected boolean confirmDelete(Vector items) {
		// The linked-document check runs only after the parent has confirmed the delete. A refusal
		// from the parent returns false at once.
		if (super.confirmDelete(items)) {
			Section trace = ExpenseInvoicePaymentTrace.getInstance();
			StringBuilder builder = new StringBuilder();
			Vector filters = new Vector();
			// Payment-trace rows are counted when their item 0 is among the keys being deleted and
			// they also meet a condition comparing, against zero, the key reached through trace
			// item 1.
			filters.add(new FilterNode(new FilterCondition(trace.getItem(0)), items));
			FilterList criteria = new FilterList((ListField) trace.getItem(1), true);
			filters.add(new FilterNode(new FilterCondition(criteria.getTableAt(0).getKeyField(), criteria), new LongValue(0L), 1));
			if (DatabaseSession.getInstance().countFor(trace, filters) > 0) {
				builder.append(" - ").append(((ListField) trace.getItem(1)).getSource().getTableName()).append("\n");
			}
			// At most one line, the name of the table behind trace item 1, goes into the message.
			// The delete then needs the user's answer 0 to go ahead.
			if (builder.length() > 0) {
				return Dialogs.confirmMessage(Messages.get("documentosAsociados") + "\n" + builder.toString()) == 0;
			}
			return true;
		}
		return false;
	}

	@Override
	public void duplicate(boolean z, Field field) {
		// The agent is decided only after the parent has duplicated the record. It is written to
		// item 6 of the first selected key.
		super.duplicate(z, field);
		LongValue agent = null;
		// With `usar_agente_documento_anterior_cv` true, `agent` stays null, nothing is written,
		// and item 6 keeps what the parent's duplicate left.
		if (!(Boolean) ValueCache.getByName("usar_agente_documento_anterior_cv").getValue()) {
			int found = 0;
			if ((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()) {
				Vector filters = new Vector();
				filters.add(new FilterCondition(CreditorsTable.getInstance().getItem(2), new FilterList((ListField) source.getItem(2), true)));
				Vector agentRows = DatabaseSession.getInstance().queryByAgent(source, filters, (LongValue) selection.elementAt(0));
				// The creditor's agent is used only when the lookup returned rows and the key is
				// positive. Otherwise `found` stays 0 and the active agent or a zero key is used
				// instead.
				if (agentRows != null && (Long) ((Value) agentRows.elementAt(0)).getValue() > 0L) {
					agent = ((ReferenceValue) agentRows.elementAt(0)).getKey();
					found = 1;
				}
			}
			if (found == 0) {
				if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
					agent = Aplicacion.connectionState.getActiveAgent();
				} else {
					agent = new LongValue(0L);
				}
			}
		}
		if (agent != null) {
			Vector keys = new Vector();
			keys.add(source.getItem(6));
			Vector values = new Vector();
			values.add(agent);
			DatabaseSession.getInstance().updateLinks(source, (LongValue) selection.elementAt(0), keys, values);
			// The form refreshes only after the agent has been written.
			refresh();
		}
	}

	@Override
	protected boolean checkBeforeUpdate(LongValue document, Vector fields, Vector values) {
		Vector filters = new Vector();
		filters.add(new FilterCondition(source.getItem(16)));
		// Reads column 16 of the document before any change is saved. A null result lets the
		// update through.
		Vector rows = DatabaseSession.getInstance().queryByAgent(source, filters, document);
		if (rows != null && (Boolean) ((Value) rows.get(0)).getValue()) {
			// When column 16 is true, users with `permission60` may confirm and go ahead, answer 0
			// meaning yes. Everyone else gets an error and the update is refused.
			if (RolePermissions.permission60) {
				return Dialogs.confirmMessage(Messages.get("atencion") + ".\n" + Messages.get("esteDocumentoYaHaSidoGestionado") + ".\n" + Messages.get("deseasContinuar")) == 0;
			}
			Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
			return false;
		}
		return true;
	}

	@Override
	protected void onItemsRemoved(Vector items) {
		Vector filters = new Vector();
		// Finds the `Call` rows whose item 13 references any removed document, then sets item 13
		// of each to 0.
		filters.add(new FilterNode(new FilterCondition(Call.getInstance().getItem(13)), items));
		Vector found = DatabaseSession.getInstance().queryUnsorted(Call.getInstance(), filters);
		if (!found.isEmpty()) {
			Vector columns = new Vector();
			columns.add(Call.getInstance().getItem(13));
			Vector values = new Vector();
			values.add(new LongValue(0L));
			// The rows are updated in the partitions that `DatabaseSession.partitionList` returns
			// for a size of 1000, not in one call.
			for (Vector group : (Vector<Vector>) DatabaseSession.partitionList(found, 1000)) {
				DatabaseSession.getInstance().updateEach(Call.getInstance(), group, columns, values);
			}
		}
	}

}

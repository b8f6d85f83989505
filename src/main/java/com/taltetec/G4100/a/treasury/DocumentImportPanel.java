/*
 * Shows the rows of the email table, narrowed by the filter panel and by a three-way option on the
 * imported flag (field 8). Each refresh reloads the table and rebuilds the toolbar. Buttons appear
 * only while the not-imported option is selected. One button fetches mail and stores each
 * supplier's unseen catalog entries through storeNewDocuments. The other imports the messages on
 * the current page in a background thread, dispatching on field 0 and flagging each message that
 * yields a result. Both worker threads call refresh when they finish. setVisible and setEnabled
 * share two flags that updateControls turns into the editability of the filter and the visibility
 * of the options.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.catalog.ApiclientesSource;
import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.catalog.LiderpapelFeedImporter;
import com.taltetec.G4100.catalog.RemoteImporter;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.sync.DocumentExchange;
import com.taltetec.G4100.sync.Selection;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Ventana de importación de documentos. Muestra varias opciones para obtener mails o mensajes nuevos,
 * procesar los ya recibidos y mostrar los documentos ya procesados para trabajar con ellos.
 */
public class DocumentImportPanel extends ActionWindow {
	/**
	 * Emptied and refilled on every refresh, so it holds buttons only for the option currently
	 * selected.
	 */
	ChartToolBar2 actionBar;
	WatermarkedPanel mainPanel, optionsPanel;
	FilterPanel itemList;
	/**
	 * Kept in one ButtonGroup, so exactly one is selected at a time. The selection decides the
	 * field 8 filter and whether the toolbar gets any buttons.
	 */
	RadioButtonField noImportedOption, importedOption, allOption;
	SortableTable table;

	/**
	 * Constructor.
	 */
	public DocumentImportPanel() {
		super(11);
		table=new SortableTable(EmailTable.getInstance(), true, (t,o)->{}, false);
		actionBar=new ChartToolBar2(this);
		itemList=new FilterPanel(EmailTable.getInstance());
		noImportedOption=new RadioButtonField(Messages.get("noImportados"));
		importedOption=new RadioButtonField(Messages.get("importados"));
		allOption=new RadioButtonField(Messages.get("todos"));
		ButtonGroup buttonGroup=new ButtonGroup();
		buttonGroup.add(noImportedOption.getRadioButton());
		buttonGroup.add(importedOption.getRadioButton());
		buttonGroup.add(allOption.getRadioButton());
		// Not-imported is the default, so the first refresh lists pending messages and shows both
		// buttons.
		noImportedOption.setSelected2(true);
		optionsPanel=new WatermarkedPanel();
		optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		optionsPanel.addChild(noImportedOption);
		optionsPanel.addChild(importedOption);
		optionsPanel.addChild(allOption);
		WatermarkedPanel topPanel=new WatermarkedPanel();
		topPanel.setLayout2(new BorderLayout());
		topPanel.addChild(actionBar, BorderLayout.NORTH);
		topPanel.addChild(itemList.getFilterView(), BorderLayout.CENTER);
		topPanel.addChild(optionsPanel, BorderLayout.SOUTH);
		mainPanel=new WatermarkedPanel();
		mainPanel.setLayout2(new BorderLayout());
		mainPanel.addChild(topPanel, BorderLayout.NORTH);
		mainPanel.addChild(table.grid, BorderLayout.CENTER);
		table.reset();
		bindF5();
	}

	/**
	 * Actualiza la lista y los botones de la ventana.
	 */
	@Override
	public void refresh() {
		Vector<FilterCondition> filterList=new Vector<FilterCondition>();
		filterList.add(new FilterCondition(EmailTable.getInstance().getKeyField()));
		filterList.add(new FilterCondition(EmailTable.getInstance().getField(5)));
		filterList.add(new FilterCondition(EmailTable.getInstance().getField(0)));
		// The option adds a field 8 condition on top of the panel's filter: false for not
		// imported, true for imported. The all option adds nothing, so flagged and unflagged rows
		// both load.
		Vector<FilterNode> currentFilters=itemList.getCurrentFilter();
		if (noImportedOption.isSelected2()) {
			currentFilters.add(new FilterNode(new FilterCondition(EmailTable.getInstance().getField(8)), new BooleanValue(false)));
		} else if (importedOption.isSelected2()) {
			currentFilters.add(new FilterNode(new FilterCondition(EmailTable.getInstance().getField(8)), new BooleanValue(true)));
		}
		table.loadRecords(currentFilters);
		// Buttons are rebuilt after every load. In the imported and all views the toolbar stays
		// empty.
		actionBar.clearButtons();
		if (noImportedOption.isSelected2()) {
			ImageButton ibDownloadFiles=new ImageButton("comodin.png", ThemeManager.largeSpacing);
			ibDownloadFiles.setTooltip(Messages.format("descargar1", new String[] {Messages.format("1API", new String[] {Messages.get("ficheros")})}));
			ibDownloadFiles.addActionListener3((e)->{
				ProgressDialog progress=new ProgressDialog(Messages.get("importando"), true, false);
				progress.showDialog();
				// The download runs on its own thread after the dialog is shown.
				new Thread(()-> {
					EmailComposer.fetchAndStoreMail(DatabaseSession.getInstance(), new FileStorage(), null, null, null);
					// An empty filter list returns every supplier key, and the progress total is
					// set to that count.
					Vector<LongValue> keys=DatabaseSession.getInstance().queryUnsorted(ProveedorTable.getInstance(), new Vector<FilterNode>());
					progress.setProgress(keys.size());
					for (LongValue key: keys) {
						CatalogHandler catalogHandler=CatalogHandler.createHandler(DatabaseSession.getInstance(), key);
						storeNewDocuments(catalogHandler, key, progress);
						progress.advance(0);
						progress.reset();
					}
					progress.close();
					// Reloading afterwards makes the newly stored messages appear in the
					// not-imported list.
					refresh();
				}).start();
			});
			actionBar.addButton(ibDownloadFiles);
			actionBar.addSeparator();
			ImageButton ibImportFiles=new ImageButton("tramitar.png", ThemeManager.largeSpacing);
			ibImportFiles.setTooltip(Messages.get("importar"));
			ibImportFiles.addActionListener3((ec)->{
				// Only the keys of the table's visible page are imported. An empty page does
				// nothing and opens no dialog.
				Vector pageKeys=table.getPageKeys();
				if (pageKeys.size()>0) {
					ProgressDialog progress=new ProgressDialog(Messages.get("importando"), false, true);
					progress.setProgress(pageKeys.size());
					progress.showDialog();
					new Thread(()-> {
						// The order of these fields fixes the row indices used below: 0 key, 1
						// field 6, 2 field 0, 3 field 2, 4 field 7. importSeries relies on the
						// same layout.
						Vector<FilterCondition> fields=new Vector<FilterCondition>();
						fields.add(new FilterCondition(EmailTable.getInstance().getKeyField()));
						fields.add(new FilterCondition(EmailTable.getInstance().getField(6)));
						fields.add(new FilterCondition(EmailTable.getInstance().getField(0)));
						fields.add(new FilterCondition(EmailTable.getInstance().getField(2)));
						fields.add(new FilterCondition(EmailTable.getInstance().getField(7)));
						Vector<FilterNode> filters=new Vector<FilterNode>();
						filters.add(new FilterNode(new FilterCondition(EmailTable.getInstance().getKeyField()), pageKeys));
						// Rows come back sorted ascending by field 3, so messages are imported in
						// that order rather than in page order.
						Vector<Vector> emailValues=DatabaseSession.getInstance().querySorted(EmailTable.getInstance(), fields, filters, 0, new FilterCondition(EmailTable.getInstance().getField(3)), 
								SortOrder.ASCENDING, false);
						// Each counter counts files, while the vectors collect the keys those
						// files produced. For example, two listing files creating 3 articles give
						// importedListings 2 and createdArticles size 3.
						int importedListings=0, importedPriceChanges=0;
						Vector createdArticles=new Vector(), createdDocuments=new Vector(), createdInvoices=new Vector(),
								priceChanges=new Vector();
						// One map is shared by every importer call in this run.
						HashMap resources=new HashMap();
						for (Vector emailRecord: emailValues) {
							// Dispatches on field 0. Values other than 1, 4, 5 and 6 are skipped
							// and never flagged, so they stay in the not-imported list.
							switch(((Long)((Value)emailRecord.elementAt(2)).getValue()).intValue()) {
							case 1:
								importSeries(emailRecord, createdDocuments, createdInvoices, resources);
								break;
							case 4:
								// Only messages whose field 7 starts with "DeliveryOrders" are
								// handled. The text in field 6 goes to the importer along with the
								// field 2 key.
								if (((Value)emailRecord.elementAt(4)).asText().startsWith("DeliveryOrders")) {
									Vector deliveryNotes=LiderpapelFeedImporter.importOrdersCsv(((Value)emailRecord.elementAt(1)).asText(), null, (LongValue)emailRecord.elementAt(3), true, resources);
									// The message is flagged only when at least one delivery note
									// comes back. A null or empty result leaves it pending so a
									// later import retries it.
									if (deliveryNotes!=null && deliveryNotes.size()>0) {
										createdDocuments.addAll(deliveryNotes);
										Vector fieldList=new Vector();
										fieldList.add(EmailTable.getInstance().getField(8));
										Vector values=new Vector();
										values.add(new BooleanValue(true));
										DatabaseSession.getInstance().updateRecord(EmailTable.getInstance(), (LongValue)emailRecord.elementAt(0), fieldList, values);
									}
								}
								break;
							case 5:
								{
									// Only the first non-null part of the result is counted, in
									// the order rows, first, second, alerts. A result carrying
									// both rows and first adds only the rows. The message is
									// flagged whenever done is true, even if every part is null.
									Selection result=DocumentExchange.importFile(((Value)emailRecord.elementAt(1)).asText(), true);
									if (result.done) {
										if (result.rows!=null) {
											importedListings++;
											createdArticles.addAll(result.rows);
										} else if (result.first!=null) {
											createdDocuments.add(result.first);
										} else if (result.second!=null) {
											createdInvoices.add(result.second);
										} else if (result.alerts!=null) {
											importedPriceChanges++;
											priceChanges.addAll(result.alerts);
										}
										Vector fieldList=new Vector();
										fieldList.add(EmailTable.getInstance().getField(8));
										Vector values=new Vector();
										values.add(new BooleanValue(true));
										DatabaseSession.getInstance().updateRecord(EmailTable.getInstance(), (LongValue)emailRecord.elementAt(0), fieldList, values);
									}
									break;
								}
							case 6:
								// A field 7 prefix of "A" yields a purchase note key and "F" an
								// invoice key. Any other prefix is skipped without flagging.
								if (((Value)emailRecord.elementAt(4)).asText().startsWith("A")) {
									LongValue documentKey=RemoteImporter.importPurchaseNote(((Value)emailRecord.elementAt(1)).asText(), (LongValue)emailRecord.elementAt(3), true, resources);
									if (documentKey!=null) {
										createdDocuments.add(documentKey);
										Vector fieldList=new Vector();
										fieldList.add(EmailTable.getInstance().getField(8));
										Vector values=new Vector();
										values.add(new BooleanValue(true));
										DatabaseSession.getInstance().updateRecord(EmailTable.getInstance(), (LongValue)emailRecord.elementAt(0), fieldList, values);
									}
								} else if (((Value)emailRecord.elementAt(4)).asText().startsWith("F")) {
									LongValue invoiceKey=RemoteImporter.importPurchaseInvoice(((Value)emailRecord.elementAt(1)).asText(), (LongValue)emailRecord.elementAt(3), true, resources);
									if (invoiceKey!=null) {
										createdInvoices.add(invoiceKey);
										Vector fieldList=new Vector();
										fieldList.add(EmailTable.getInstance().getField(8));
										Vector values=new Vector();
										values.add(new BooleanValue(true));
										DatabaseSession.getInstance().updateRecord(EmailTable.getInstance(), (LongValue)emailRecord.elementAt(0), fieldList, values);
									}
								}
								break;
							default:
								break;
							}
							// Cancellation is checked only after a record is fully handled. This
							// break sits outside the switch, so it leaves the loop and still shows
							// the summary for what was done.
							progress.reset();
							if (progress.isCancelled()) {
								break;
							}
						}
						// A line is added only for a kind that has results. For example, 3
						// articles from 2 files read " - articulos: 3 (2 ficheros)".
						String message=Messages.get("resultado")+"\n";
						if (createdArticles.size()>0 || importedListings>0) {
							message+=" - "+Messages.get("articulos")+": "+createdArticles.size()+" ("+importedListings+" "+Messages.get("ficheros")+")"+"\n";
						}
						if (createdDocuments.size()>0) {
							message+=" - "+Messages.get("entradas")+": "+createdDocuments.size()+"\n";
						}
						if (createdInvoices.size()>0) {
							message+=" - "+Messages.get("facturas")+": "+createdInvoices.size()+"\n";
						}
						if (priceChanges.size()>0 || importedPriceChanges>0) {
							message+=" - "+Messages.get("cambiosDePrecios")+": "+priceChanges.size()+" ("+importedPriceChanges+" "+Messages.get("ficheros")+")"+"\n";
						}
						message+=Messages.get("deseasAbrirLosDocumentosGenerados");
						// The progress dialog is closed before the confirmation is asked.
						progress.close();
						// Only a return of 0 opens listings of the created records.
						if (Dialogs.confirmMessage(message)==0) {
							if (createdArticles.size()>0 || priceChanges.size()>0) {
								// Price-change entries are appended to the article keys, so both
								// appear in one Articles listing.
								createdArticles.addAll(priceChanges);
								Vector<FilterNode> filters2=new Vector<FilterNode>();
								filters2.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), createdArticles));
								MenuActions.showListing((Section)Articles.getInstance(), filters2);
							}
							if (createdDocuments.size()>0) {
								Vector<FilterNode> filters2=new Vector<FilterNode>();
								filters2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getKeyField()), createdDocuments));
								// Keys from cases 1, 4, 5 and 6 all end up in this one
								// DeliveryNotes listing.
								MenuActions.showListing((Section)DeliveryNotes.getInstance(), filters2);
							}
							if (createdInvoices.size()>0) {
								Vector<FilterNode> filters2=new Vector<FilterNode>();
								filters2.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()), createdInvoices));
								MenuActions.showListing((Section)PurchaseInvoice.getInstance(), filters2);
							}
						}
						// Reloading removes the flagged messages from the not-imported view and
						// rebuilds the buttons.
						refresh();
					}).start();
				}
			});
			actionBar.addButton(ibImportFiles);
		}
		// Repaints the main panel so the rebuilt toolbar shows.
		getPanel().getPanel().updateUI();
	}

	/**
	 * Read-only state, mode and source have no effect on this window.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {}

	@Override
	public void setMode(int mode) {}

	@Override
	public void setSource(ComponentPanel source) {}
	
	/**
	 * locked holds the last setVisible argument and listEnabled the last setEnabled argument. The
	 * initial values leave the filter editable and the options shown.
	 */
	private boolean locked=false, listEnabled=true;

	/**
	 * Oculta o muestra los controles de la ventana.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.locked=visible;
		updateControls();
	}

	/**
	 * Habilita o deshabilita parte de los controles de la ventana.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.listEnabled=enabled;
		updateControls();
	}
	
	/**
	 * Actualiza los controles de la ventana según lo indicado por las funciones setVisible y setEnabled.
	 */
	private void updateControls() {
		// The filter is editable only when not locked and enabled. The options panel is hidden
		// whenever locked, whatever listEnabled is.
		itemList.getFilterView().setEditable(!locked && listEnabled);
		optionsPanel.setVisible2(!locked);
	}

	@Override
	public WatermarkedPanel getPanel() {
		return mainPanel;
	}

	/**
	 * Stores the documents the supplier's catalog lists and the messages table holds not yet (field 7
	 * read for the supplier in field 2), as the download button does, and returns them. The progress
	 * dialog may be null (the server console's supplier sync has none).
	 */
	public static Vector<DocumentRecord> storeNewDocuments(CatalogHandler catalogHandler, LongValue key, ProgressDialog progress) {
		// The method returns this empty vector when the catalog lists no entries.
		Vector<DocumentRecord> data=new Vector<DocumentRecord>();
		Vector<String> entries=catalogHandler.listEntries();
		// A null or empty entry list skips both the database reads and the catalog fetch.
		if (entries!=null && !entries.isEmpty()) {
			Vector<FilterCondition> fields2=new Vector<FilterCondition>();
			fields2.add(new FilterCondition(EmailTable.getInstance().getField(7)));
			Vector<FilterNode> filters2=new Vector<FilterNode>();
			filters2.add(new FilterNode(new FilterCondition(EmailTable.getInstance().getField(2)), key));
			// Field 7 of every message whose field 2 equals the supplier key forms the set of
			// entries already stored.
			Vector<Vector> records=DatabaseSession.getInstance().queryBasic(EmailTable.getInstance(), fields2, filters2);
			HashSet<String> keys2=new HashSet<String>();
			for (Vector record: records) {
				keys2.add(((Value)record.firstElement()).asText());
			}
			// Solo se descargan las entradas que aún no están registradas
			HashSet<String> unimportedKeys=new HashSet<String>();
			// For example, catalog entries {a, b, c} with {b} already stored leave {a, c} to
			// fetch.
			for (String entry: entries) {
				if (!keys2.contains(entry)) {
					unimportedKeys.add(entry);
				}
			}
			data=catalogHandler.listByKeys(unimportedKeys);
			if (data.size()>0) {
				// Progress calls are guarded, so a null dialog is allowed.
				if (progress!=null) progress.advance(data.size());
				// The order must match the values added below: field 0 id, 2 parentId, 3 date, 5
				// description, 6 attachment text, 7 number, 9 series. Field 7 is the field the
				// duplicate check reads.
				Vector fieldList=new Vector();
				fieldList.add(EmailTable.getInstance().getField(0));
				fieldList.add(EmailTable.getInstance().getField(2));
				fieldList.add(EmailTable.getInstance().getField(3));
				fieldList.add(EmailTable.getInstance().getField(5));
				fieldList.add(EmailTable.getInstance().getField(6));
				fieldList.add(EmailTable.getInstance().getField(7));
				fieldList.add(EmailTable.getInstance().getField(9));
				for (DocumentRecord report: data) {
					Vector values=new Vector();
					values.add(report.id);
					values.add(report.parentId);
					values.add(report.date);
					values.add(report.description);
					// The attachment is stored as text in field 6, which the import button later
					// passes to the importers.
					values.add(new TextValue(FileDialogs.readTextDefault(report.attachment)));
					values.add(report.number);
					values.add(report.series);
					DatabaseSession.getInstance().firstRecord(EmailTable.getInstance(), fieldList, values, false);
					if (progress!=null) progress.resetSubProgress();
				}
			}
		}
		// The result holds every record fetched for the unseen entries, each passed once to
		// firstRecord.
		return data;
	}

	/**
	 * Imports a stored supplier documents service message (row layout of the import button's query: 0
	 * key, 1 field 6, 3 field 2, 4 field 7) with the importer its field 7 prefix names, adds the key made
	 * to createdDocuments ("A") or createdInvoices ("F") and flags the message imported (field 8).
	 */
	public static void importSeries(Vector emailRecord, Vector createdDocuments, Vector createdInvoices, HashMap resources) {
	// Called for messages whose field 0 is 1. Prefixes other than "A" and "F" change nothing and
	// leave the message unflagged.
	if (((Value)emailRecord.elementAt(4)).asText().startsWith("A")) {
		LongValue documentKey=ApiclientesSource.importSeriesOne(((Value)emailRecord.elementAt(1)).asText(), (LongValue)emailRecord.elementAt(3), true, resources);
		// The message is flagged, and the key collected, only when the importer returns a key. A
		// null keeps the message pending.
		if (documentKey!=null) {
			createdDocuments.add(documentKey);
			Vector fieldList=new Vector();
			fieldList.add(EmailTable.getInstance().getField(8));
			Vector values=new Vector();
			values.add(new BooleanValue(true));
			DatabaseSession.getInstance().updateRecord(EmailTable.getInstance(), (LongValue)emailRecord.elementAt(0), fieldList, values);
		}
	} else if (((Value)emailRecord.elementAt(4)).asText().startsWith("F")) {
		LongValue invoiceKey=ApiclientesSource.importSeriesTwo(((Value)emailRecord.elementAt(1)).asText(), (LongValue)emailRecord.elementAt(3), true, resources);
		if (invoiceKey!=null) {
			createdInvoices.add(invoiceKey);
			Vector fieldList=new Vector();
			fieldList.add(EmailTable.getInstance().getField(8));
			Vector values=new Vector();
			values.add(new BooleanValue(true));
			DatabaseSession.getInstance().updateRecord(EmailTable.getInstance(), (LongValue)emailRecord.elementAt(0), fieldList, values);
		}
	}
	}
}

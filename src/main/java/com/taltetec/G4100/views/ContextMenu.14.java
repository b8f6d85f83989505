package com.taltetec.G4100.views;

import com.taltetec.G4100.app.DeviceUtils;
import com.taltetec.G4100.app.FileDialogs;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.FileStorage;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.filters.FilterPanel;
import com.taltetec.G4100.app.filters.SelectionPanel;
import com.taltetec.G4100.app.filters.SequencePanel;
import com.taltetec.G4100.app.grid.SortableTable;
import com.taltetec.G4100.app.search.RecordSearchDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.element.ElementSpec;
import com.taltetec.G4100.core.element.PrintDocument;
import com.taltetec.G4100.core.element.PrintLayout;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AlbaranView;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.ClassTable;
import com.taltetec.G4100.core.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.core.tables.DocumentEntity;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.InvoiceTypes;
import com.taltetec.G4100.core.tables.Languages;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.tables.UnionDocumentos;
import com.taltetec.G4100.core.util.FileEntry;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.ButtonGroup;

/**
 * Holds the selection and filter state of a list panel and builds the print dialog for its
 * records. The first element of selection is always taken as the current record.
 */
public class ContextMenu implements DataSource, CloseGuard {
	/**
	 * The entity of the records
	 */
	AttachmentBaseTable source;

	/**
	 * The panel the data source belongs to
	 */
	TabbedListPanel panel;

	/**
	 * The selected records, the first one is the current record
	 */
	Vector selection;

	/**
	 * The panel with the filter items
	 */
	FilterPanel table;

	/**
	 * The table with the records of the page
	 */
	public SortableTable selection2;

	SelectionPanel controller=null;

	Vector activeFilters=new Vector<>();

	/**
	 * 1 when a single record is shown, 3 when a page of records is shown
	 */
	public int mode=0;

	SequencePanel extraSequence;

	LongValue current;

	/**
	 * The print formats available for the entity
	 */
	Vector columns;

	/**
	 * Counts the print jobs running to show the busy state
	 */
	Semaphore jobSlots=new Semaphore(100);
	
	/**
	 * Prints the current record or the records on the page
	 */
	public void print() {
		// Printing only proceeds for a single record (mode 1), or for a page (mode 3) when the
		// table's mode is 0. In any other state the method returns without showing anything.
		if ((mode==1)||(mode==3&&selection2.getMode()==0)) {
			//Get the default format for the entity
			LongValue value=(LongValue)ValueCache.getValueOf(ValueCache.getGridFor(source));
			//Get the records to print
			Vector<LongValue> records=new Vector<LongValue>();
			if (mode==1) {
				records.add((LongValue)selection.elementAt(0));
			} else {
				records.addAll(selection2.getPageKeys());
			}
			//For invoices, check the formats assigned through the related entities
			if (source instanceof InvoiceListView) {
				Vector<FilterCondition> filters=new Vector<FilterCondition>();
				FilterList filter;
				filter=new FilterList();
				filter.addCriterion(((InvoiceListView)source).getStatusField(),Boolean.valueOf(true));
				filters.add(new FilterCondition(Series.getInstance().getField(15),filter));
				filter=new FilterList();
				filter.addCriterion((ListField)source.getField(17),Boolean.valueOf(true));
				filters.add(new FilterCondition(ClassTable.getInstance().getField(9),filter));
				filter=new FilterList();
				filter.addCriterion((ListField)source.getField(3),Boolean.valueOf(true));
				filter.addCriterion((ListField)PersonaTable.getInstance().getField(33),Boolean.valueOf(true));
				filters.add(new FilterCondition(InvoiceTypes.getInstance().getField(2),filter));
				//Get the filter to query only the selected records
				Vector<FilterNode> mainFilters=new Vector<FilterNode>();
				mainFilters.add(new FilterNode(new FilterCondition(source.getKeyField()),records));
				//Use the last format found in the query
				for(Vector<Value> row:(Vector<Vector<Value>>)DatabaseSession.getInstance().queryOrderedFull(source,filters,mainFilters,1,null,null,false)) {
					if (((Long)row.elementAt(0).getValue()).longValue()>0) {
						value=(LongValue)row.elementAt(0);
					}
					if (((Long)row.elementAt(1).getValue()).longValue()>0) {
						value=(LongValue)row.elementAt(1);
					}
					if (((Long)row.elementAt(2).getValue()).longValue()>0) {
						value=(LongValue)row.elementAt(2);
					}
				}
			}
			//Get the formats for the combo
			Vector<ElementSpec> orderedColumns=new Vector<ElementSpec>();
			Vector<String> items=new Vector<String>();
			//Put the default format first, then the others
			for(ElementSpec element:(Vector<ElementSpec>)columns) {
				// Only the first format equal to the default is moved to the front. When no format
				// matches, the combo simply starts with the first format in the list.
				if (element.value.equals(value)) {
					items.add(element.name);
					orderedColumns.add(element);
					break;
				}
			}
			// items and orderedColumns are filled in the same order, so a combo index is also an
			// index into orderedColumns. The one exception is the automatic entry.
			for(ElementSpec element:(Vector<ElementSpec>)columns) {
				if (!element.value.equals(value)) {
					items.add(element.name);
					orderedColumns.add(element);
				}
			}
			//Check if the automatic option can be added
			int automaticPrint=-1;
			// The automatic entry is appended after every format, so its index equals
			// orderedColumns.size(). For example, with 3 formats it sits at index 3. When the
			// option is not offered, automaticPrint stays -1.
			if (mode==3&&selection2.getMode()==0) {
				automaticPrint=items.size();
				items.add(Messages.get("impresionAutomatica"));
			}
			//Get the list with all the devices, adding an empty option and adding them
			Vector<String> devices=new Vector<String>();
			PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);
			// The blank entry keeps index 0 for "no specific printer". Device i of the lookup
			// therefore sits at combo index i+1. Later code tests getSelectedIndex()>0 before it
			// uses the printer name.
			devices.add("");
			for (PrintService device: printers) {
				devices.add(device.getName());
			}
			//Create the control for the format combo
			ComboField comboColumns=new ComboField();
			comboColumns.addItems(items);
			//Create the action buttons for the printing
			RadioButtonField buttonPreview=new RadioButtonField(Messages.get("previsualizar"));
			RadioButtonField buttonPrint=new RadioButtonField(Messages.get("imprimir"));
			RadioButtonField buttonEMail=new RadioButtonField(Messages.get("enviarEmail"));
			RadioButtonField buttonFile=new RadioButtonField(Messages.get("disco"));
			RadioButtonField buttonDocuments=new RadioButtonField(Messages.get("gestionDocumental"));
			ButtonGroup buttonGroup=new ButtonGroup();
			buttonGroup.add(buttonPreview.getRadioButton());
			buttonGroup.add(buttonPrint.getRadioButton());
			buttonGroup.add(buttonEMail.getRadioButton());
			buttonGroup.add(buttonFile.getRadioButton());
			buttonGroup.add(buttonDocuments.getRadioButton());
			//Create the control for the printer list
			ComboField comboPrinter=new ComboField();
			comboPrinter.addItems(devices);
			//Create the control for the language list
			Vector<ReferenceValue> languages=Languages.create().getRecords();
			Vector<String> itemsLanguage=new Vector<String>();
			// The blank entry at index 0 means "no language chosen". The combo index is one ahead
			// of the languages vector, so combo index 2 maps to languages.elementAt(1).
			itemsLanguage.add("");
			for(ReferenceValue language:languages) {
				itemsLanguage.add(language.getLabel().getText());
			}
			//Add the languages to the combo
			ComboField comboLanguage=new ComboField();
			comboLanguage.addItems(itemsLanguage);
			//Create the controls for the selection of the lines for the form
			RadioButtonField buttonAll=new RadioButtonField(Messages.get("todasLasLineas"));
			RadioButtonField buttonLines=new RadioButtonField(Messages.get("seleccionar1",new String[] {Messages.get("lineas")}));
			RadioButtonField buttonMulti=new RadioButtonField(Messages.get("separar1",new String[] {Messages.get("lineas")}));
			ButtonGroup buttonGroup2=new ButtonGroup();
			buttonGroup2.add(buttonAll.getRadioButton());
			buttonGroup2.add(buttonLines.getRadioButton());
			buttonGroup2.add(buttonMulti.getRadioButton());
			//Select all lines by default
			buttonAll.setSelected(true);
			//Create the control for the splitting of the print in individual files
			CheckBoxPanel checkSplit=new CheckBoxPanel(Messages.get("separar1",new String[] {Messages.get("impresiones")}));
			//Group the radio buttons in panels
			WatermarkedPanel panelAction=new WatermarkedPanel();
			panelAction.addControl(buttonPreview);
			panelAction.addControl(buttonPrint);
			panelAction.addControl(buttonEMail);
			panelAction.addControl(buttonFile);
			panelAction.addControl(buttonDocuments);
			WatermarkedPanel panelQuantity=new WatermarkedPanel();
			panelQuantity.addControl(buttonAll);
			panelQuantity.addControl(buttonLines);
			panelQuantity.addControl(buttonMulti);
			//Create a panel with checkboxes to choose the copies
			Vector<CheckBoxPanel> checks=new Vector<CheckBoxPanel>();
			WatermarkedPanel panelControls=new WatermarkedPanel();
			// These are four copy checkboxes labelled 1 to 4. The index of each ticked box is
			// later passed to setPageOrder.
			for(int i=0;i<4;i++) {
				checks.add(new CheckBoxPanel(String.valueOf(i+1)));
				panelControls.addControl(checks.lastElement());
			}
			//Create checkbox to include the signed delivery notes
			CheckBoxPanel checkSignatures=new CheckBoxPanel(Messages.get("incluirAlbaranesFirmados"));
			// Ticking the signatures option also ticks the split option. Unticking it leaves split
			// as it is.
			checkSignatures.addActionListener(e->{
				if (checkSignatures.isSelected()) {
					checkSplit.setSelected(true);
				}
			});
			//Add the completed controls to the layout
			WatermarkedPanel dialogPanel=new WatermarkedPanel();
			dialogPanel.applyLayout(new GridBagLayout());
			dialogPanel.addControl(panelAction,new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(ThemeManager.scale(5),0,ThemeManager.scale(5),ThemeManager.scale(5)),0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("formato")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(comboColumns,new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("impresora")),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(comboPrinter,new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("idioma")),new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(comboLanguage,new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("copias")),new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(panelControls,new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(panelQuantity,new GridBagConstraints(0,5,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(ThemeManager.scale(5),0,ThemeManager.scale(5),ThemeManager.scale(5)),0,0));
			dialogPanel.addControl(checkSplit,new GridBagConstraints(0,6,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(checkSignatures,new GridBagConstraints(0,7,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			//The signatures option is only shown for invoices
			checkSignatures.setShown(source instanceof InvoiceListView);
			//Update the controls to respond to the selection of formats
			int position=automaticPrint;
			// Runs when the action radio button changes. It recomputes which options make sense
			// for the chosen action without touching the format.
			ActionListener listener=(e)->{
				//Check if it's the automatic printing to disable the options
				if (comboColumns.getSelectedIndex()==position) {
					checkSplit.setActive(false);
					checkSignatures.setActive(false);
				} else {
					// Splitting only applies to a page of records. A single record always produces
					// one output.
					if (mode==3) {
						//Show the split option in case the user wants to get each record in a separated file
						checkSplit.setActive(!buttonPreview.isSelected());
					} else {
						checkSplit.setActive(false);
					}
					// Signed delivery notes can only be merged into a generated file. They are
					// therefore disabled for preview and direct printing.
					checkSignatures.setActive(!(buttonPreview.isSelected()||buttonPrint.isSelected()));
				}
				//The printer list is only available if the print is selected
				comboPrinter.setActive(buttonPrint.isSelected());
			};
			//Activate the buttons and options when the format combo selection is changed
			comboColumns.addActionListener((e)->{
				// The automatic entry is checked first because its index is past the end of
				// orderedColumns. elementAt would throw for it.
				int index=comboColumns.getSelectedIndex();
				//Check if the automatic printing was selected
				if (index==position) {
					buttonAll.setSelected(true);
					buttonAll.setActive(false);
					buttonLines.setActive(false);
					buttonMulti.setActive(false);
					checkSplit.setActive(false);
					checkSignatures.setActive(false);
					for(int i=0;i<checks.size();i++) {
						// Automatic printing always uses exactly one copy, so only the first box
						// is ticked.
						checks.get(i).setSelected(i==0);
					}
				} else {
					//Check if the selected format has an assigned printer to activate it
					if (orderedColumns.elementAt(index).visible) {
						//Set the button as selected to show the print panel
						buttonPrint.setSelected(true);
						//Search for the printer in the list
						for(int i=0;i<devices.size();i++) {
							if (devices.elementAt(i).equals(orderedColumns.elementAt(index).label)) {
								//Select it in the combo
								comboPrinter.setSelectedIndex(i);
								break;
							}
						}
					}
					//Check the same amount of copies set on the format
					for(int i=0;i<checks.size();i++) {
						// The format's order field gives the number of copies. For example, 2
						// ticks boxes 1 and 2. A value of 0 ticks none, and 4 or more ticks all
						// four.
						checks.get(i).setSelected(i<orderedColumns.elementAt(index).order);
					}
					// A page print cannot pick lines of a detail, so it is forced to all lines.
					if (mode==3) {
						//The detail is not available
						buttonAll.setSelected(true);
						buttonAll.setActive(false);
						buttonLines.setActive(false);
						buttonMulti.setActive(false);
						//Show the split option in case the user wants to get each record in a separated file
						checkSplit.setActive(!buttonPreview.isSelected());
					} else {
						//Check if the format has a detail for the form
						if (orderedColumns.elementAt(index).owner!=null) {
							//Detail is available
							buttonAll.setActive(true);
							buttonLines.setActive(true);
							buttonMulti.setActive(true);
						} else {
							//The detail is not available
							buttonAll.setSelected(true);
							buttonAll.setActive(false);
							buttonLines.setActive(false);
							buttonMulti.setActive(false);
						}
						checkSplit.setActive(false);
					}
					checkSignatures.setActive(!(buttonPreview.isSelected()||buttonPrint.isSelected()));
				}
				//The printer list is only available if the print is selected
				comboPrinter.setActive(buttonPrint.isSelected());
			});
			//Update the panel when the action is changed
			buttonPreview.addActionListener(listener);
			buttonPrint.addActionListener(listener);
			buttonEMail.addActionListener(listener);
			buttonFile.addActionListener(listener);
			buttonDocuments.addActionListener(listener);
			//Initialize the panel
			buttonPreview.setSelected(true);
			// Fires the format listener once with a null event so every control matches the
			// initial format before the dialog opens. The listener never reads its event. Preview
			// is selected first so the split and signature states are computed for preview.
			comboColumns.getComboBox().getActionListeners()[0].actionPerformed(null);
			//Show a dialog to get the user choice
			if (Dialogs.confirmPanelIn(MenuActions.findParentFrame(panel.getView()),dialogPanel,Messages.get("imprimir"))==0) {
				//Check what format was selected
				int selected=comboColumns.getSelectedIndex();
				// The report for the automatic option is built from the table's current contents
				// and filters instead of from a stored format.
				if (selected==automaticPrint) {
					//Execute the process in a different thread
					new Thread(()->{
						// Each job runs on its own thread so the dialog closes at once. Several
						// jobs can overlap.
						try {
							// Each job takes one of 100 permits. The busy indicator is switched
							// off only when all 100 permits are back, meaning no other job is
							// still running. The 101st concurrent job blocks here until one
							// finishes.
							jobSlots.acquire();
							//Activate the working feedback
							panel.getHeader().activity.setRunning(true);
							Vector<String> entities=new Vector<String>();
							Vector filter=new Vector();
							//Check if a composed filter was set
							if (activeFilters.size()>0) {
								//Add the header for the filter
								entities.add(Messages.get("filtroDe1",new String[]{source.getTitle()}));
								//Get the items for the filter from the panel
								filter.add(table.getFilterItems());
								//Add the first condition to the filter items
								if (source instanceof BaseTable&&controller.getConditions().size()>0) {
									((Vector)filter.lastElement()).add(new Vector());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(((FilterNode)controller.getConditions().firstElement()).expression.toLabel());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(((FilterNode)controller.getConditions().firstElement()).value.asText());
								}
								//Add the first item of the sequence to the filter items
								if (extraSequence.getSelection().size()>0) {
									((Vector)filter.lastElement()).add(new Vector());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(((FilterNode)extraSequence.getSelection().firstElement()).expression.toLabel());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(((FilterNode)extraSequence.getSelection().firstElement()).value.asText());
								}
							}
							//Get the report with the details
							PrintLayout report=ReportBuilder.buildLayout(entities,filter,selection2,null,ReportBuilder.createPrintSettings(Messages.get("listadoDe1",new String[]{source.getTitle()}),entities,filter));
							// When no layout could be built, nothing is output, but the permit is
							// still returned below.
							if (report!=null) {
								Vector<Integer> order=new Vector<Integer>();
								for (int i=0;i<checks.size();i++) {
									if (checks.get(i).isSelected()) {
										order.add(i);
									}
								}
								// Copies are given as the zero based indexes of the ticked boxes.
								// For example, boxes 1 and 3 ticked give [0, 2].
								report.setPageOrder(order);
								//Check if it was selected to preview the report
								if (buttonPreview.isSelected()) {
									// The preview has a single page source, so the same report is
									// returned for any index.
									ReportBuilder.showPreview(1,(i)->{
										return report;
									});
								} else
									//Check if it was selected to print the report
									if (buttonPrint.isSelected()) {
										PrintDocument printLayout;
										//Lay out the pages of the report
										CellPainter editor=new CellPainter(report);
										printLayout=editor.buildLayout(report.items,report.extraItems,new Vector(),new Vector(),new Vector(),new Vector(),0,"",1, null);
										//Add the pages still missing in the document
										while (printLayout.printerSettings!=null&&printLayout.printerSettings.getPageCount()!=printLayout.elements.size()) {
											printLayout.elements.add(printLayout.printerSettings.getPage(printLayout.elements.size()));
										}
										//Send the pages to the printer
										ReportBuilder.printPdf(printLayout.elements,report.pageWidthMm,report.pageHeightMm,comboPrinter.getSelectedItem(),comboPrinter.getSelectedIndex()>0,null);
									} else
										//Check if it was selected to send by e-mail
										if (buttonEMail.isSelected()) {
											//Get the selected records
											Vector<LongValue> pageKeys=selection2.getPageKeys();
											//Get the name from the selected records
											String name=buildFileName(pageKeys);
											//Create a temporary file to generate the report
											File temp=FileDialogs.createTempFile("imp",".pdf");
											//Generate the report into the file
											ReportBuilder.saveToFile(DatabaseSession.getInstance(),source,report,pageKeys,temp);
											//Send the e-mail with the report
											MenuActions.sendEmailWithSubjectAndAttachment(null,name.replace("_"," "),null,new FileEntry(temp,name+".pdf"));
										} else
											//Check if it was selected to save in the document management
											if (buttonDocuments.isSelected()) {
												//Get the selected records
												Vector<LongValue> pageKeys=selection2.getPageKeys();
												//Get the name from the selected records
												String name=buildFileName(pageKeys);
												//Create a temporary file to generate the report
												File temp=FileDialogs.createTempFile("imp",".pdf");
												//Generate the report into the file
												ReportBuilder.saveToFile(DatabaseSession.getInstance(),source,report,pageKeys,temp);
												//Load the content for the generated file
												String content=FileStorage.readFileText(temp);
												//Set the keys for the document
												Vector keys=new Vector();
												// Keys and values are matched by position: the
												// display name with spaces, the PDF content read as
												// text, and the file name with a .pdf extension.
												keys.add(DocumentEntity.getInstance().getField(0));
												keys.add(DocumentEntity.getInstance().getField(10));
												keys.add(DocumentEntity.getInstance().getField(11));
												//Set the values for the document
												Vector<Value> values=new Vector<Value>();
												values.add(new TextValue(name.replace("_"," ")));
												values.add(new TextValue(content));
												values.add(new TextValue(name+".pdf"));
												//Create a new record for the document
												LongValue document=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true);
												//Get the match between the documents and the entity
												UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
												//Set the keys for the match
												keys=new Vector();
												keys.add(matches.getField(0));
												keys.add(matches.getField(1));
												//Create the list of records to match
												Vector<Vector<Value>> selection=new Vector<Vector<Value>>();
												for(LongValue record:pageKeys) {
													selection.add(new Vector<Value>());
													selection.lastElement().add(document);
													selection.lastElement().add(record);
												}
												//Check that there are values to insert on the list
												if (!selection.isEmpty()) {
													//Create all the records for the list
													DatabaseSession.getInstance().queryAll(matches,keys,selection,false);
												}
												//Show the document
												MenuActions.showEntityDetail(DocumentEntity.getInstance(),document);
											} else {
												//Select a file by the user to save the report
												File file=FileDialogs.pickPdfFile(buildFileName(selection2.getPageKeys()));
												//Check if a file was selected
												if (file!=null) {
													//Generate the report into the file
													ReportBuilder.saveToFile(DatabaseSession.getInstance(),source,report,selection2.getPageKeys(),file);
													//Show the file
													DeviceUtils.openFile(file);
												}
											}
							}
							// The permit is returned before the check, so the last job to finish
							// sees all 100 permits available.
							jobSlots.release();
							if (jobSlots.availablePermits()==100) {
								//Deactivate the working feedback
								panel.getHeader().activity.setRunning(false);
							}
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}).start();
				} else
					//Check if the page of records is printed
					if (mode==3) {
						//Execute the process in a different thread
						new Thread(()->{
							try {
								jobSlots.acquire();
								//Activate the working feedback
								panel.getHeader().activity.setRunning(true);
								//Get the report for the selected format
								PrintLayout report=((ElementSpec)orderedColumns.elementAt(selected)).toElement();
								Vector<Integer> order=new Vector<Integer>();
								for (int i=0;i<checks.size();i++) {
									if (checks.get(i).isSelected()) {
										order.add(i);
									}
								}
								report.setPageOrder(order);
								//Use the chosen language
								if (comboLanguage.getSelectedIndex()>0) {
									// The index is shifted by one because of the blank entry at
									// the top of the language combo.
									report.version=languages.elementAt(comboLanguage.getSelectedIndex()-1).getText();
								}
								//Check if it was selected to preview the report
								if (buttonPreview.isSelected()) {
									ReportBuilder.showPreviewAsync(source,report,selection2.getPageKeys());
								} else
									//Check if it was selected to print the report
									if (buttonPrint.isSelected()) {
										// Direct printing always sets landscape, whatever the
										// format says.
										report.landscape=true;
										//Use the chosen printer
										if (comboPrinter.getSelectedIndex()>0) {
											// The printer name travels in pageTitle. Without a
											// chosen printer, the format's own value is kept.
											report.pageTitle=comboPrinter.getSelectedItem();
										}
										//Check if each record should be printed separately or all together
										if (checkSplit.isSelected()) {
											//Print each record separately
											for(LongValue record:(Vector<LongValue>)selection2.getPageKeys()) {
												Vector<LongValue> pageKeys=new Vector<LongValue>();
												pageKeys.add(record);
												ReportBuilder.printReport(source,report,pageKeys);
											}
										} else {
											//Print the group at once
											ReportBuilder.printReport(source,report,selection2.getPageKeys());
										}
									} else {
										//Collect the files of the signed delivery notes of each record when requested
										Vector<Vector<File>> signatures=new Vector<Vector<File>>();
										// signatures gets one list per page record, even an empty
										// one, so signatures.get(i) lines up with pageKeys.get(i)
										// in the split loops. group gathers every file for the
										// combined output.
										Vector<File> group=new Vector<File>();
										//Get the selected records
										Vector<LongValue> pageKeys=selection2.getPageKeys();
										for(LongValue record:pageKeys) {
											signatures.add(new Vector<File>());
											//Check if the signatures should be included in each report
											if (checkSignatures.isSelected()) {
												Vector<FilterCondition> sequences=new Vector<FilterCondition>();
												sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
												sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(14)));
												//Get the union for the delivery notes and documents
												Section deliveryNotes=UnionDocumentos.findUnionDocumentos(AlbaranView.getAlbaran());
												FilterList filter=new FilterList();
												// The criteria join the delivery note links and the
												// trace to the invoice. This is used to pick the
												// documents attached to the delivery notes of this
												// record.
												filter.addCriterion((ListField)deliveryNotes.getField(0),false);
												filter.addCriterion((ListField)deliveryNotes.getField(1),true);
												filter.addCriterion((ListField)DeliveryNoteInvoiceTrace.getInstance().getField(0),false);
												Vector<FilterNode> filters=new Vector<FilterNode>();
												filters.add(new FilterNode(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1),filter),record));
												filters.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13)),new TextValue(""),1));
												//Get the files of the delivery notes of the current record
												for(Vector<Value> row:(Vector<Vector<Value>>)DatabaseSession.getInstance().queryOrderedFull(DocumentEntity.getInstance(),sequences,filters,0,null,null,false)) {
													// Files that cannot be fetched come back null and
													// are left out. The PDF is still produced without
													// them.
													File temp=FileStorage.fetchFile(row.elementAt(0).asText(),row.elementAt(1).asText());
													//Check if the file was downloaded correctly
													if (temp!=null) {
														//Add the file to the report of the record
														signatures.lastElement().add(temp);
														//Add the file to the report of all the records
														group.add(temp);
													}
												}
											}
										}
										//Check if it was selected to send by e-mail
										if (buttonEMail.isSelected()) {
											//Get the name from the selected records
											String name=buildFileName(pageKeys);
											//Create the list of files for the attachments
											Vector<FileEntry> files=new Vector<FileEntry>();
											//Check if each record goes in its own file
											if (checkSplit.isSelected()) {
												// Each record gets its own temp file named after
												// that record. The mail subject still uses the name
												// built from the whole page.
												for(int i=0;i<pageKeys.size();i++) {
													Vector<LongValue> itemRecord=new Vector<LongValue>();
													itemRecord.add(pageKeys.get(i));
													//Create a file for the generated report
													files.add(new FileEntry(FileDialogs.createTempFile("imp",".pdf"),buildFileName(itemRecord)+".pdf"));
													//Create the report for the file
													ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,itemRecord,null,files.lastElement().file,null,signatures.get(i),null);
												}
											} else {
												//Create a file for the generated report
												files.add(new FileEntry(FileDialogs.createTempFile("imp",".pdf"),name+".pdf"));
												//Create the report for the file
												ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,pageKeys,null,files.lastElement().file,null,group,null);
											}
											//Send the e-mail with the report
											MenuActions.sendEmailWithAttachments(null,name.replace("_"," "),null,files);
										} else
											//Check if it was selected to save in the document management
											if (buttonDocuments.isSelected()) {
												//Check if each record goes in its own file
												if (checkSplit.isSelected()) {
													//Keep the documents created to show them
													Vector<LongValue> documents=new Vector<LongValue>();
													// In split mode, one document record and one link
													// are created per page record. Their keys are
													// collected so they can be listed together
													// afterwards.
													for(int i=0;i<pageKeys.size();i++) {
														//Create a temporary file to generate the report
														File temp=FileDialogs.createTempFile("imp",".pdf");
														Vector<LongValue> itemRecord=new Vector<LongValue>();
														itemRecord.add(pageKeys.get(i));
														//Get the name from the record
														String name=buildFileName(itemRecord);
														//Generate the report into the file
														ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,itemRecord,null,temp,null,signatures.get(i),null);
														//Load the content for the generated file
														String content=FileStorage.readFileText(temp);
														//Set the keys for the document
														Vector keys=new Vector();
														keys.add(DocumentEntity.getInstance().getField(0));
														keys.add(DocumentEntity.getInstance().getField(10));
														keys.add(DocumentEntity.getInstance().getField(11));
														//Set the values for the document
														Vector<Value> values=new Vector<Value>();
														values.add(new TextValue(name.replace("_"," ")));
														values.add(new TextValue(content));
														values.add(new TextValue(name+".pdf"));
														//Create a new record for the document
														documents.add(DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true));
														//Get the match between the documents and the entity
														UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
														//Set the keys for the match
														keys=new Vector();
														keys.add(matches.getField(0));
														keys.add(matches.getField(1));
														// Holds the new document key and the record key, in
														// the same order as the two match fields.
														Vector<Value> types=new Vector<Value>();
														types.add(documents.lastElement());
														types.add(pageKeys.get(i));
														//Create the match of the document and the record
														DatabaseSession.getInstance().firstRecord(matches,keys,types,false);
													}
													//Show the list with the created documents
													Vector<FilterNode> filter=new Vector<FilterNode>();
													// The listing is filtered to the keys of the
													// documents created in this run only.
													filter.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getKeyField()),documents));
													MenuActions.showListing((Section)DocumentEntity.getInstance(),filter);
												} else {
													//Get the name from the selected records
													String name=buildFileName(pageKeys);
													//Create a temporary file to generate the report
													File temp=FileDialogs.createTempFile("imp",".pdf");
													//Generate the report into the file
													ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,pageKeys,null,temp,null,group,null);
													//Load the content for the generated file
													String content=FileStorage.readFileText(temp);
													//Set the keys for the document
													Vector keys=new Vector();
													keys.add(DocumentEntity.getInstance().getField(0));
													keys.add(DocumentEntity.getInstance().getField(10));
													keys.add(DocumentEntity.getInstance().getField(11));
													//Set the values for the document
													Vector<Value> values=new Vector<Value>();
													values.add(new TextValue(name.replace("_"," ")));
													values.add(new TextValue(content));
													values.add(new TextValue(name+".pdf"));
													//Create a new record for the document
													LongValue key=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true);
													//Get the match between the documents and the entity
													UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
													//Set the keys for the match
													keys=new Vector();
													keys.add(matches.getField(0));
													keys.add(matches.getField(1));
													//Create the list of records to match
													Vector<Vector<Value>> selection=new Vector<Vector<Value>>();
													for(LongValue record:pageKeys) {
														selection.add(new Vector<Value>());
														selection.lastElement().add(key);
														selection.lastElement().add(record);
													}
													//Check that there are values to insert on the list
													if (!selection.isEmpty()) {
														//Create all the records for the list
														DatabaseSession.getInstance().queryAll(matches,keys,selection,false);
													}
													//Show the document
													MenuActions.showEntityDetail(DocumentEntity.getInstance(),key);
												}
											} else
												//Check if each record goes in its own file
												if (checkSplit.isSelected()) {
													// A file is asked for once per record. Cancelling
													// one dialog skips only that record. Split files are
													// not opened afterwards.
													for(int i=0;i<pageKeys.size();i++) {
														Vector<LongValue> itemRecord=new Vector<LongValue>();
														itemRecord.add(pageKeys.get(i));
														//Select a file by the user to save the report
														File file=FileDialogs.pickPdfFile(buildFileName(itemRecord));
														//Check if a file was selected
														if (file!=null) {
															//Generate the report into the file
															Vector<LongValue> record=new Vector<LongValue>();
															record.add(pageKeys.get(i));
															ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,record,null,file,null,signatures.get(i),null);
														}
													}
												} else {
													//Select a file by the user to save the report
													File file=FileDialogs.pickPdfFile(buildFileName(pageKeys));
													//Check if a file was selected
													if (file!=null) {
														//Generate the report into the file
														ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,pageKeys,null,file,null,group,null);
														//Show the file
														DeviceUtils.openFile(file);
													}
												}
									}
								jobSlots.release();
								if (jobSlots.availablePermits()==100) {
									//Deactivate the working feedback
									panel.getHeader().activity.setRunning(false);
								}
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}).start();
					} else {
						//Execute the process in a different thread
						new Thread(()->{
							try {
								jobSlots.acquire();
								//Activate the working feedback
								panel.getHeader().activity.setRunning(true);
								//Get the report for the selected format
								PrintLayout report=((ElementSpec)orderedColumns.elementAt(selected)).toElement();
								//Use the chosen language
								if (comboLanguage.getSelectedIndex()>0) {
									report.version=languages.elementAt(comboLanguage.getSelectedIndex()-1).getText();
								}
								Vector<Integer> order=new Vector<Integer>();
								for (int i=0;i<checks.size();i++) {
									if (checks.get(i).isSelected()) {
										order.add(i);
									}
								}
								report.setPageOrder(order);
								//Create the lists for the keys
								Vector<LongValue> recordKeys=new Vector<LongValue>();
								// selectionExtra stays null unless lines are chosen by hand. In
								// that case it holds the candidate lines of the current record.
								Vector<LongValue> selectionExtra=null;
								// This local shadows the table field. It starts as the entity and
								// is replaced by the line form when each line is printed
								// separately.
								Section table=source;
								//Check if each line should be printed separately
								if (buttonMulti.isSelected()) {
									//Get the lines of the current record
									Vector<FilterNode> filters=new Vector<FilterNode>();
									// Finds the lines of the secondary form whose main form
									// reference equals the current record.
									filters.add(new FilterNode(new FilterCondition(report.mainForm),(Value)selection.firstElement()));
									for(ReferenceValue item:(Vector<ReferenceValue>)RecordSearchDialog.searchFichasIn(report.secondaryForm,filters)) {
										recordKeys.add(item.getKey());
									}
									//Use the subtable as the source for the report
									table=report.secondaryForm;
								} else if (buttonAll.isSelected()) {
									//Print the current record
									recordKeys.add((LongValue)selection.firstElement());
								} else {
									//Get the lines of the current record to choose from
									selectionExtra=new Vector<LongValue>();
									Vector<FilterNode> filters=new Vector<FilterNode>();
									filters.add(new FilterNode(new FilterCondition(report.mainForm),(Value)selection.firstElement()));
									for(ReferenceValue item:(Vector<ReferenceValue>)RecordSearchDialog.searchFichasIn(report.secondaryForm,filters)) {
										selectionExtra.add(item.getKey());
									}
									//Add the current key
									recordKeys.add((LongValue)selection.firstElement());
								}
								//Check if it was selected to preview the report
								if (buttonPreview.isSelected()) {
									ReportBuilder.showPreviewAsync(table,report,recordKeys,selectionExtra);
								} else
									//Check if it was selected to print the report
									if (buttonPrint.isSelected()) {
										report.landscape=true;
										//Use the chosen printer
										if (comboPrinter.getSelectedIndex()>0) {
											report.pageTitle=comboPrinter.getSelectedItem();
										}
										// No split option exists here. One job covers the current
										// record, or all of its lines in the separate mode.
										ReportBuilder.printReport(table,report,recordKeys,selectionExtra);
									} else {
										//Collect the files of the signed delivery notes when requested
										Vector<File> signatures=new Vector<File>();
										if (checkSignatures.isSelected()) {
											Vector<FilterCondition> sequences=new Vector<FilterCondition>();
											sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
											sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(14)));
											//Get the union for the delivery notes and documents
											Section deliveryNotes=UnionDocumentos.findUnionDocumentos(AlbaranView.getAlbaran());
											FilterList filter=new FilterList();
											filter.addCriterion((ListField)deliveryNotes.getField(0),false);
											filter.addCriterion((ListField)deliveryNotes.getField(1),true);
											filter.addCriterion((ListField)DeliveryNoteInvoiceTrace.getInstance().getField(0),false);
											Vector<FilterNode> filters=new Vector<FilterNode>();
											// The same delivery note lookup as for a page, limited
											// to the current record. All files go into one list.
											filters.add(new FilterNode(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1),filter),(Value)selection.firstElement()));
											filters.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13)),new TextValue(""),1));
											//Get the files of the delivery notes of the current record
											for(Vector<Value> row:(Vector<Vector<Value>>)DatabaseSession.getInstance().queryOrderedFull(DocumentEntity.getInstance(),sequences,filters,0,null,null,false)) {
												File temp=FileStorage.fetchFile(row.elementAt(0).asText(),row.elementAt(1).asText());
												//Check if the file was downloaded correctly
												if (temp!=null) {
													//Add the file to the report
													signatures.add(temp);
												}
											}
										}
										//Check if it was selected to send by e-mail
										if (buttonEMail.isSelected()) {
											//Create the structure for the attachments
											Vector<LongValue> attachment=new Vector<LongValue>();
											//Add the current record to the attachment
											attachment.add((LongValue)selection.firstElement());
											//Create a temporary file to generate the report
											File temp=FileDialogs.createTempFile("imp",".pdf");
											//Generate the report into the file
											ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),table,report,recordKeys,selectionExtra,temp,null,signatures,null);
											//Get the name from the current record
											String name=buildFileName(attachment);
											//Send the e-mail with the report
											MenuActions.sendEmailWithSubjectAndAttachment(null,name.replace("_"," "),null,new FileEntry(temp,name+".pdf"));
										} else
											//Check if it was selected to save in the document management
											if (buttonDocuments.isSelected()) {
												//Create the structure for the attachments
												Vector<LongValue> attachment=new Vector<LongValue>();
												//Add the current record to the attachment
												attachment.add((LongValue)selection.firstElement());
												//Get the name from the current record to assign to the document
												String name=buildFileName(attachment);
												//Create a temporary file to generate the report
												File temp=FileDialogs.createTempFile("imp",".pdf");
												//Generate the report into the file
												ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),table,report,recordKeys,selectionExtra,temp,null,signatures,null);
												//Load the content for the generated file
												String content=FileStorage.readFileText(temp);
												//Set the keys for the document
												Vector keys=new Vector();
												keys.add(DocumentEntity.getInstance().getField(0));
												keys.add(DocumentEntity.getInstance().getField(10));
												keys.add(DocumentEntity.getInstance().getField(11));
												//Set the values for the document
												Vector<Value> values=new Vector<Value>();
												values.add(new TextValue(name.replace("_"," ")));
												values.add(new TextValue(content));
												values.add(new TextValue(name+".pdf"));
												//Create a new record for the document
												LongValue key=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true);
												//Get the match between the documents and the entity
												UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
												//Set the keys for the match
												keys=new Vector();
												keys.add(matches.getField(0));
												keys.add(matches.getField(1));
												Vector<Value> types=new Vector<Value>();
												types.add(key);
												// The document is linked to the current record, not
												// to the individual lines.
												types.add((Value)selection.firstElement());
												//Create the match of the document and the record
												DatabaseSession.getInstance().firstRecord(matches,keys,types,false);
												//Show the document
												MenuActions.showEntityDetail(DocumentEntity.getInstance(),key);
											} else {
												//Get the name for the current record
												Vector<LongValue> record=new Vector<LongValue>();
												record.add((LongValue)selection.firstElement());
												//Select a file by the user to save the report
												File file=FileDialogs.pickPdfFile(buildFileName(record));
												//Check if a file was selected
												if (file!=null) {
													//Generate the report into the file
													ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),table,report,recordKeys,selectionExtra,file,null,signatures,null);
													//Show the file
													DeviceUtils.openFile(file);
												}
											}
									}
								jobSlots.release();
								if (jobSlots.availablePermits()==100) {
									//Deactivate the working feedback
									panel.getHeader().activity.setRunning(false);
								}
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}).start();
					}
			}
		}
	}

}

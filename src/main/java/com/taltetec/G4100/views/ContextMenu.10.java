package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.access.AccessDatabase;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.MysqlDatabase;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.compile.FilterPanel;
import com.taltetec.G4100.app.compile.SelectionPanel;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.pricing.DocumentGenerator;
import com.taltetec.G4100.app.search.AccountSearch;
import com.taltetec.G4100.app.search.RecordSearchDialog;
import com.taltetec.G4100.app.speech.SpeechUtil;
import com.taltetec.G4100.app.sync.BatchProcessor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.ui.field.BaseField;
import com.taltetec.G4100.app.updates.AppConfig;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.RangeValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterColumn;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.tables.AlbaranView;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.ChangeLog;
import com.taltetec.G4100.core.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import com.taltetec.G4100.gui.panels.ComboField;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class ContextMenu implements DataSource, CloseGuard {

	AttachmentBaseTable source;
	
	AccountChooser controller=null;
	
	public void refreshView() {
		Vector sequence=new Vector();
		
		// Controller selections are added only for BaseTable sources. The extra sequence is always
		// added.
		if (source instanceof BaseTable) {
			sequence.addAll(controller.getSelectedItems());
		}
		
		sequence.addAll(extraSequence.getSelection());
			
		MenuActions.showDistributionReportWithFields(source, table.collectFilterRows(), sequence);
	}

	public void reloadFromRecord() {
		ReferenceValue record=AccountSearch.search(source);
		
		// A null result leaves the current view unchanged.
		if (record!=null) {
			openRecord(record.getKey());
		}
	}

	public void runAction(LongValue record) {
		// Positive keys open that record and 0 opens an empty panel for the section. The negative
		// keys -1 and -2 start imports.
		if (record.getValue()>0) {
			MenuActions.openEntityPanelFor(record);
		}
		else {
			if (record.getValue().longValue()==0) {
				MenuActions.openEntityPanel((Section) source);
			}
			// -1: import records from the current database
			else if (record.getValue().longValue()==-1) {
				final Vector selected=RecordSearchDialog.selectFichas(source, new Vector(), DatabaseSession.getCurrent());
					
				if (selected!=null && selected.size()>0) {
					final ProgressDialog dlg=new ProgressDialog(Messages.get("importando"), false, true);
						
					// The import runs on its own thread, with the progress total set to the number
					// of selected records.
					new Thread(()  -> {
						dlg.setProgress(selected.size());
						dlg.showDialog();
							
						BatchProcessor.processBatches(source, selected, DatabaseSession.getCurrent(), dlg, true);
							
						dlg.close();
							
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}).start();
				}
			}
			// -2: import records from another configured connection
			else if (record.getValue().longValue()==-2) {
				Vector pages=new Vector();
				
				for (AppConfig item : (Vector<AppConfig>) Aplicacion.openWindows) {
					// Only windows on another server are offered as import sources.
					if (!item.serverInfo.equals(Aplicacion.serverStatus)) {
						pages.add(item.info.getName());
					}
				}
				
				ComboField chooser=new ComboField();
				
				chooser.addItems(pages);
				
				if (Dialogs.confirmPanel(chooser, Messages.get("importar"))==0) {
					AppConfig selectedInstance=null;
					int counter=0;
					
					// Skip exactly the same windows as the loop that built pages, so counter
					// matches the combo index. If the two filters ever differ, the wrong instance
					// is chosen.
					for (AppConfig item : (Vector<AppConfig>) Aplicacion.openWindows) {
						if (item.serverInfo.equals(Aplicacion.serverStatus)) {
							continue;
						}
						
						if (chooser.getSelectedIndex()==counter) {
							selectedInstance=item;
							
							break;
						}
						else {
							counter++;
						}
					}
					
					if (selectedInstance!=null) {
						selectedInstance.loadConfig(false);
						
						DatabaseSession connection=null;
						
						// Type 1 is reached through a MySQL URL and type 2 through Access. Any
						// other type leaves connection null, and an error is shown.
						if (selectedInstance.dbType==1) {
							String url=selectedInstance.dbUrl+":"+selectedInstance.dbPort+"/"+selectedInstance.dbName+"?user="+selectedInstance.dbUser+
									"&password="+selectedInstance.dbPassword+"&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid"
									+"&useUnicode=yes"+"&characterEncoding=UTF-8";
							
							connection=new MysqlDatabase(url);
						}
						else if (selectedInstance.dbType==2) {
							connection=new AccessDatabase();
						}
						
						if (connection!=null) {
							connection.open();
							
							final Vector selected=RecordSearchDialog.selectFichas(source, new Vector(), connection);
											
							if (selected!=null && selected.size()>0) {
								final ProgressDialog dlg=new ProgressDialog(Messages.get("importando"), false, true);
								final DatabaseSession finalDatabase=connection;
																
								new Thread(()  -> {
									dlg.setProgress(selected.size());
									dlg.showDialog();
										
									BatchProcessor.processBatches(source, selected, finalDatabase, dlg, true);
										
									dlg.close();
															
									// The foreign connection is reset after the import, and also
									// below when nothing was selected.
									finalDatabase.reset();
								
									Dialogs.showInfo(Messages.get("completadoConExito"));
								}).start();
							}
							else {
								connection.reset();
							}
						}
						else {
							Dialogs.showError(Messages.get("conexionConServidor"));
						}
					}
				}
			}
		}
	}

	Vector actions;
	
	FilterPanel table;
	
	Vector selection;
	
	public SortableTable selection2;
	
	public int mode=0;
	
	SelectionPanel extraSequence;

	LongValue current;
	
	public void duplicate(final boolean copyLinks, Field calculatedField) {
		// Duplicating requires access level 4 or higher.
		if (source.getAccessLevel()<4) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),4308);
			
			return;
		}
		
		Vector selected=null;
		
		// Mode 0 only resets the first action field, mode 1 uses the first selected key, and mode
		// 3 uses the keys of the current page. Any other mode leaves selected null, so nothing is
		// duplicated.
		switch (mode) {
		case 0:
			((BaseField) actions.firstElement()).reset();
			
			return;
		case 1:
			// Without a selection in mode 1 there is nothing to copy.
			if (selection==null) {
				return;
			}
			
			selected=new Vector();
			selected.add((LongValue) selection.firstElement());
			
			break;
		case 3:
			selected=selection2.getPageKeys();
		}
		
		if (selected!=null && selected.size()>0) {
			if (selected.size()==1) {
				int response=0;
				
				response=Dialogs.confirmMessage(Messages.get("deseasDuplicarLaFichaSeleccionada"));
				
				if (response==0) {
					Vector columns=new Vector();
					int codeIndex=-1;
					ReferenceValue newAccount=null;
					ReferenceValue oldAccount=null;
					
					if (copyLinks && source instanceof BaseTable) {
						for (int i=0; i<source.getItems().size(); i++) {
							if (((BaseTable) source).getTablaColumn()==source.getItem(i)) {
								codeIndex=i;
							}
							
							columns.add(new FilterCondition(source.getItem(i)));
						}
					
						// Asks for the target account. Cancelling returns before anything has been
						// written.
						newAccount=AccountSearch.search(((BaseTable) source).getTablaColumn().getSource());
						
						if (newAccount==null) {
							return;
						}
					
						if (source.getAuxiliaryField().included) {
							columns.add(new FilterCondition(source.getAuxiliaryField()));
						}
					}
					else {
						for (int i=0; i<source.getItems().size(); i++) {
							columns.add(new FilterCondition(source.getItem(i)));
						}
					}

					// The values come back in the same order as columns, one per source item, plus
					// the auxiliary field when it was added.
					Vector values=DatabaseSession.getInstance().queryByAgent(source, columns, (LongValue) selected.firstElement());
				
					// This runs before the copyable filter below, while values still has one entry
					// per source item, so codeIndex still points at the account column. The
					// original account is kept so it can be compared in the series check further
					// down.
					if (codeIndex>-1) {
						oldAccount=(ReferenceValue) values.elementAt(codeIndex);
						
						values.setElementAt(newAccount, codeIndex);
					}
				
					Vector itemsCommons=new Vector();
						
					// Walk backwards so that removeElementAt(i) never shifts an index still to be
					// visited. Inserting at position 0 keeps itemsCommons in the original column
					// order, so it stays aligned with values.
					for (int i=source.getItems().size()-1; i>=0; i--) {
						if (!source.getItem(i).isCopyable()) {
							values.removeElementAt(i);
						}
						else {
							itemsCommons.insertElementAt(source.getItem(i), 0);
						
							if (source.getItem(i).equals(calculatedField)) {
								((DecimalValue) values.elementAt(i)).negate();
							}
						}
					}
				
					if (copyLinks && source instanceof BaseTable) {
						if (source.getAuxiliaryField().included) {
							itemsCommons.add(source.getAuxiliaryField());
								
							Vector params=new Vector();
								
							params.add(new FilterNode(new FilterCondition(((BaseTable) source).getTablaColumn()), newAccount));
							params.add(new FilterNode(new FilterCondition(source.getAuxiliaryField()), (Value) values.lastElement()));
								
							int repetidos=DatabaseSession.getInstance().countFor(source, params);
								
							if (repetidos>0) {
								response=Dialogs.confirmMessage(Messages.get("codigoRepetido")+"\n"+Messages.get("deseasDuplicarConOtroCodigo"));
								
								if (response==0) {
									// The auxiliary value was appended last to columns, so it is
									// the last element of values and of itemsCommons. Dropping it
									// from both lets the copy be inserted without that code.
									values.removeElementAt(values.size()-1);
									itemsCommons.removeElementAt(itemsCommons.size()-1);
								}
								else {
									return;
								}
							}
						}
					}
					
					// The original record's key is stored in item 88 of the copy.
					if (source instanceof InvoiceListView && calculatedField!=null) {
						itemsCommons.add(source.getItem(88));
						
						values.add((Value) selected.firstElement());
					}
				
					// Change logging stays off while the copy and its child rows are written. It
					// is switched back on further down, once all dependent writes are done.
					DatabaseSession.getInstance().setLogEnabled(false);
				
					LongValue newRecordKey=DatabaseSession.getInstance().firstRecord(source, itemsCommons, values, true);
				
					// A single change log entry marks the new record as duplicated by the current
					// user.
					if (source.logged) {
						ChangeLog logger=new ChangeLog(source);
					
						Vector items=new Vector();
						
						items.add(logger.getItem(0));
						items.add(logger.getItem(3));
						items.add(logger.getItem(6));
					
						Vector values2=new Vector();
					
						values2.add(newRecordKey);
						values2.add(new TextValue(Messages.get("duplicados")));
						values2.add(Aplicacion.connectionState.getUserId());
					
						DatabaseSession.getInstance().firstRecord(logger, items, values2, false);
					}
					
					// Records a traceability row from the original record to the new one.
					if (source instanceof AlbaranView && calculatedField!=null) {
						Vector items=new Vector();
						
						items.add(DeliveryNoteTraceability.getInstance().getItem(0));
						items.add(DeliveryNoteTraceability.getInstance().getItem(1));
						
						Vector values2=new Vector();
						
						values2.add((Value) selected.firstElement());
						values2.add(newRecordKey);
						
						DatabaseSession.getInstance().firstRecord(DeliveryNoteTraceability.getInstance(), items, values2, false);
					}
					
					Vector fieldsList=source.getFilterColumns();
					
					// Child rows are copied only for grouped filter columns. The key column is
					// always read, even when it is not copyable, so it can be replaced by the new
					// key.
					for (int i=0; i<fieldsList.size(); i++) {
						if (((FilterColumn) fieldsList.elementAt(i)).grouped) {
							Vector columns2=new Vector();
							Vector items=new Vector();
							int masterColumn=-1;
							int fieldsIndex=-1;
							int index=0;
							
							for (int k=0; k<((FilterColumn) fieldsList.elementAt(i)).table.getItems().size(); k++) {
								if (((FilterColumn) fieldsList.elementAt(i)).table.getItem(k).isCopyable() 
										|| ((FilterColumn) fieldsList.get(i)).table.getItem(k)==((FilterColumn) fieldsList.get(i)).key) {
									columns2.add(new FilterCondition(((FilterColumn) fieldsList.elementAt(i)).table.getItem(k)));
									
									items.add(((FilterColumn) fieldsList.elementAt(i)).table.getItem(k));
									
									if (((FilterColumn) fieldsList.elementAt(i)).table.getItem(k)==calculatedField) {
										fieldsIndex=index;
									}
									
									if (((FilterColumn) fieldsList.get(i)).table.getItem(k)==((FilterColumn) fieldsList.get(i)).key) {
										masterColumn=index;
									}
										
									index++;
								}
							}
					
							Vector values2=new Vector();
					
							// Loads the child rows that belong to the original record.
							values2.add(new FilterNode(new FilterCondition(((FilterColumn) fieldsList.elementAt(i)).key), (Value) selected.firstElement()));
					
							Vector subitemsTemp=DatabaseSession.getInstance().queryFromStart(((FilterColumn) fieldsList.elementAt(i)).table, columns2, values2);
					
							for (Vector subcurrent : (Vector<Vector>) subitemsTemp) {
								if (masterColumn>-1) {
									// Points every copied child row at the new master record
									// instead of the original one.
									subcurrent.setElementAt(newRecordKey, masterColumn);
								}
						
								if (fieldsIndex>-1) {
									Value temp=(Value) subcurrent.elementAt(fieldsIndex);
									
									if (temp instanceof DecimalValue) {
										// Only DecimalValue fields are rewritten. The product is
										// rounded to the field's own number of decimals.
										subcurrent.setElementAt(((DecimalValue) temp).multiplyRounded(new DecimalValue(-1000000L, 2), ((DecimalValue) temp).getDecimals()), fieldsIndex);
									}
								}
						
								for (int k=0; k<columns2.size(); k++) {
									// Kind 2 list fields refer to records owned by an account.
									// Each is remapped to the record of the new account with the
									// same range, and set to 0 when there is none.
									if (newAccount!=null && ((FilterCondition) columns2.get(k)).column instanceof ListField && ((ListField) ((FilterCondition) columns2.get(k)).column).getKind()==2) {
										RangeValue tempRange=((ReferenceValue) subcurrent.elementAt(k)).getRange();
										
										Vector tableFields=new Vector();
										tableFields.add(new FilterCondition(((AttachmentBaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource()).getKeyField()));
										
										Vector criteria=new Vector();
																				
										criteria.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource()).getAuxiliaryField()), tempRange));
										criteria.add(new FilterNode(new FilterCondition(((BaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource()).getTablaColumn()), newAccount));
										
										Vector results=DatabaseSession.getInstance().queryFirst((AttachmentBaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource(), tableFields, criteria, 1);
										
										if (results!=null && results.size()>0) {
											subcurrent.setElementAt((Value) ((Vector) results.firstElement()).firstElement(), k);
										}
										else {
											subcurrent.setElementAt(new LongValue(0L), k);
										}
									}
								}
							}
						
							DatabaseSession.getInstance().queryAll(((FilterColumn) fieldsList.elementAt(i)).table, items, subitemsTemp, false);
						}
					}
					
					// Agent lines are regenerated only when the account really changed and the two
					// accounts' series values differ.
					if (copyLinks && newAccount!=null  && oldAccount!=null && !oldAccount.equals(newAccount) && source instanceof DocumentoComercial) {
						Vector items=new Vector();
						
						items.add(new FilterCondition(Series.getInstance().getItem(2)));
					
						Vector oldParams=DatabaseSession.getInstance().queryByAgent(Series.getInstance(), items, oldAccount.getKey());
						Vector newParams=DatabaseSession.getInstance().queryByAgent(Series.getInstance(), items, newAccount.getKey());
						
						if (!((Value) oldParams.firstElement()).equals(newParams.firstElement())) {
							DocumentGenerator.refreshAgentLines((DocumentoComercial) source, newRecordKey, (Vector) null);
						}
					}
				
					DatabaseSession.getInstance().setLogEnabled(true);
					
					afterDuplicate((LongValue) selected.firstElement(), newRecordKey);
				
					openRecord(newRecordKey);
				
					SpeechUtil.playSound("ok.wav");
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
			}
			else {
				// With several records, the work runs in ItemSaveThread, and the progress dialog
				// counts one step per selected record.
				int response=Dialogs.confirmMessage(Messages.format("deseasDuplicarLas1FichasSeleccionadas", new String[]{String.valueOf(selected.size())}));
			
				if (response==0) {
					Vector columns=new Vector();
					int codeIndex=-1;
					ReferenceValue newAccount=null;
				
					if (copyLinks && source instanceof BaseTable) {
						for (int i=0; i<source.getItems().size(); i++) {
							if (((BaseTable) source).getTablaColumn()==source.getItem(i)) {
								codeIndex=i;
							}
							
							columns.add(new FilterCondition(source.getItem(i)));
						}
					
						newAccount=AccountSearch.search(((BaseTable) source).getTablaColumn().getSource());
						
						if (newAccount==null) {
							return;
						}
					
						if (source.getAuxiliaryField().included) {
							columns.add(new FilterCondition(source.getAuxiliaryField()));
						}
					}
					else {
						for (int i=0; i<source.getItems().size(); i++) {
							columns.add(new FilterCondition(source.getItem(i)));
						}
					}
					
					final Vector selected2=selected;
					final int codeIndex2=codeIndex;
					final ReferenceValue newAccount2=newAccount;
					
					final ProgressDialog dlg=new ProgressDialog(Messages.get("duplicar"), false, false);
					dlg.setProgress(selected.size());
					dlg.showDialog();
					
					ItemSaveThread saver=new ItemSaveThread(this, "Duplicando", selected2, columns, codeIndex2, newAccount2, calculatedField, copyLinks, dlg);
					saver.start();
				}
			}
		}
	}
	
	public void afterDuplicate(LongValue oldKey, LongValue newKey) {
		
	}
	
	Semaphore jobSlots=new Semaphore(100);

	public boolean active=false;

}

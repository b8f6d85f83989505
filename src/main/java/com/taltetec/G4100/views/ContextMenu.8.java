package com.taltetec.G4100.views;

import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.compile.FilterPanel;
import com.taltetec.G4100.app.compile.SelectionPanel;
import com.taltetec.G4100.app.lists.BaseListPanel;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.security.RolePermissions;
import com.taltetec.G4100.app.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.ui.field.BaseField;
import com.taltetec.G4100.data.datetime.IntValue;
import com.taltetec.G4100.data.datetime.LongValue;
import com.taltetec.G4100.data.datetime.NumericValue;
import com.taltetec.G4100.data.datetime.ReferenceValue;
import com.taltetec.G4100.data.datetime.Value;
import com.taltetec.G4100.data.field.ListField;
import com.taltetec.G4100.data.field.RelationField;
import com.taltetec.G4100.data.filter.FilterCondition;
import com.taltetec.G4100.data.nodes.FilterNode;
import com.taltetec.G4100.data.tables.AttachmentBaseTable;
import com.taltetec.G4100.data.tables.BaseTable;
import com.taltetec.G4100.data.tables.Section;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ColorChooserField;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import java.util.Iterator;
import java.util.Vector;

public class ContextMenu implements DataSource, CloseGuard {
    public SortableTable selection2;
    protected Vector bindings; //Objetos back-office vinculados al Form
    
    AttachmentBaseTable source; //Tabla principal del Form
    Vector extras; //Condiciones auxiliares que limitan el Form
    Vector actions; //Campos con los valores de la ficha
    Vector selection; //Ficha seleccionada
    TabbedListPanel panel; //Panel de la ficha
    FilterPanel table; //Panel con los criterios globales de filtrado
    SelectionPanel extraSequence; //Criterios auxiliares de filtrado
    AccountChooser columnNames = null; //Valor de cabecera que limita las fichas de detalle
    Vector buttons; //Botones que dependen del estado del Form
	public int mode = 0; //0: sin ficha activa, 3: seleccion de varias fichas
	boolean deleted = false; //Estado de borrado de la ficha activa
    LongValue current;
    Vector entries = new Vector();
    Vector pending = new Vector();
    Vector certificateEntries;
	
	public void openRecord(LongValue key) {
    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

    	if(columnNames != null)
			columnNames.setEnabled(false);

		// A clone, so the conditions added below do not accumulate in the shared extras vector
		// across calls.
		Vector expressions = (Vector)extras.clone();

		if(source.isSoftDelete())
	    	expressions.add(new FilterCondition(new RelationField(source, "borrado", "", 1)));

		if(source instanceof BaseTable)
			expressions.add(new FilterCondition(((BaseTable)source).getTablaColumn()));

		Vector newEntries = DatabaseSession.getInstance().queryRows(source, expressions, key, new Vector());
		boolean newDeleted = false;

		if(source instanceof BaseTable && newEntries != null) {
			//Arrastra los valores relacionales del formulario desde el Vector principal
			columnNames.setValue((ReferenceValue)newEntries.lastElement());
			newEntries.removeElementAt(newEntries.size() - 1);
		}

		if(source.isSoftDelete() && newEntries != null) {
			//Captura el campo de borrado desde el Vector principal
			newDeleted = ((IntValue)newEntries.lastElement()).getInteger().intValue() > 0;
			newEntries.removeElementAt(newEntries.size() - 1);
		}

		//Lista con las columnas que hay que revisar para confirmar privilegios
		Vector definedPrivileges = (Vector)RolePermissions.windowCache.get(source.key);

		// The same key is re-read with the role's restricted columns. Null means the role may not
		// see this record, and nothing is loaded.
		if(newEntries != null && definedPrivileges != null && !definedPrivileges.isEmpty()) {
			Vector newRequest = new Vector();
			//Recarga la misma ficha ateniendo a las restricciones de acceso
			newRequest.add(new FilterCondition(source.getPrimaryField()));
			if(DatabaseSession.getInstance().queryRows(source, newRequest, key,
					definedPrivileges) == null) {
				Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
				return;
			}
		}

		loadRecord(newEntries);
		// The deletion flag is assigned only after loadRecord, and the panel is marked only when
		// the record is deleted.
		deleted = newDeleted;
		if(deleted)
			panel.setDeleted(deleted);
    }
	
	public void removeItems(Vector items) {
		if(items != null && items.size() > 0) { //Solo trabaja si hay algo seleccionado
			if(source instanceof BaseTable) { //Extrae el filtro que corresponde a la columna de cabecera
				for(Iterator ie = items.iterator(); ie.hasNext();) {
					FilterNode item = (FilterNode)ie.next();
					if(item.expression != null && item.expression.column instanceof ListField && ((ListField)item.expression.column).getSource().
							equals(((BaseTable)source).getTablaColumn().getSource())) {
						if(item.value instanceof LongValue)
							columnNames.setValue(DatabaseSession.getInstance().findDetailValue((AttachmentBaseTable)((BaseTable)source).getTablaColumn().getSource(),
									(LongValue)item.value));
						else {
							// A non-key value is resolved through the header table's auxiliary
							// field, and the first matching row is taken.
							Vector tempExpressions = new Vector();
							tempExpressions.add(new
									FilterNode(new FilterCondition(((AttachmentBaseTable)((BaseTable)source).getTablaColumn().getSource())
									.getAuxiliaryField()), item.value, item.type));
							columnNames.setValue((ReferenceValue)DatabaseSession.getInstance()
									.queryDefault((AttachmentBaseTable)((BaseTable)source).getTablaColumn().getSource(),
									tempExpressions).firstElement());
						}
						// Removing from the list being iterated is only valid because the loop
						// breaks right after. Another next() would throw
						// ConcurrentModificationException. The caller's vector loses the header
						// filter, which moves into columnNames instead.
						items.remove(item);
						break;
					}
				}
			}
			table.applyFilterRows(items);
			panel.setBusy(true);
		}
		// Edit mode is reapplied even when the selection was empty.
		setEditMode(true);
	}
	
	private void addPrintActions(NumericValue key) {
		applyCount(key, true);
	}
	
	private void applyCount(NumericValue counter, boolean addAction) {
		// An empty text counter, or a number of zero or less, means there is no record to look up.
		if(counter.isText?counter.getText().length() == 0:counter.getNumber() <= 0) { //Sin valor no hay ficha que buscar
            relinkRecords();
			return;
		}

		Vector expressions = new Vector(); //Aqui se siguen las claves al numero recibido
		//Se aplica un filtro al valor enviado basado en las columnas especificadas
		
		if(source instanceof BaseTable)
			expressions.addAll(columnNames.getValues());

		Vector newEntries = DatabaseSession.getInstance().queryRowsForParent(source, extras, counter, expressions);
		
		// No record has that counter. When adding, a new record starts with the counter copied
		// into the first field, otherwise the form is cleared.
		if(newEntries == null) {
		    if(addAction) { //Crea la correspondiente copia
		    	relinkRecords();
		    	((BaseField)actions.firstElement()).setValue2(counter); //Reasigna el valor para que continue la secuencia
		    }
		    else
		    	cancel2();
		}
		else {
			// The discard prompt is only shown once a record was actually found.
			if((mode==1 || mode==2) && !confirmDiscardChanges())
		    	return;

			//Lista con las columnas que hay que revisar para confirmar privilegios
			Vector definedPrivileges = (Vector)RolePermissions.windowCache.get(source.key);

			if(definedPrivileges != null && !definedPrivileges.isEmpty()) {
				// The restricted columns are appended to the header filter vector, which is used
				// only for the check below.
				expressions.addAll(definedPrivileges);
				Vector newRequest = new Vector();
				//Recarga la misma ficha ateniendo a las restricciones de acceso
				newRequest.add(new FilterCondition(source.getPrimaryField()));
				if(DatabaseSession.getInstance().queryRowsForParent(source, newRequest, counter,
						expressions) == null) {
					Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
				}
				else
					loadRecord(newEntries);
			}
			else
				loadRecord(newEntries);
		}
	}
	
    public boolean cancel2() {
        //Confirma antes de salir
    	if(mode == 3)
    		applyEditMode(false, false);

    	// Returns false only when the user keeps pending changes. Modes 1 and 2 are the states
    	// with edits to confirm.
    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return false;

        //Borra los datos de los controles visuales
        for(int i=0;i<actions.size();i++)
            ((BaseField)actions.elementAt(i)).clear();

        //Borra solamente las cajas de detalle de los niveles disponibles
        for(int i=0;i<bindings.size();i++)
			panel.setTabEnabled(((BaseListPanel)bindings
					.elementAt(i)).selectedIndex, ((BaseListPanel)bindings
					.elementAt(i)).canMove(null));

        // The tabs are emptied, and mode and the deleted flag are reset, only after the fields are
        // cleared.
        panel.tabs.setItems(new Vector());
        
        //Sin ficha seleccionada
        selection = null;

        ((BaseField)actions.firstElement()).reset();

        mode = 0;

        //Ficha activa sin borrar
        deleted = false;
        panel.setDeleted(false);
		
		//Botones desactivados
        for(Iterator ib = buttons.iterator(); ib.hasNext();)
            ((ColorChooserField)ib.next()).setEnabled(false);
        
        resetState();
        
        return true;
    }
    
    public void first() {
    	// In multi-selection the buttons page through selection2 instead of moving between
    	// records.
    	if(mode == 3) {
			selection2.goToFirstPage();
			return;
    	}

    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		// A copy, so the header and cascade criteria are not added into the filter panel's own
		// vector.
		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		loadRecord(DatabaseSession.getInstance().queryBasic(source, extras, expressions));
    }
    
    public void previous() {
    	if(mode == 3) {
			selection2.goToPreviousPage();
			return;
    	}

    	if(selection == null) { //Sin ficha activa se va la primera
    		first();
    		return;
    	}

    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		Vector newEntries;
		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		// Navigation steps from element 1 of selection, the record's counter, while element 0 is
		// its key. Null means there is no neighbour under the current filters.
		newEntries = DatabaseSession.getInstance().queryRowsForDetail(source, extras, (NumericValue)selection.elementAt(1), expressions);
		if(newEntries != null)
			loadRecord(newEntries);
		else
        	SpeechUtil.playSound("mal.wav");
    }
    
    //Este metodo vuelve a leer la ficha activa limpiando las modificaciones
    public void refresh() {
    	// References are refreshed before the record or list is re-read.
    	updateReferences();
    	
    	if(mode == 3)
    		setEditMode(true);
    	else if(selection != null)
    		openRecord((LongValue)selection.elementAt(0));
    	else
    		cancel2(); //Si no hay una ficha activa termina
    }
    
    public void next() {
    	if(mode == 3) {
			selection2.moveNext();
			return;
    	}

    	if(selection == null) { //Sin ficha activa se va la ultima
    		last();
    		return;
    	}
    	
    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		Vector newEntries;
		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		newEntries = DatabaseSession.getInstance().queryRowsForNext(source, extras, (NumericValue)selection.elementAt(1), expressions);
		if(newEntries != null)
			loadRecord(newEntries);
		else
        	SpeechUtil.playSound("mal.wav");
    }
    
    public void last() {
    	if(mode == 3) {
			selection2.findValue();
			return;
    	}

    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		loadRecord(DatabaseSession.getInstance().queryFromStart(source, extras, expressions));
    }
    
    public void deleteSelected() {
        // Deleting needs access level 5 or higher.
        if(source.getAccessLevel() < 5) {
        	SpeechUtil.playSound("mal.wav");
        	Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }

		//Borra las fichas seleccionadas
    	if(mode == 3) {
    		Vector items = selection2.getPageKeys();
    		if(items.size() == 0)
    			return;
    		
        	if(confirmDelete(items)) {
        		final Vector selected = items;
        		final ProgressDialog progress = new ProgressDialog(Messages.get("borrar"), false, true);
        		progress.setProgress(selected.size());
        		progress.showDialog();
        			
        		//El sumador asigna un corrector para cada registro que hay que ajustar
        		new Thread(() -> {
        			Vector items2 = new Vector();
        			Vector keys = new Vector();
        			Vector removed = new Vector();
        			
        			//Se borran en lotes de 1000
        			for(int i = 0; i < selected.size(); i += 1000) {
        				Vector entries = new Vector();
        				for(int k = i; k < selected.size() && k < i + 1000; k++)
        					entries.add((LongValue)selected.get(k));
            		
        				Vector tempExpressions = new Vector();
            	
        				//Las columnas son priva y los detalles
        				tempExpressions.add(new FilterCondition(source.getAuxiliaryField()));
        				if(source instanceof BaseTable)
        					tempExpressions.add(new FilterCondition(((BaseTable)source).getTablaColumn()));
            	
        				Vector tempConditions = new Vector();
        				tempConditions.add(new FilterNode(new FilterCondition(source.getPrimaryField()), entries));
            	
        				// Before each batch is deleted, its rows are read to keep the highest
        				// counter per header key in the parallel vectors items2 and keys. A
        				// one-column row has no header key, so it shares a single slot stored
        				// under a null key.
        				for(Iterator it = DatabaseSession.getInstance().queryOrderedFull(source, tempExpressions,
        						tempConditions, 0, null, null, false).iterator(); it.hasNext();) {
        					Vector row = (Vector)it.next();

        					if(row.size() == 1) {
        						if(items2.size() == 0) {
        							items2.add((NumericValue)row.elementAt(0));
        							keys.add(null);
        						}
        						else if(((NumericValue)items2.firstElement()).compareValues(
        								(Value)row.elementAt(0)) < 0)
        							items2.setElementAt((NumericValue)row.elementAt(0), 0);
        					}
        					else {
        						LongValue idKey = (LongValue)row.elementAt(1);
        						int index = keys.indexOf(idKey);
        				
        						if(index == -1) {
        							keys.add(idKey);
        							items2.add((NumericValue)row.elementAt(0));
        						}
        						else if(((NumericValue)items2.elementAt(index)).compareValues((Value)row.elementAt(0)) < 0)
        							items2.setElementAt((NumericValue)row.elementAt(0), index);
        					}
        				}

        				//Borra los registros del lote
        				removed.addAll(DatabaseSession.getInstance().queryFlag(source, entries, false));

        				// The progress dialog is advanced once per key in the batch.
        				for(Iterator ik = entries.iterator(); ik.hasNext(); ik.next())
        					progress.reset();

        				// Cancellation is checked only after a batch is already deleted. The
        				// counters collected so far are still adjusted below.
        				if(progress.isCancelled())
        					break;
        			}

        			progress.setProgress(0);
        		
        			//Genera los eventos necesarios para los ganchos
        			if(!removed.isEmpty())
        				onItemsRemoved(removed);
        		
        			progress.close();
        		
        			// Counters are adjusted once per header key, after all batches, using the
        			// maximum counter seen for that key.
        			for(int i2 = 0; i2 < keys.size(); i2++)
        				adjustCounter((NumericValue)items2.elementAt(i2), (LongValue)keys.elementAt(i2), false);

        			setEditMode(true);
        		}).start();
        	}
    	}
    	else if(mode == 1) { //Borra o restaura la ficha activa
        	if(selection == null)
        		return;

    		//Si la ficha activa esta borrada la restaura
    		if(deleted) {
    			if(Dialogs.confirmMessage(Messages.get("deseasRecuperarLaFichaSeleccionada")) == 0) {
        			DatabaseSession.getInstance().attachAgent((Section)source, (LongValue)selection.elementAt(0));
        			openRecord((LongValue)selection.elementAt(0));
    			}
    		}
    		else {
    			Vector items = new Vector();
    			items.add((LongValue)selection.elementAt(0));
    			NumericValue deletedValue = (NumericValue)selection.elementAt(1);

    			// The user is asked first. Because of short-circuiting, isLinked is only called
    			// after confirmation.
    			if(confirmDelete(items) && DatabaseSession.getInstance().isLinked(source, (LongValue)items.elementAt(0))) {
    				// The counter is adjusted before the hook runs and before the form is cleared,
    				// while selection still holds the deleted record.
    				adjustCounter(deletedValue, columnNames != null ? columnNames.getSelected().getKey() : null, false);

					onItemsRemoved(items);
    				// Mode drops to 0 before cancel2 so that cancel2 does not ask
    				// confirmDiscardChanges about a record that no longer exists.
    				mode = 0;
    				cancel2();
    			}
        	}
    	}
    }
    
    private void adjustCounter(NumericValue deletedValue, LongValue id, boolean isResume) {
    	if(!deletedValue.isText) { //Ajusta el maestro de acuerdo con el elemento posterior
			NumericValue value = DatabaseSession.getInstance().findDetail(source, id, false);
			if(isResume) {
				if(deletedValue.getNumber() > value.getNumber()) {
					if(Dialogs.confirmMessage(Messages.get("modificarElContador")) == 0) {
						Vector expressions = new Vector();
				
						// Only the fourth slot carries a value, and the first three stay null.
						expressions.add(null);
						expressions.add(null);
						expressions.add(null);
						expressions.add(new NumericValue(deletedValue.getNumber() + 1));
				
						if(source instanceof BaseTable)
							DatabaseSession.getInstance().applyLookupDefault(ValueCache.getHolderFor((BaseTable)source, id), expressions);
						else
							DatabaseSession.getInstance().applyLookupDefault(ValueCache.getListViewFor(source), expressions);
					}
				}
			}
			else if(value.getNumber() == deletedValue.getNumber() + 1) {
				if(Dialogs.confirmMessage(Messages.get("modificarElContador")) == 0) {
					Vector tempExpressions = new Vector();
					tempExpressions.add(new FilterCondition(source.getAuxiliaryField()));
			
					//Las columnas son priva y los detalles
					Vector expressions = new Vector();
					// The header filter is added only when a header key exists. Without it, the
					// previous record is searched across the whole table.
					if(id != null && source instanceof BaseTable)
						expressions.add(new FilterNode(new FilterCondition(((BaseTable)source).getTablaColumn()), id));

					Vector thirdExpressions = DatabaseSession.getInstance().queryRowsForDetail(source, tempExpressions, deletedValue, expressions);
				
					Vector alternateExpressions = new Vector();
					alternateExpressions.add(null);
					alternateExpressions.add(null);
					alternateExpressions.add(null);
					if(thirdExpressions != null)
						alternateExpressions.add(new NumericValue(((NumericValue)thirdExpressions.firstElement()).getNumber() + 1));
					else
						alternateExpressions.add(new NumericValue(1));
				
					if(source instanceof BaseTable)
						DatabaseSession.getInstance().applyLookupDefault(ValueCache.getHolderFor((BaseTable)source, id), alternateExpressions);
					else
						DatabaseSession.getInstance().applyLookupDefault(ValueCache.getListViewFor(source), alternateExpressions);
				}
			}
    	}
    }
    
    //Muestra un menu para restaurar o borrar definitivamente la ficha activa
    public void showRestoreMenu() {
    	// Only a deleted active record offers restore or permanent deletion.
    	if(mode == 1 && deleted) {
        	PopupMenuPanel menu = new PopupMenuPanel();

            menu.addChild(new ActionMenuItem(null, Messages.get("restaurar"), e -> deleteSelected()));

            menu.addChild(new ActionMenuItem(null, Messages.get("borrarDefinitivamente"), e -> {
        			if(Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada")) == 0) {
        				Vector expressions = new Vector();
        				expressions.add(new FilterNode(new FilterCondition(source.getPrimaryField()), (Value)selection.elementAt(0)));
        				DatabaseSession.getInstance().deleteRecords(source, expressions);
        	    		// Mode is still 1 here, so cancel2 can still ask confirmDiscardChanges.
        	    		cancel2();
        			}
            }));

            menu.showAt(panel.getHeader().popupAnchor, 10, 10);
    	}
    }
    
	protected boolean confirmDelete(Vector alternateIds) {
		int answer;
		
		if(alternateIds.size() == 1)
			answer = Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada"));
		else
			answer = Dialogs.confirmMessage(Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[] {String.valueOf(alternateIds.size())}));
		
		// An answer of 0 confirms. More than one key uses the plural message with the count.
		return answer == 0;
	}
	
	/**
	 * An empty hook called with the keys just deleted.
	 */
	protected void onItemsRemoved(Vector alternateIds) {
		
	}
}

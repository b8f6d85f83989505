package com.taltetec.G4100.views;

import com.taltetec.G4100.a.accountdigits.EmptyFieldMessage;
import com.taltetec.G4100.a.accountdigits.FieldChecker;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.history.ChangeHistoryPanel;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.BaseTextField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.EditableCell;
import com.taltetec.G4100.ui.field.GroupedCodeField;
import com.taltetec.G4100.ui.field.HelpableTextField;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.ui.field.RecordSearchPanel;
import com.taltetec.G4100.ui.field.SearchPanel;
import com.taltetec.G4100.ui.field.TextInputPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Panel que muestra un registro. El usuario puede cambiar el registro, salvar y cancelar los cambios
 */
public class RecordPanel  implements DataSource {
    // para estados: -1 - en blanco; 0-nuevo, 1-uno seleccionado, 2-uno no salvado

// VISION FUNCIONAL Y ESTADO

    static final int DELETED=-1;
    /**
     * NEW is a blank record with no key, SAVED is a record loaded from the table, and EDIT is a
     * new record that has not been saved yet.
     */
    static final int NEW=0;
    static final int SAVED=1;
    static final int EDIT=2;

    EmptyFieldMessage primaryModel;
    FieldChecker secondaryModel;

// ELEMENTOS DE LA INTERFAZ

    WatermarkedPanel view=new WatermarkedPanel();
    BaseField currentField;
    ContextMenu listener;

    ResultGridPanel layoutRoot;
    Vector sections;

// RESTO DE ELEMENTOS PRIVADOS

    AttachmentBaseTable table;

    /**
     * Clave del registro actual de la vision
     */
    LongValue currentKey;
    /**
     * Clave del registro que se dio originalmente
     */
    LongValue originalKey;

    /**
     * The panel starts blank until loadKey or applyRecord supplies a key.
     */
    int state=NEW;
    Vector savedValues;

    public RecordPanel(AttachmentBaseTable table, BaseField currentField, ContextMenu listener) {
        this.table=table;
        this.currentField=currentField;
        this.listener=listener;

    // PRIMERA VISION: CAMPOS SIN CLAVES PRINCIPALES ni OCULTOS
        primaryModel=new EmptyFieldMessage(table);
        secondaryModel=new FieldChecker(table);
        LongValue primaryField=(LongValue) ValueCache.getValueOf(ValueCache.getMenuFor((Section)table));
        // A positive menu value for this table means the fields come from the report-lines vision.
        // Otherwise the table's own fields are used.
        if (primaryField!=null && primaryField.getValue5().longValue()>0) {
            // USA LA VISION DE LINEAS DE INFORME
            Section vision=VistaTablaLineas.getVistaTablaLineas();
            // Filtro: los campos de esta vision que sean para esta tabla
            Vector filters=new Vector();
            // Only rows whose item 0 matches this table's menu value are kept. Item 1 is the
            // single column returned.
            filters.add(new FilterNode(new FilterCondition(vision.getItem(0)),primaryField));
            Vector availableFields=new Vector();
            availableFields.add(new FilterCondition(vision.getItem(1)));
            Vector group=new Vector();
            group.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(7)));
            group.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(8)));
            group.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(9)));
            group.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getHelper()));
            // There is one sort order for each grouping column, in the same order, so the two
            // lists must stay the same length.
            Vector ascendings=new Vector();
            ascendings.add(SortOrder.ASCENDING);
            ascendings.add(SortOrder.ASCENDING);
            ascendings.add(SortOrder.ASCENDING);
            ascendings.add(SortOrder.ASCENDING);

            Vector reportFields=DatabaseSession.getInstance().queryWithLists(vision, availableFields, filters, 0, group, ascendings, false, false);

            Vector items=new Vector();
            for (Iterator<Vector> i=reportFields.iterator(); i.hasNext();) {
                // The first element of each result row names a field of this table.
                FilterCondition reportField=new FilterCondition(table,(TextValue)i.next().firstElement());

                // si la coleccion de criterios esta vacia y no es un campo de codigo, se selecciona el campo
                if (reportField.criteria.getItems().size()==0 && !(reportField.column instanceof CodeField))
                    items.add(reportField);
            }
            // generar la ventana a partir de la primera vision

            Vector result=new Vector();
            result.add(ElementFactory.createElements(items,this));

            // primer campo es  el auxiliar 
            ((Vector)result.firstElement()).insertElementAt(new LabeledFieldPanel(new FilterCondition(table.getAuxiliaryField())),0);

            layoutRoot=new ResultGridPanel(result);
            // This is the same Vector held by the layout, so sections and the grid share one list
            // of panels.
            sections=(Vector)result.elementAt(0);
        } else {        // si no, los campos normales de la tabla
            Vector items=new Vector();
            for (Iterator<Field> i=table.getFields().iterator(); i.hasNext();) {
                Field normalField=i.next();
                if (!(normalField instanceof CodeField))
                    items.add(new FilterCondition(normalField));
            }

            // generar la ventana a partir de la vision por defecto
            Vector result=new Vector();
            result.add(ElementFactory.createElements(items,this));

            // primer campo es el auxiliar
            ((Vector)result.firstElement()).insertElementAt(new LabeledFieldPanel(new FilterCondition(table.getAuxiliaryField())),0);
            layoutRoot=new ResultGridPanel(result);

            sections=(Vector)result.elementAt(0);
        }

        // anadir listener
        for (int i=0; i<sections.size(); i++)
            ((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).addFocusListener2(new FocusRefresher2(this, listener));

        ((BaseField)((BasePanel)sections.firstElement()).getControls().firstElement()).attachListeners();
        ((BaseField)((BasePanel)sections.firstElement()).getControls().firstElement()).addKeyListener2(new ShortcutKeyHandler(this));
        // This replaces the panel created by the field initializer.
        view=new WatermarkedPanel();
        view.setLayout2(new BorderLayout());
        view.addChild(layoutRoot,"Center");
        ToolBarPanel panelBarra=new ToolBarPanel(1);
        ImageButton nuevoButton=new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
        nuevoButton.addActionListener3(event -> cancelEdit());
        panelBarra.addChild(nuevoButton);
        ImageButton buscarButton=new ImageButton("buscar.png", ThemeManager.mediumSpacing);
        buscarButton.addActionListener3(event -> quickSearch());
        buscarButton.addMouseListener2(new ContextMenuHandler(this, buscarButton));
        panelBarra.addChild(buscarButton);
        ImageButton verButton=new ImageButton("ver.png", ThemeManager.mediumSpacing);
        verButton.addActionListener3(event -> {
            // Viewing needs a saved record; in any other state currentKey does not name a stored
            // row.
            if (state==SAVED)
                MenuActions.showRecordEditorFor(table, currentKey);
        });
        panelBarra.addChild(verButton);
        ImageButton limpiarButton=new ImageButton("limpiar.png", ThemeManager.mediumSpacing);
        // Applying an empty reference with key 0 sets the state to NEW, which clears every field.
        limpiarButton.addActionListener3(event -> applyRecord(new ReferenceValue(new LongValue(0L),new NumericValue(""), new TextValue(""))));
        panelBarra.addChild(limpiarButton);

        panelBarra.finishLayout();

        view.addChild(panelBarra,"West");

        ActionListener cambios;

        for (Iterator<BasePanel> i=sections.iterator(); i.hasNext(); ) {
            for (Iterator<BaseField> j=i.next().getControls().iterator(); j.hasNext(); ) {
                final BaseField field=j.next();
                // The change-history item is added only when both the table and the column track
                // changes.
                if (table.visible && field.getContext().column.tracksChanges()) {
                    cambios= event -> {
                        // The history is shown only for a saved record, because only then does
                        // currentKey name a stored row.
                        if (state==SAVED)
                            ChangeHistoryPanel.showChanges(table, currentKey, field.getContext());
                    };

                    // Only the first matching type gets the item. If one of these types extends
                    // another, the more specific type must be tested first. Fields of any other
                    // type get no history item.
                    if (field instanceof BaseTextField)
                        ((BaseTextField)field).getInput().popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof CodeSearchPanel)
                        ((CodeSearchPanel)field).searchField.popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof RecordSearchPanel)
                        ((RecordSearchPanel)field).searchBox.popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof SearchPanel)
                        ((SearchPanel)field).codeField.popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof TextInputPanel)
                        ((TextInputPanel)field).input.popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof GroupedCodeField)
                        ((GroupedCodeField)field).textField.popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof RadioField)
                        ((RadioField)field).popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                    else if (field instanceof HelpableTextField)
                        ((HelpableTextField)field).popupMenu.insert(new ActionMenuItem(null,Messages.get("cambios"),cambios),-1);
                }
            }
        }
    }


// METODOS EXTERNOS

    /**
     * Prepara un registro nuevo sin salvar
     */
    public void cancelEdit() {
        // A deleted panel ignores this action, like every other action that changes the record.
        if (state==DELETED)
            return;
        // Here -1 marks a new unsaved record. The state is set to EDIT directly, so the -1 is not
        // read as DELETED the way loadKey would read it.
        currentKey=new LongValue(-1L);
        state=EDIT;
        if (currentField instanceof RecordSearchPanel)
            ((RecordSearchPanel)currentField).selectRecord(new LongValue(0L),new NumericValue(""));
        else if (currentField instanceof CodeSearchPanel)
            ((CodeSearchPanel)currentField).applySelection(new LongValue(0L),new NumericValue(""), new TextValue(""));
        updateView();
    }

    /**
     * Rellena campos correspondientes a la fila con esa clave. Resetea valores de estado
     */
    public void loadKey(LongValue key) {
        // originalKey is set only here. hasPendingChanges(true) compares the current key against
        // it.
        currentKey=key;
        originalKey=key;
        // In loadKey, -1 means deleted, 0 means blank, and any other key means a stored record.
        if (currentKey.getValue5().longValue()==-1)
            state=DELETED;
        else if (currentKey.getValue5().longValue()==0)
            state=NEW;
        else state=SAVED;
        updateView();
    }

    /**
     * Puts the picker back on the record whose key value is given (the value it held before it
     * was opened again), as loadKey; a null value leaves it blank.
     */
    public void setValue(Long key) {
        loadKey(new LongValue(key == null ? 0L : key.longValue()));
    }

    /** Positions the picker on the record with the given key, as loadKey; the name the record views use. */
    public void select(LongValue key) {
        loadKey(key);
    }

    /**
     * Tras seleccionar un elemento, rellena campos correspondientes a la fila con esa clave
     */
    public void applyRecord(ReferenceValue reference) {
        // Unlike loadKey, this keeps originalKey and never sets DELETED. Key 0 gives NEW; any
        // other key gives SAVED.
        if (state==DELETED)
            return;
        currentKey=reference.getKey();
        if (currentKey.getValue5().longValue()==0)
            state=NEW;
        else state=SAVED;
        if (currentField instanceof RecordSearchPanel)
            ((RecordSearchPanel)currentField).selectRecord(reference.getKey(),reference.getRange());
        else if (currentField instanceof CodeSearchPanel)
            ((CodeSearchPanel)currentField).applySelection(reference.getKey(),reference.getRange(), reference.getTag());
        updateView();
    }


// METODOS PRIVADOS

    /**
     * Parte 1: Carga los campos de la bd en la vision
     */
    private void search(NumericValue helper) {
        if (state==DELETED)
            return;
        // los campos que voy a devolver
        Vector conditions=new Vector();
        // The columns are requested in the order key, auxiliary, tag, to match the order of the
        // ReferenceValue constructor below.
        conditions.add(new FilterCondition(table.getHelper()));
        // Auxiliar de consulta
        conditions.add(new FilterCondition(table.getAuxiliaryField()));
        // Tag
        conditions.add(new FilterCondition(table.getTagField()));
        Vector selected=DatabaseSession.getInstance().queryByDetail(table, conditions, helper);
        // When no row matches, the panel falls back to an empty reference, which means state NEW.
        if (selected!=null) {
            applyRecord(new ReferenceValue((LongValue)selected.firstElement(),(NumericValue)selected.elementAt(1), (TextValue)selected.elementAt(2)));
        } else
            applyRecord(new ReferenceValue(new LongValue(0L),new NumericValue(""), new TextValue("")));
    }

    // metodo que recorre los fields y retorna true si las mismas ids de registro han sido modificadas
    protected boolean hasPendingChanges(boolean usarEstado) {
        // With usarEstado, an unsaved new record counts as a pending change. So does a key that
        // differs from the one given to loadKey.
        if (usarEstado && (state==EDIT || !originalKey.equals(currentKey)))
            return true;
        // comprobar cambios de los campos
        switch (state) {
            // Field values are compared only for a saved record. savedValues index i matches
            // section i because updateView queried the fields in section order.
            case SAVED:
                // si hay cambios, devolver true
                for (int i=1; i<sections.size(); i++)  // no se salva el primero
                    if (!((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getContext().column.isEditable())
                        continue;
                    else if (!((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getValue().equals(savedValues.elementAt(i)))
                        if (((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getContext().criteria.getItems().size()==0)
                            return true;
        }
        // In NEW, EDIT and DELETED with usarEstado false, nothing is reported as changed.
        return false;
    }

    /** Name used by ContextMenu for hasPendingChanges, when a record picker is open. */
    public boolean hasChanges(boolean usarEstado) {
        return hasPendingChanges(usarEstado);
    }

    /** Name used by ContextMenu for hasPendingChanges, when a code search is open. */
    public boolean isModified(boolean usarEstado) {
        return hasPendingChanges(usarEstado);
    }

    /**
     * Parte 2: Actualiza campos segun estado
     */
    private void updateView() {
        // The watermark is cleared first, so the "borrado" text appears only if this load sets it
        // again.
        view.setWatermarkText((String)null);

        switch (state) {
            // Si hay que borrar campos, dejar campos en blanco
            case DELETED:
            // DELETED falls through to NEW: both leave every field blank.
            case NEW:
                for (int i=0; i<sections.size(); i++)
                    ((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).clear2();
                break;

            // Si hay que cambiar la seleccion, cargar los campos correspondientes a la base de datos
            case SAVED:
                // The query columns follow the section order exactly, so the result lines up index
                // for index with the sections.
                Vector conditions=new Vector();
                for (Iterator<BasePanel> i=sections.iterator(); i.hasNext();)
                    conditions.add(((BaseField)i.next().getControls().firstElement()).getContext());
                // The deleted flag is appended last, which is why it is read below with
                // lastElement.
                if (table.hasDeletedFlag())
                    conditions.add(new FilterCondition(new ReferenceField(table,"borrado","borrado",new BooleanValue(false))));
                savedValues=DatabaseSession.getInstance().queryByAgent(table,conditions,currentKey);

                // A null result means no row was found for the key. The panel then drops back to
                // NEW with blank fields.
                if (savedValues!=null) {
                    for (int i=0; i<sections.size(); i++) //la clave primaria se carga igualmente
                        ((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).setValue2((Value)savedValues.elementAt(i));
                    // mensaje de borrado
                    if (table.hasDeletedFlag() && ((Boolean)((Value)savedValues.lastElement()).getValue()).booleanValue())
                        view.setWatermarkText(Messages.get("borrado"));
                } else {
                    state=NEW;
                    for (int i=0; i<sections.size(); i++)
                        ((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).clear2();
                }
                break;

            // A new record shows a placeholder in the key field and restores the values of the
            // other fields.
            case EDIT:
                ((EditableCell)((BasePanel)sections.firstElement()).getControls().firstElement()).showPlaceholder();
                for (int i=1; i<sections.size(); i++) // comenzar en el 1
                    ((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).restoreValue();
                break;
        }
    }

// OTROS METODOS

    /**
     * Busqueda rapida
     */
    final void quickSearch() {
        if (state==DELETED)
            return;
        // se genera un vector con los campos que se devolveran
        Vector selectedFields=new Vector();
        // consultar
        ReferenceValue selected=AccountSearch.searchRecord((CatalogBase)table, selectedFields);
        if (selected!=null) {
            applyRecord(selected);
        }
    }

    /**
     * Busqueda extendida
     */
    final void extendedSearch() {
        if (state==DELETED)
            return;

        // se genera un vector con los campos que se devolveran
        Vector selectedFields=new Vector();
        // consultar
        ReferenceValue selected=RecordSearchDialog.pickFichaIn(table,selectedFields);
        if (selected!=null) {
            applyRecord(selected);
        }
    }

    /**
     * Busqueda inteligente
     */
    final void smartSearch() {
        if (state==DELETED)
            return;
        // se genera un vector con los campos que se devolveran
        Vector selectedFields=new Vector();
        // consultar
        ReferenceValue selected=SearchDialog.searchRecordsWith(table,selectedFields,false);
        if (selected!=null) {
            applyRecord(selected);
        }
    }

    /**
     * Busqueda por grupos
     */

    final void groupSearch() {
        if (state==DELETED)
            return;
        // se genera un vector con los campos que se devolveran
        Vector selectedFields=new Vector();
        // consultar
        ReferenceValue selected=SearchDialog.searchRecordsWith(table,selectedFields,true);
        if (selected!=null) {
            applyRecord(selected);
        }
    }


    /**
     * Parte 3: Comprueba vision actual y salva si es preciso, a la tabla y campos correspondientes. Retorna campo de la clave salvado
     */
    public ReferenceValue commit() {
        // For a new record, every field after section 0 is written. The auxiliary value is written
        // only when the user entered one.
        if (state==EDIT)
        // salvar
        {
            Vector changedFields=new Vector();
            Vector changedValues=new Vector();

            // la clave primaria se salva si no esta vacia
            if (!((BaseField)((BasePanel)sections.firstElement()).getControls().firstElement()).getValue().isEmpty2()) {
                changedFields.add(table.getAuxiliaryField());
                changedValues.add(((BaseField)((BasePanel)sections.firstElement()).getControls().firstElement()).getValue());
            }
            // el resto de campos
            for (int i=1; i<sections.size(); i++)  // no se salva el primero. Comienza en EL 1
            {
                changedFields.add(((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getContext().column);
                changedValues.add(((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getValue());
            }

            // The key returned by the insert is used to reload the record, so after this the state
            // is SAVED for any key other than 0.
            currentKey=DatabaseSession.getInstance().firstRecord(table,changedFields,changedValues, true);
            applyRecord(DatabaseSession.getInstance().loadRecord(table,currentKey));
        }
        // registro existente
        else if (state==SAVED) {
            // An existing record is written only when an editable field without criteria differs
            // from the loaded value.
            if (hasPendingChanges(false))
            {
                Vector changedFields=new Vector();
                Vector changedValues=new Vector();

                // la clave primaria se salva si no esta vacia
                if (!((BaseField)((BasePanel)sections.firstElement()).getControls().firstElement()).getValue().isEmpty2()) {
                    changedFields.add(table.getAuxiliaryField());
                    changedValues.add(((BaseField)((BasePanel)sections.firstElement()).getControls().firstElement()).getValue());
                }
                // el resto de campos
                for (int i=1; i<sections.size(); i++)  // no se salva el primero
                {
                    changedFields.add(((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getContext().column);
                    changedValues.add(((BaseField)((BasePanel)sections.elementAt(i)).getControls().firstElement()).getValue());
                }
                DatabaseSession.getInstance().updateLinks(table, currentKey, changedFields, changedValues);
            }
        }

        // devolver el registro salvado o uno vacio
        if (state==SAVED)
            return DatabaseSession.getInstance().loadRecord(table, currentKey);
        else return new ReferenceValue(new LongValue(0L),null,null);
    }

    // IMPLEMENTACION DE DATASOURCE
    @Override
    public LongValue getHeader() {
        // The header key is 0 while the record is new, the stored key once saved, and null when
        // the panel is blank or deleted.
        if (state==EDIT)
            return new LongValue(0L);
        else if (state==SAVED)
            return currentKey;
        else return null;
    }

    @Override
    public AttachmentBaseTable getFooter() {
        return table;
    }


    // EL FRAME DE LA VISION
    public WatermarkedPanel getView() {
        return view;
    }
}

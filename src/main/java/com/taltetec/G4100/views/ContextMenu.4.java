package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.model.criteria.FilterColumn;
import com.taltetec.G4100.model.criteria.FilterCondition;
import com.taltetec.G4100.model.criteria.FilterList;
import com.taltetec.G4100.model.fields.ListField;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.tables.AbstractVatBreakdownTable;
import com.taltetec.G4100.model.tables.AgentTable;
import com.taltetec.G4100.model.tables.ArchivedDocumentBreakdownDef;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.CollectionRemittance;
import com.taltetec.G4100.model.tables.CollectionsList;
import com.taltetec.G4100.model.tables.ConsumptionLine;
import com.taltetec.G4100.model.tables.CreditorsTable;
import com.taltetec.G4100.model.tables.DocumentLines;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.model.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.model.tables.InventoryCountLines;
import com.taltetec.G4100.model.tables.InventoryCountTable;
import com.taltetec.G4100.model.tables.InvoiceExpenseLines;
import com.taltetec.G4100.model.tables.ManufacturingLines;
import com.taltetec.G4100.model.tables.ManufacturingTable;
import com.taltetec.G4100.model.tables.OpenTabTable;
import com.taltetec.G4100.model.tables.PaymentRemittance;
import com.taltetec.G4100.model.tables.PaymentTable;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.ProveedorTable;
import com.taltetec.G4100.model.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.model.tables.SalesDocument;
import com.taltetec.G4100.model.tables.TransportistaTable;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.ui.callbacks.CloseGuard;
import com.taltetec.G4100.ui.callbacks.DataSource;
import com.taltetec.G4100.ui.database.DatabaseSession;
import com.taltetec.G4100.ui.editors.BindingEditor;
import com.taltetec.G4100.ui.editors.ListEditor;
import com.taltetec.G4100.ui.widgets.fields.BaseField;
import com.taltetec.G4100.ui.widgets.fields.CodeSearchPanel;
import com.taltetec.G4100.ui.widgets.fields.RecordSearchPanel;
import com.taltetec.G4100.ui.widgets.panels.InfoPanel;
import java.util.Vector;

/**
 * Menu over the table held in source; each binding is treated as a BindingEditor and each action
 * as a field that may carry a search picker.
 */
public class ContextMenu implements DataSource, CloseGuard
    {
    protected Vector bindings;
    Vector actions;
    AttachmentBaseTable source;
    LongValue current;

    // Actualiza en la tabla de pestañas abiertas las referencias del usuario actual a esta tabla
    private void buildReferenceItems()
        {
        Vector conditions, tuple;
        int i, j, start;
        FilterCondition cond;

        // Eliminar los registros previos de la tabla para el usuario actual
        conditions= new Vector();
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getField(0)), new TextValue(source.getTableName())));
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getField(1)), Aplicacion.currentUser.getKey()));
        // Old rows for this table and user are removed first so repeated calls do not pile up
        // rows; the match is on field 0 (table name) and field 1 (user key).
        DatabaseSession.getInstance().removeRecords(OpenTabTable.getInstance(), conditions);
 
        // Listar los campos de la tabla con un panel de búsqueda activo que apunta a otra tabla
        start= 0;
        tuple= new Vector();
        // Only actions whose record or code search picker is active and whose context is a
        // ListField sourced from an AttachmentBaseTable are considered.
        for (i= 0; i < actions.size(); i++)
            if ( (actions.elementAt(i) instanceof RecordSearchPanel && ((RecordSearchPanel) actions.elementAt(i)).isPickerActive() || actions.elementAt(i) instanceof CodeSearchPanel && ((CodeSearchPanel) actions.elementAt(i)).hasPicker()) && ((BaseField) actions.elementAt(i)).getContext().name instanceof ListField && ((ListField) ((BaseField) actions.elementAt(i)).getContext().name).getSource() instanceof AttachmentBaseTable)
                for (j= 0; j < source.getFields().size(); j++)
                   if ( ((BaseField) actions.elementAt(i)).getContext().name.equals(source.getField(j)) )
                       {
                       tuple.add(new Vector());
                       ((Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
                       ((Vector) tuple.lastElement()).add(Aplicacion.currentUser);
                       ((Vector) tuple.lastElement()).add(new TextValue(source.getField(j).getFieldName()));
                       // At most one row per action: only the first source field that equals its
                       // context is recorded.
                       break;
                       }
        start+= tuple.size();

        // Añadir las tablas relacionadas que tienen un editor abierto con la misma condición
        Vector columns= source.getRelations();
        for (i= 0; i < columns.size(); i++)
            if ( ((FilterColumn) columns.elementAt(i)).table.getLevel() >= 2 && (!((FilterColumn) columns.elementAt(i)).visible || !(((FilterColumn) columns.elementAt(i)).table instanceof AgentTable || ((FilterColumn) columns.elementAt(i)).table instanceof ProveedorTable || ((FilterColumn) columns.elementAt(i)).table instanceof CreditorsTable || ((FilterColumn) columns.elementAt(i)).table instanceof TransportistaTable)) )
                {
                for (j= 0; j < bindings.size(); j++)
                     if ( (!(source instanceof PersonaTable) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof PersonaTable) || !((BindingEditor) bindings.elementAt(j)).getSelection().equals(new FilterCondition(PersonaTable.getPersonaTable().getField(23)))) && (!(source instanceof DocumentoComercial) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof DocumentLines)) && (!(source instanceof SalesDocument) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof PurchaseDocumentLineTable)) && (!(source instanceof ExpenseInvoiceTable) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof InvoiceExpenseLines)) && (!(source instanceof DocumentoComercial) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof ArchivedDocumentBreakdownDef)) && (!(source instanceof SalesDocument) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof AbstractVatBreakdownTable)) && (!(source instanceof ExpenseInvoiceTable) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof ExpenseInvoiceBreakdownDef)) && (!(source instanceof CollectionRemittance) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof CollectionsList)) && (!(source instanceof PaymentRemittance) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof PaymentTable)) && (!(source instanceof InventoryCountTable) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof InventoryCountLines)) && (!(source instanceof ManufacturingTable) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof ManufacturingLines)) && (!(source instanceof ManufacturingTable) || !(((BindingEditor) bindings.elementAt(j)).getTicket() instanceof ConsumptionLine)) && ((BindingEditor) bindings.elementAt(j)).selectedIndex != -1 && ((BindingEditor) bindings.elementAt(j)).getTicket().equals( ((FilterColumn) columns.elementAt(i)).table) )
                        {
                        cond= new FilterCondition( ((FilterColumn) columns.elementAt(i)).key);
                        if ( ((BindingEditor) bindings.elementAt(j)).getSelection().equals(cond) )
                            {
                            tuple.add(new Vector());
                            ((Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
                            ((Vector) tuple.lastElement()).add(Aplicacion.currentUser);
                            ((Vector) tuple.lastElement()).add(new TextValue( ((FilterColumn) columns.get(i)).table.getTableName() +"+"+ cond.toValue().getText()));
                            // Only the first editor whose selection equals the key condition adds
                            // a row for this relation.
                            break;
                            }
                        }
                // Repetir con las tablas relacionadas de segundo nivel
                Vector labels= ((FilterColumn) columns.elementAt(i)).table.getRelations();
                for (j= 0; j < labels.size(); j++)
                   {
                   // Second-level relations are checked even when the first-level one had no
                   // match, but only hidden ones from level 2 up.
                   if ( ((FilterColumn) labels.elementAt(j)).table.getLevel() >= 2 && !((FilterColumn) labels.elementAt(j)).visible )
                       {
                       // The condition joins the first-level key with a true-valued list on the
                       // second-level key, and editor selections are compared against it.
                       cond= new FilterCondition( ((FilterColumn) columns.elementAt(i)).key, new FilterList( ((FilterColumn) labels.elementAt(j)).key, Boolean.valueOf(true)));
                       for (int t= 0; t < bindings.size(); t++)
                            if ( ((BindingEditor) bindings.elementAt(t)).selectedIndex != -1 && ((BindingEditor) bindings.elementAt(t)).getTicket().equals( ((FilterColumn) labels.elementAt(j)).table) && ((BindingEditor) bindings.elementAt(t)).getSelection().equals(cond) )
                                {
                                tuple.add(new Vector());
                                ((Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
                                ((Vector) tuple.lastElement()).add(Aplicacion.currentUser);
                                ((Vector) tuple.lastElement()).add(new TextValue(((FilterColumn) labels.get(j)).table.getTableName() +"+"+ cond.toValue().getText()));
                                // At most one row for each second-level relation.
                                break;
                                }
                        }
                   }
                }                  
        
        // Columnas de las filas que se pasan a la tabla de pestañas abiertas; sin referencias se pasa una fila vacía
        Vector conds= new Vector();
        // Rows are passed as fields 0, 1 and 3 in that order, matching each tuple's table name,
        // current user and reference text; field 2 is not set.
        conds.add(OpenTabTable.getInstance().getField(0));
        conds.add(OpenTabTable.getInstance().getField(1));
        conds.add(OpenTabTable.getInstance().getField(3));
        // Only rows added after start count here, so the empty placeholder row is written when no
        // related table matched, even if search-panel rows were found.
        if (tuple.size() - start == 0)
	 {
	 tuple.add(new Vector());
         ( (Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
         ( (Vector) tuple.lastElement()).add(Aplicacion.currentUser);
         ( (Vector) tuple.lastElement()).add(new TextValue(""));
         }
                                 
       DatabaseSession.getInstance().queryAll(OpenTabTable.getInstance(), conds, tuple, false);
       }
                  
    // Crear un editor por cada tabla relacionada cuyo primer campo apunta a esta tabla
    protected void collectLinks(Vector labels, Vector withAction)
       {
       Vector columns;
       int i;
        
       columns= source.getRelations();
       for (i= 0; i < columns.size(); i++)
            if ( !((FilterColumn) columns.elementAt(i)).visible && !(((FilterColumn) columns.elementAt(i)).table instanceof AttachmentBaseTable) && ((FilterColumn) columns.elementAt(i)).table.getField(0) instanceof ListField && ((ListField) ((FilterColumn) columns.elementAt(i)).table.getField(0)).getSource().equals(source) )
                {
                labels.add( ((FilterColumn) columns.elementAt(i)).title);
                // withAction runs parallel to labels. Each entry holds one inner Vector holding
                // the InfoPanel that wraps the editor.
                withAction.add(new Vector());
                ((Vector) withAction.lastElement()).add(new Vector());
                // The editor's callback reloads this view.
                ListEditor e= new ListEditor(this, ((FilterColumn) columns.elementAt(i)).table, new FilterCondition (((FilterColumn) columns.elementAt(i)).key), event -> reload());
                ((Vector) ((Vector) withAction.lastElement()).lastElement()).add(new InfoPanel("", e));
                // The editor's selectedIndex is set to the index of its own label, for example 0
                // for the first link added.
                e.selectedIndex= labels.size() - 1;
                attachItem(e);
		}
        }
    }

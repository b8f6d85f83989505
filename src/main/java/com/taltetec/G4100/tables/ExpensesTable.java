/*
 * Defines the "gastos" expense-category table with fifteen columns: name, person, responsible
 * agent, notes, accounting account, journal, accounting description, period, formula, five amounts
 * and a type. The amounts take their decimal count from a settings parameter. Registry tables 184
 * and 153 link to this table through ListField columns, and the shared instance is the session
 * helper's table 161.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ExpensesTable extends AttachmentBaseTable {

public ExpensesTable(final DatabaseSession databaseSession) {
    super(databaseSession, "gastos", Messages.format("categoriasDe1", new String[]{Messages.get("gastos")}), 
            true, 162L);
    image="gastos.png";
    }

public static ExpensesTable getInstance() {
    return (ExpensesTable)DatabaseSession.getInstance().sessionHelper.getTable(161);
    }

@Override
public void defineFields() {
    addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.DefinitionRegistry.getTable(57)));
    addItem(new ListField(this, "id_agente", Messages.get("responsable"), Tables.DefinitionRegistry.getTable(67)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    // Besides its two numeric arguments, this lookup also takes the accounting-account table 133
    // from the registry.
    addItem(new LookupField(this, "cuenta_contable", Messages.get("cuentaContable"), 15,  10, 
            Tables.DefinitionRegistry.getTable(133)));
    addItem(new ListField(this, "id_diario", Messages.get("diario"), Tables.DefinitionRegistry.getTable(134)));
    addItem(new LookupField(this, "descripcion_contable", Messages.get("descripcionContable"), 50));
    addItem(new RelationField(this, "periodo", Messages.get("periodo"), 2));
    // The formula and type lists draw on ExpenseFormulaItems and ExpenseCategoryTypes, and each is
    // given its own LongValue.
    addItem(new ListField(this, "id_formula", Messages.get("formula"), 
            ExpenseFormulaItems.getInstance(), new LongValue(2L)));
    // The parameter is read and cast to Integer once per amount while defineFields runs. The int
    // is passed by value, so a later settings change does not reach fields already built, and a
    // non-Integer value throws ClassCastException.
    addItem(new DecimalField(this, "habitual", Messages.get("habitual"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
    addItem(new DecimalField(this, "maximo", Messages.get("maximo"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
    addItem(new DecimalField(this, "minimo", Messages.get("minimo"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
    addItem(new DecimalField(this, "presupuesto", Messages.get("presupuesto"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
    addItem(new DecimalField(this, "objetivo", Messages.get("objetivo"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
    addItem(new ListField(this, "id_tipo", Messages.get("tipo"), ExpenseCategoryTypes.getInstance(),
            new LongValue(1L)));
    // Indices 0 to 2 (nombre, id_persona, id_agente) are made read-only.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    }

@Override
public void addRelations() {
    // Table 184's item 5 and table 153's item 9 must be ListField columns, or the cast throws.
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(184), 
            (ListField)Tables.DefinitionRegistry.getTable(184).getItem(5), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(153), 
            (ListField)Tables.DefinitionRegistry.getTable(153).getItem(9), false));
    // Base relations are added after the two above.
    super.addRelations();
    }
}

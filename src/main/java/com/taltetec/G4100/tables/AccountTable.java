/*
 * Defines the account table: its fields (accounting, name, two keys, person, notes, twelve monthly
 * amounts, total and balance), its link to table 137, and a refresh that recomputes the balance
 * field (index 19) for a set of accounts and the ancestor accounts above them in the code
 * hierarchy. Account codes are split into levels whose widths come from auxiliaryField.codes, and
 * a code of one level's cumulative length is the parent of the longer codes that start with it in
 * the same accounting. refreshWith works in batches of 1000 ids. For each batch it loads the
 * accounts, their missing ancestors and their unloaded direct children, adds each loaded account's
 * amounts from table 137, rolls the sums up from the deepest level to the top, and writes them
 * back with one updateAll. The remaining methods are lookups and aliases for the accounting field
 * and the code field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("serial")
public class AccountTable extends BaseTable {

    /**
     * Slot under which the session helper holds this table; getInstance casts whatever it finds
     * there.
     */
    private static final int TABLE_NUMBER = 133;

    public AccountTable(DatabaseSession session) {
        // The digits-per-level setting is read as text and passed to the base table; a config
        // entry that is not a TextValue throws ClassCastException here.
        super(session, "cuentas", Messages.get("cuentas"), true, ((TextValue) session.config.mapByName("digitos_por_nivel_cuentas")).getText(), 134L);
        image = "cuentas.png";
        popupListeners = true;
        refreshListeners = 1;

        displayName = Messages.get("cuenta");
    }
    
    public static AccountTable getInstance() {
        return (AccountTable) DatabaseSession.getInstance().sessionHelper.getTable(TABLE_NUMBER);
    }

    @Override
    public void defineFields() {
        // Every monetary field below uses the configured number of decimals for total prices; the
        // cast assumes the config value is an Integer.
        int decimals = (Integer) session.config.mapByName("decimales_precios_totales").getValue();
        // Field indexes follow the order of the addField calls: 0 accounting, 1 name, 2 and 3
        // keys, 4 person, 5 notes, 6 to 17 January to December, 18 total, 19 balance. The
        // index-based calls below and in refreshWith rely on this order.
        addField(new ListField(this, "id_contabilidad", Messages.get("contabilidad"), session.sessionHelper.getTable(131)));
        addField(new TextField(this, "nombre", Messages.get("nombre"), 50));
        addField(new ListField(this, "clave1", Messages.get("clave") + "1", session.sessionHelper.getTable(132)));
        addField(new ListField(this, "clave2", Messages.get("clave") + "2", session.sessionHelper.getTable(132)));
        addField(new ListField(this, "persona", Messages.get("personaAsociada"), session.sessionHelper.getTable(57)));
        addField(new TextField(this, "observacioens", Messages.get("observaciones")));
        addField(new DecimalField(this, "enero", Messages.get("enero"), decimals));
        addField(new DecimalField(this, "febrero", Messages.get("febrero"), decimals));
        addField(new DecimalField(this, "marzo", Messages.get("marzo"), decimals));
        addField(new DecimalField(this, "abril", Messages.get("abril"), decimals));
        addField(new DecimalField(this, "mayo", Messages.get("mayo"), decimals));
        addField(new DecimalField(this, "junio", Messages.get("junio"), decimals));
        addField(new DecimalField(this, "julio", Messages.get("julio"), decimals));
        addField(new DecimalField(this, "agosto", Messages.get("agosto"), decimals));
        addField(new DecimalField(this, "septiembre", Messages.get("septiembre"), decimals));
        addField(new DecimalField(this, "octubre", Messages.get("octubre"), decimals));
        addField(new DecimalField(this, "noviembre", Messages.get("noviembre"), decimals));
        addField(new DecimalField(this, "diciembre", Messages.get("diciembre"), decimals));
        addField(new DecimalField(this, "total", Messages.get("presupuesto"), decimals));
        addField(new DecimalField(this, "saldo", Messages.get("saldo"), decimals));

        selectedIndex = 1;
        getField(0).setReadOnly(true);
        getField(1).setReadOnly(true);
        getField(2).setReadOnly(true);
        // Field 19, the balance that refreshWith writes, is locked and not sortable; fields 18 and
        // 19 are both flagged unique.
        getField(19).setLocked(true);
        getField(19).setSortable(false);
        getField(19).setUnique(true);
        getField(18).setUnique(true);
        fields.add(ValueCache.findDescriptor("contabilidad_por_defecto"));
    }

    @Override
    public void addRelations() {
        // Rows of table 137 point at accounts through their field 1, and refreshWith sums those
        // rows per account over the same field.
        addRelation(new FilterColumn(session.sessionHelper.getTable(137), (ListField) session.sessionHelper.getTable(137).getField(1)));

        super.addRelations();
    }

    @Override
    public void refreshWith(DatabaseSession session,
            Vector rows, int reason, int digits, ProgressDialog dialog, ProgressDialog detailedDialog) {
        // Verbose output stays off for the whole refresh and is turned back on after the catch, so
        // it is restored even when a query throws an exception.
        session.setVerbose(false);
        try {
            // Only reason 0 does anything; any other reason leaves the table untouched.
            switch (reason) {
                case 0:
                    // Turns the per-level digit counts into cumulative code lengths: widths 1, 1,
                    // 2 give gradations 1, 2, 4, so codes of length 1, 2 and 4 are levels one to
                    // three.
                    Vector gradations = new Vector();
                    int acum = 0;
                    for (int i = 0; i < auxiliaryField.codes.size(); i++) {
                        acum = acum + (Integer) auxiliaryField.codes.elementAt(i);
                        gradations.add(acum);
                    }

                    // rows holds the account ids used as the id filter. They are processed 1000 at
                    // a time, so 2500 ids give batches of 1000, 1000 and 500, each with its own
                    // queries and update.
                    for (int pos = 0; pos < rows.size(); pos = pos + 1000) {

                        Vector rowsPart = new Vector();
                        for (int i = pos; i < rows.size() && i < pos + 1000; i++) {
                            rowsPart.add(rows.get(i));
                        }
                        
                        //Leer descendientes
                        HashMap currentRows = new HashMap();
                        // currentRows maps id to entry for every account loaded in this batch.
                        // hierarchy maps an accounting id to a map from code to entry.
                        // actualAncestorIDs collects the loaded ids for the table 137 query.
                        HashMap hierarchy = new HashMap();
                        Vector actualAncestorIDs = new Vector();
                        
                        Vector columns = new Vector();
                        columns.add(new FilterCondition(getIdField()));
                        columns.add(new FilterCondition(getCodeField()));
                        columns.add(new FilterCondition(getField(0)));
                        
                        Vector filters = new Vector();
                        filters.add(new FilterNode(new FilterCondition(getIdField()), rowsPart));
                        
                        // First query: id, code and accounting of the batch's own accounts.
                        Vector rst = session.queryOrderedFull(this, columns, filters, 0, null, null, false);

                        for (Object o : rst) {
                            Vector line = (Vector) o;
                            IdNameEntry entry = new IdNameEntry((Long) ((Value) line.get(0)).getValue(), ((Value) line.get(1)).asText(), (Long) ((Value) line.get(2)).getValue());
                            currentRows.put(entry.id, entry);
                            // Codes are grouped per accounting, so the same code in two
                            // accountings stays apart.
                            HashMap rels = (HashMap) hierarchy.computeIfAbsent(entry.value, x -> new HashMap());
                            rels.put(entry.name, entry);
                            actualAncestorIDs.add(new LongValue(entry.id));
                        }                        
                        columns.clear();
                        columns.add(new FilterCondition(getIdField()));
                        columns.add(new FilterCondition(getCodeField()));
                        columns.add(new FilterCondition(getField(0)));                        
                        
                        filters.clear();
                        // The top node takes one child group per accounting; if no group is added,
                        // the second query is skipped.
                        filters.add(new FilterNode(6));
                        
                        for (Object o : hierarchy.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            Vector conditions = new Vector();
                            for (Object o2 : (((HashMap) entry.getValue()).entrySet())) {
                                Map.Entry entryI = (Map.Entry) o2;
                                for (Object o3 : gradations) {
                                    int gradation = (Integer) o3;
                                    // For each level shorter than the code, the prefix of that
                                    // length is that level's ancestor code. With gradations 1, 2,
                                    // 4, code 4300 yields 4 and 43, then breaks at 4 because the
                                    // code is not longer than that.
                                    if (((String) entryI.getKey()).length() > gradation) {
                                        String superior = ((String) entryI.getKey()).substring(0, gradation);
                                        // Only ancestors absent from the batch are queried.
                                        if (!((HashMap) entry.getValue()).containsKey(superior)) {
                                            conditions.add(new FilterNode(new FilterCondition(getCodeField()), new NumericValue(superior)));
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // Each accounting with missing ancestors gets a group that pairs its
                            // accounting id with its prefix codes, so a prefix matches only within
                            // its own accounting.
                            if (!conditions.isEmpty()) {
                                ((FilterNode) filters.lastElement()).children.add(new FilterNode(7));
                                ((FilterNode) ((FilterNode) filters.lastElement()).children.lastElement()).children.add(new FilterNode(new FilterCondition(getField(0)), new LongValue((Long) entry.getKey())));
                                ((FilterNode) ((FilterNode) filters.lastElement()).children.lastElement()).children.add(new FilterNode(6));
                                ((FilterNode) ((FilterNode) ((FilterNode) filters.lastElement()).children.lastElement()).children.lastElement()).children.addAll(conditions);                                
                            }
                        }
                        // The ancestors found are added to the same maps as the batch accounts, so
                        // they are summed and written back too.
                        if (!((FilterNode) filters.lastElement()).children.isEmpty()) {
                            rst = session.queryOrderedFull(this, columns, filters, 0, null, null, false);

                            for (Object o : rst) {
                                Vector line = (Vector) o;
                                // Each result's accounting was a key in the filter, so hierarchy
                                // already has a map for it.
                                HashMap rels = (HashMap) hierarchy.get((Long) ((Value) line.get(2)).getValue());
                                IdNameEntry entry = new IdNameEntry((Long) ((Value) line.get(0)).getValue(), ((Value) line.get(1)).asText(), (Long) ((Value) line.get(2)).getValue());
                                rels.put(entry.name, entry);
                                currentRows.put(entry.id, entry);
                                actualAncestorIDs.add(new LongValue(entry.id));
                            }
                        }
                        // newRows maps an accounting id to the accounts one level below a loaded
                        // code that were not loaded themselves; their stored balance counts toward
                        // their parent, but they are not rewritten.
                        HashMap newRows = new HashMap();                        
                        
                        //query of the next-level accounts below the loaded ones that are not loaded yet
                        columns.clear();
                        columns.add(new FilterCondition(getIdField()));
                        columns.add(new FilterCondition(getCodeField()));
                        columns.add(new FilterCondition(getField(0)));
                        // The balance column is fetched here because these unloaded children
                        // contribute their stored value.
                        columns.add(new FilterCondition(getField(19)));
                        
                        filters.clear();
                        filters.add(new FilterNode(6));
                        
                        for (Object o : hierarchy.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            Vector conditions = new Vector();
                            for (Object o2 : (((HashMap) entry.getValue()).entrySet())) {
                                Map.Entry entryI = (Map.Entry) o2;
                                // superiorGradation is the first level longer than the code. With
                                // gradations 1, 2, 4, code 43 gives 4, while code 4300 finds none,
                                // stays 0 and adds no condition.
                                int superiorGradation = 0;
                                for (Object o3 : gradations) {
                                    int gradation = (Integer) o3;
                                    if (gradation > ((String) entryI.getKey()).length()) {
                                        superiorGradation = gradation;
                                        break;
                                    }
                                }
                                if (superiorGradation > 0) {
                                    // Pairs this code with the next level's length; these are the
                                    // conditions for the next-level accounts described in the
                                    // comment above.
                                    conditions.add(new FilterNode(7));
                                    ((FilterNode) conditions.lastElement()).children.add(new FilterNode(new FilterCondition(getCodeField()), new NumericValue((String) entryI.getKey()), 13));
                                    ((FilterNode) conditions.lastElement()).children.add(new FilterNode(new FilterCondition(getCodeField()), new IntValue(superiorGradation), 14));
                                }
                            }
                            if (!conditions.isEmpty()) {
                                ((FilterNode) filters.lastElement()).children.add(new FilterNode(7));
                                ((FilterNode) ((FilterNode) filters.lastElement()).children.lastElement()).children.add(new FilterNode(new FilterCondition(getField(0)), new LongValue((Long) entry.getKey())));
                                ((FilterNode) ((FilterNode) filters.lastElement()).children.lastElement()).children.add(new FilterNode(6));
                                ((FilterNode) ((FilterNode) ((FilterNode) filters.lastElement()).children.lastElement()).children.lastElement()).children.addAll(conditions);
                            }
                        }
                        if (!((FilterNode) filters.lastElement()).children.isEmpty()) {
                            rst = session.queryOrderedFull(this, columns, filters, 0, null, null, false);
                            for (Object o : rst) {
                                Vector line = (Vector) o;
                                // Accounts already in the batch are skipped, so their balance is
                                // not counted twice; the rest take their stored balance (column 3)
                                // as count.
                                if (!currentRows.containsKey(((Value) line.get(0)).getValue())) {
                                    IdNameEntry entry = new IdNameEntry((Long) ((Value) line.get(0)).getValue(), ((Value) line.get(1)).asText(), (Long) ((Value) line.get(2)).getValue());
                                    Vector children = (Vector) newRows.computeIfAbsent(entry.value, x -> new Vector());
                                    entry.count = (Long) ((Value) line.get(3)).getValue();
                                    children.add(entry);
                                }
                            }                            
                        }

                        // Amounts from table 137: each result line carries an account id from
                        // field 1 and a long amount that the Cell2 operation derives from field 4,
                        // for the loaded accounts.
                        Cell2 in = new Cell2(4);
                        in.leftOutput = new FilterCondition(session.sessionHelper.getTable(137).getField(4));
                        columns.clear();
                        columns.add(new FilterCondition(session.sessionHelper.getTable(137).getField(1)));
                        filters.clear();
                        filters.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(137).getField(1)), actualAncestorIDs));
                        rst = session.queryByOperationFlag(session.sessionHelper.getTable(137), in, columns, filters, false);
                        
                        // The filter on actualAncestorIDs means every returned id is a key of
                        // currentRows; each amount is added to that entry's count.
                        for(Object o : rst){
                            Vector line = (Vector) o;
                            ((IdNameEntry) currentRows.get(((Value) line.get(0)).getValue())).count += (Long) ((Value) line.get(1)).getValue();
                        }
                        
                        // Rolls counts up per accounting, deepest parent level first, so each
                        // child already includes its own descendants when it is added in. With 1,
                        // 2, 4, code 43 first gets 4300 and 4310, then 4 gets 43.
                        for (Object o : hierarchy.entrySet()) {
                            //Desde cuentas de nivel inferior hasta cuentas de nivel superior
                            for (int i = gradations.size() - 2; i >= 0; i--) {
                                for (Object o2 : (((HashMap) ((Map.Entry) o).getValue()).entrySet())) {
                                    Map.Entry entry = (Map.Entry) o2;
                                    if (((String) entry.getKey()).length() == (int) gradations.get(i)) {
                                        int nextGradation = (int) gradations.get(i + 1);
                                        for (Object o3 : (((HashMap) ((Map.Entry) o).getValue()).entrySet())) {
                                            Map.Entry value = (Map.Entry) o3;
                                            if (((String) value.getKey()).length() == nextGradation) {
                                                if (((String) value.getKey()).startsWith((String) entry.getKey())) {
                                                    ((IdNameEntry) entry.getValue()).count += ((IdNameEntry) value.getValue()).count;
                                                }
                                            }
                                        }
                                        // Unloaded direct children from newRows add their stored
                                        // balance in the same way, matched by code length and
                                        // prefix.
                                        Vector children = (Vector) newRows.get(((Map.Entry) o).getKey());
                                        if (children != null) {
                                            for (Object o3 : children) {
                                                IdNameEntry child = (IdNameEntry) o3;
                                                if (child.name.length() == nextGradation) {
                                                    if (child.name.startsWith((String) entry.getKey())) {
                                                        ((IdNameEntry) entry.getValue()).count += child.count;
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        // Counts are fixed-point longs; each one is converted by
                        // FixedPointMath.fromMicros with the configured decimals before the write.
                        int decimals = (Integer) session.config.mapByName("decimales_precios_totales").getValue();
                        Vector keys = new Vector();
                        Vector values = new Vector();
                        // keys and values are built in step, one single-column row per loaded
                        // account, including the ancestors added above.
                        for (Object o : currentRows.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            keys.add(new LongValue((Long) entry.getKey()));
                            values.add(new Vector());
                            ((Vector) values.lastElement()).add(FixedPointMath.fromMicros(((IdNameEntry) entry.getValue()).count, decimals));
                        }

                        Vector updateFields = new Vector();
                        updateFields.add(getField(19));

                        // One update per batch writes field 19 for every loaded account.
                        session.updateAll(this, keys, updateFields, values);

                        // The progress dialog is reset once per id in the batch. A cancel stops
                        // before the next batch, since the current batch is already written.
                        if (dialog != null) {
                            for (Object o : rowsPart) {
                                dialog.reset();
                            }
                            if (dialog.isCancelled()) {
                                // This break leaves the batch loop, not the switch.
                                break;
                            }
                        }
                        // The detailed dialog is handled the same way, using its sub-progress.
                        if (detailedDialog != null) {
                            for (Object o : rowsPart) {
                                detailedDialog.resetSubProgress();
                            }
                            if (detailedDialog.isCancelled()) {
                                break;
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // A failure is only printed; batches already updated stay written.
            e.printStackTrace();
        }
        session.setVerbose(true);
    }

    /** Same as {@link #getInstance()}, under the name its callers use. */
    public static AccountTable instance() {
        return getInstance();
    }

    /** Field 0, the accounting (contabilidad) the record belongs to: the key the accounting
     * postings filter by, under the name its callers use. */
    public ListField getAccountingField() {
        return (ListField) getField(0);
    }

    /** Same as {@link #getAccountingField()}: the postings name the accounting by its agent
     * or company key. */
    public ListField getAgentField() {
        return getAccountingField();
    }

    /**
     * Another alias of getAccountingField().
     */
    public ListField getCompanyField() {
        return getAccountingField();
    }

    /** The account code, whose digits per level are the mask account codes are formatted
     * with, under the names callers use for it. */
    public CodeField getCodeItem() {
        return getAuxiliaryField();
    }

    /**
     * Alias of getCodeItem(), as is getCodeMask().
     */
    public CodeField getMask() {
        return getAuxiliaryField();
    }

    public CodeField getCodeMask() {
        return getAuxiliaryField();
    }

    /** Same as {@link #getAccountingField()}: callers name the accounting its book. */
    public ListField getBookField() {
        return getAccountingField();
    }

    /**
     * The account code, whose leading digits are the account's group in the chart of accounts
     * (6 expenses, 7 income), as the results report filters the accounts by.
     */
    public CodeField getGroupField() {
        return getAuxiliaryField();
    }
}

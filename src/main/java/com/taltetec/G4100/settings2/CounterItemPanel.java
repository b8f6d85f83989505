/*
 * Builds the counter settings group for one table, and in init labels each key with the last code
 * already stored. A BaseTable whose column refers to an attachment table gets one key per row of
 * that table, and those rows are read once per referenced table code into the shared static cache.
 * A reference to a TablaBase gets one key per entry, and any other table gets a single key.
 * loadAll empties the cache, so groups built after it query again.
 */
package com.taltetec.G4100.settings2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;

public class CounterItemPanel extends SettingsGroup {
    // Rows of the referenced tables, keyed by the referenced table's identifier
    static HashMap cache=new HashMap();

    /**
     * This is the table whose counters the group shows; init reads its stored codes.
     */
    AttachmentBaseTable item;

    public CounterItemPanel(final AttachmentBaseTable item) {
        super(Messages.format ("contadorDe1", new String[]{item.getTableName ()}), 40000);

        this.item = item;

        // loadAll sets the cache to null, so the first group built after it starts a fresh map.
        if (cache == null) cache = new HashMap();

        // The id is the base 40000 plus the table code, so a table with code 12 gets id 40012.
        id += item.code;

        if (item instanceof BaseTable) {
            if (((BaseTable) item).getTablaColumn().getReferencedTable() instanceof AttachmentBaseTable) {
                // The lambda runs only when no rows are cached for this referenced table code, so
                // groups that share a referenced table reuse one query result.
                final Vector v = (Vector) cache.computeIfAbsent(((AttachmentBaseTable) ((BaseTable) item).getTablaColumn().getReferencedTable()).code, (key)-> {
                    Vector orderColumns=new Vector();
                    Vector infoColumns=new Vector();
                    Vector orderTypes=new Vector();
                    infoColumns.add(new FilterCondition(((AttachmentBaseTable) ((BaseTable) item).getTablaColumn().getReferencedTable()).getKeyField ()));
                    infoColumns.add(new FilterCondition(((AttachmentBaseTable) ((BaseTable) item).getTablaColumn().getReferencedTable()).getAuxiliaryField()));
                    infoColumns.add(new FilterCondition(((AttachmentBaseTable) ((BaseTable) item).getTablaColumn().getReferencedTable()).getNameField()));
                    // Info columns keep their order: 0 is the key, 1 the auxiliary field, 2 the
                    // name. Index 0 must be a LongValue for the holder below.
                    orderColumns.add(

                            infoColumns.elementAt(1));
                    orderTypes.add(SortOrder.DESCENDING);
                    // When the referenced table has its own reference column, that column becomes
                    // a fourth info column and the first sort key, also descending, and each row
                    // then carries four values.
                    if (((BaseTable) item).getTablaColumn().getReferencedTable() instanceof BaseTable) {
                        infoColumns.add(new FilterCondition(((BaseTable)
                                ((BaseTable) item).getTablaColumn().getReferencedTable()).getTablaColumn()));

                        orderColumns.insertElementAt(infoColumns.lastElement(), 0);
                        orderTypes.insertElementAt(SortOrder.DESCENDING, 0);
                    }
                    // One row per record of the referenced table (a series, a company...).
                    return DatabaseSession.getInstance().queryWithLists(((AttachmentBaseTable) ((BaseTable) item).getTablaColumn().getReferencedTable()), infoColumns, new Vector(), 0, orderColumns, orderTypes, true, false);
                });

                // Each row becomes one key labelled "[aux] name", prefixed by the fourth value and
                // " - " when there is one. For example, a row with auxiliary text 02 and name
                // North gives "[02] North".
                for (int i = 0; i < v.size(); i++) {
                    StringBuilder sb = new StringBuilder();
                    if (((Vector)v.get(i)).size() == 4)
                        sb.append(((Value) ((Vector) v.elementAt(i)).elementAt(3)).asText()).append(" - ");
                    sb.append("[").append(((Value) ((Vector) v.elementAt(i)).elementAt(1)).asText()).append("] ").append(((Value) ((Vector) v.elementAt(i)).elementAt(2)).asText());
                    keys.add(ValueCache.getHolderForKey((BaseTable) item, (LongValue) ((Vector) v.elementAt(i)).elementAt(0), sb.toString()));
                }
            } else if (((BaseTable) item).getTablaColumn().getReferencedTable() instanceof TablaBase) {
                TablaBase tb = (TablaBase) ((BaseTable) item).getTablaColumn().getReferencedTable();

                for (int i = 0; i < tb.size2(); i++) {
                    keys.add(ValueCache.getHolderForKey((BaseTable) item, new LongValue(i + 1), "[" + (i + 1) + "] " + tb.valueAt(new LongValue(i + 1)).getText()));
                }
            }
        } else keys.add(ValueCache.getListViewFor(item));

        children.add(item);
    }

    /**
     * This only drops the cache; rows are read again when the next group is constructed.
     */
    public static void loadAll() {
        cache = null;
    }


    @Override
    public void init() {
        // Every key starts with the prefix and no code, and that is what remains in extraInfo for
        // keys that no row matches below.
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); )
            ((Setting) iterator.next()).extraInfo = Messages.format("ultimo1", new String[]{Messages.get("codigo")}) + ": ";

        if (item instanceof BaseTable) {
            // The Cell2 built with 8 takes the auxiliary field as its left output and is passed to
            // queryByOperationFlag with the table's column as the order column. Each returned row
            // is then read with the column value at index 0 and the code at index 1.
            Cell2 maximum = new Cell2(8);
            maximum.leftOutput = new FilterCondition(item.getAuxiliaryField());

            Vector orderColumns = new Vector();
            orderColumns.add(new FilterCondition(((BaseTable) item).getTablaColumn()));

            Vector v = DatabaseSession.getInstance().queryByOperationFlag(item, maximum, orderColumns, new Vector(), false);

            for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
                Vector vv = (Vector) iterator.next();
                for (Iterator iterator1 = keys.iterator(); iterator1.hasNext(); ) {
                    final Setting s = (Setting) iterator1.next();
                    // Only AccountCounterSetting keys can match, when their counterValue equals
                    // the row's first value. The break stops at the first match, so one row labels
                    // at most one key.
                    if (s instanceof AccountCounterSetting && ((AccountCounterSetting) s).counterValue.equals(vv.get(0))) {
                        s.extraInfo = Messages.format("ultimo1", new String[]{Messages.get("codigo")}) + ": " + ((Value) vv.get(1)).asText();
                        break;
                    }
                }
            }
        } else {
            Vector infoColumns = new Vector();
            infoColumns.add(new FilterCondition(item.getAuxiliaryField()));

            Vector v = new Vector();

            v = DatabaseSession.getInstance().queryFromStart(item, infoColumns, v);

            // The constructor adds exactly one key for a table that is not a BaseTable, so the
            // first key is the one labelled. A null result leaves that key with the bare prefix.
            if (v != null) {
                ((Setting) keys.firstElement()).extraInfo = Messages.format("ultimo1", new String[]{Messages.get("codigo")}) + ": " + ((Value) v.firstElement()).asText();
            }
        }
    }
}

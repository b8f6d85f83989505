/*
 * Turns a right click into a popup menu whose entries move ids from owner.rightItems into
 * owner.leftItems. The first entry replays a click on owner.upButton, the second moves every id,
 * and the other three ask DatabaseSession for the ids in rightItems whose article, reached through
 * field 1 of owner.context, meets given conditions, then move only those. After each move made
 * here, both lists get a fresh filter on the context's id field over their own collection, so the
 * rows shown follow the collections. All state read or changed lives in the LineSelectionPanel
 * given to the constructor.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

class AssignedPaymentsMouseAdapter extends MouseAdapter {
    /**
     * Panel whose item collections, lists, context and upButton every menu entry reads or changes;
     * set once at construction.
     */
    final LineSelectionPanel owner;

    AssignedPaymentsMouseAdapter(LineSelectionPanel panel) {
        owner = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the right button opens the menu; other clicks are ignored here.
        if (e.getButton() == MouseEvent.BUTTON3) {
            // A new menu is built on every right click; nothing is kept between clicks.
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(null, Messages.get("seleccion"), _ -> {
                // Delegates to upButton, so this entry moves exactly what that button's own
                // handler moves.
                owner.upButton.getButton().doClick();
            }));
            menu.addChild(new ActionMenuItem(null, Messages.get("todo"), _ -> {
                // Copying before clearing is what makes this a move; clearing first would drop the
                // ids.
                owner.leftItems.addAll(owner.rightItems);
                owner.rightItems.clear();
                // Both lists are refiltered on the id field against their current collections;
                // without this step they would keep showing the old split.
                Vector<FilterNode> filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(filters);
                // A fresh vector, so the two lists never share one filter collection.
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(filters);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.format("sin1", new String[]{Messages.get("existencias")}), _ -> {
                Vector<FilterNode> filters = new Vector<FilterNode>();
                // Restricts the query to ids now in rightItems, so only those can be returned and
                // moved.
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                // Path from the context's field 1 into Articles, which the following conditions
                // use to test the article behind each row.
                FilterList articlePath = new FilterList((ListField) owner.context.getField(1), true);
                // Adds conditions on article fields 50 and 56 through that path; operator 4 and
                // the values are passed as given.
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(50), articlePath), new DecimalValue(0L, 0), 4));
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56), articlePath), new BooleanValue(false)));
                // Order of the returned ids doesn't matter, since each is only moved between the
                // two collections.
                Iterator<LongValue> ids = DatabaseSession.getInstance().queryUnsorted(owner.context, filters).iterator();
                while (ids.hasNext()) {
                    LongValue id = ids.next();
                    owner.rightItems.remove(id);
                    owner.leftItems.add(id);
                }
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(filters);
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(filters);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.format("con1", new String[]{Messages.get("existencias")}), _ -> {
                Vector<FilterNode> filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                FilterList articlePath = new FilterList((ListField) owner.context.getField(1), true);
                // Nodo de grupo (6) que reúne las dos condiciones siguientes
                filters.add(new FilterNode(6));
                // lastElement is the group node added just above, so both conditions become its
                // children rather than top-level filters.
                filters.lastElement().children.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(50), articlePath), new DecimalValue(0L, 0), 8));
                filters.lastElement().children.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56), articlePath), new BooleanValue(true)));
                // The id restriction above still applies, so only rightItems entries come back.
                Iterator<LongValue> ids = DatabaseSession.getInstance().queryUnsorted(owner.context, filters).iterator();
                while (ids.hasNext()) {
                    LongValue id = ids.next();
                    owner.rightItems.remove(id);
                    owner.leftItems.add(id);
                }
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(filters);
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(filters);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.get("porEncargo"), _ -> {
                Vector<FilterNode> filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                FilterList articlePath = new FilterList((ListField) owner.context.getField(1), true);
                // One condition, article field 82 equal to true, after the id restriction.
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(82), articlePath), new BooleanValue(true)));
                Iterator<LongValue> ids = DatabaseSession.getInstance().queryUnsorted(owner.context, filters).iterator();
                while (ids.hasNext()) {
                    LongValue id = ids.next();
                    owner.rightItems.remove(id);
                    owner.leftItems.add(id);
                }
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(filters);
                filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(filters);
            }));
            // Anchored at upButton with a 10,10 offset, wherever the click happened.
            menu.showAt(owner.upButton, 10, 10);
        }
    }
}

/*
 * Turns a right click into a popup menu whose entries move ids from owner.leftItems into
 * owner.rightItems, mirroring the opposite menu. The first entry replays a click on
 * owner.downButton, the second moves every id, and the other three ask DatabaseSession for the ids
 * in leftItems whose article, reached through field 1 of owner.context, meets given conditions,
 * then move only those. After each move made here, both lists are refiltered on the context's id
 * field over their own collection so the shown rows match. All state read or changed belongs to
 * the LineSelectionPanel passed in.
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

class UnassignedPaymentsMouseAdapter extends MouseAdapter {
    /**
     * Panel holding the two collections, both lists, the query context and downButton; set once at
     * construction.
     */
    final LineSelectionPanel owner;

    UnassignedPaymentsMouseAdapter(LineSelectionPanel panel) {
        owner = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the right button shows the menu.
        if (e.getButton() == MouseEvent.BUTTON3) {
            // A new menu is built on every right click; nothing is kept between clicks.
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(null, Messages.get("seleccion"), _ -> {
                // Delegates to downButton, so this entry moves exactly what that button's own
                // handler moves.
                owner.downButton.getButton().doClick();
            }));
            menu.addChild(new ActionMenuItem(null, Messages.get("todo"), _ -> {
                // Adding to rightItems before clearing leftItems is what makes this a move; the
                // reverse order would lose the ids.
                owner.rightItems.addAll(owner.leftItems);
                owner.leftItems.clear();
                // Both lists are refiltered on the id field against their current collections;
                // skipping this leaves them showing the old split.
                Vector listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(listFilters);
                // A fresh vector, so the two lists never share one filter collection.
                listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(listFilters);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.format("sin1", new String[]{Messages.get("existencias")}), _ -> {
                Vector<FilterNode> filters = new Vector<FilterNode>();
                // Limits the query to ids now in leftItems, so only those can be returned and
                // moved.
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                // Path from the context's field 1 into Articles, used by the following conditions
                // to test each row's article.
                FilterList articlePath = new FilterList((ListField) owner.context.getField(1), true);
                // Adds conditions on article fields 50 and 56 through that path; operator 4 and
                // the values are passed as given.
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(50), articlePath), new DecimalValue(0L, 0), 4));
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56), articlePath), new BooleanValue(false)));
                // Returned order is irrelevant, since each id is only moved between the two
                // collections.
                Iterator<LongValue> ids = DatabaseSession.getInstance().queryUnsorted(owner.context, filters).iterator();
                while (ids.hasNext()) {
                    LongValue id = ids.next();
                    owner.leftItems.remove(id);
                    owner.rightItems.add(id);
                }
                Vector listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(listFilters);
                listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(listFilters);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.format("con1", new String[]{Messages.get("existencias")}), _ -> {
                Vector<FilterNode> filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                FilterList articlePath = new FilterList((ListField) owner.context.getField(1), true);
                // Nodo de grupo (6) que reúne las dos condiciones siguientes
                filters.add(new FilterNode(6));
                // lastElement is the group node added just above, so both conditions become its
                // children instead of top-level filters.
                filters.lastElement().children.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(50), articlePath), new DecimalValue(0L, 0), 8));
                filters.lastElement().children.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56), articlePath), new BooleanValue(true)));
                // The id restriction still applies, so only leftItems entries come back.
                Iterator<LongValue> ids = DatabaseSession.getInstance().queryUnsorted(owner.context, filters).iterator();
                while (ids.hasNext()) {
                    LongValue id = ids.next();
                    owner.leftItems.remove(id);
                    owner.rightItems.add(id);
                }
                Vector listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(listFilters);
                listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(listFilters);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.get("porEncargo"), _ -> {
                Vector<FilterNode> filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                FilterList articlePath = new FilterList((ListField) owner.context.getField(1), true);
                // One condition, article field 82 equal to true, after the id restriction.
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(82), articlePath), new BooleanValue(true)));
                Iterator<LongValue> ids = DatabaseSession.getInstance().queryUnsorted(owner.context, filters).iterator();
                while (ids.hasNext()) {

                    LongValue id = ids.next();
                    owner.leftItems.remove(id);
                    owner.rightItems.add(id);
                }
                Vector listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(listFilters);
                listFilters = new Vector();
                listFilters.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(listFilters);
            }));
            // Anchored at downButton with a 10,10 offset, wherever the click happened.
            menu.showAt(owner.downButton, 10, 10);
        }
    }
}

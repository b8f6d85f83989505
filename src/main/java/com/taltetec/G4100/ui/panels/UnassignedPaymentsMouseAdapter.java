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

/**
 * Mirror of AssignedPaymentsMouseAdapter for the left-hand list. Every entry moves ids from
 * leftItems to rightItems, then refilters both lists from the two sets.
 */
class UnassignedPaymentsMouseAdapter extends MouseAdapter {
    final LineSelectionPanel owner;

    UnassignedPaymentsMouseAdapter(LineSelectionPanel paramLineSelectionPanel) {
        owner = paramLineSelectionPanel;
    }

    @Override
    public void mouseClicked(MouseEvent paramMouseEvent) {
        // Only button 3 (MouseEvent.BUTTON3) shows the menu.
        if (paramMouseEvent.getButton() == 3) {
            PopupMenuPanel localPopupMenuPanel = new PopupMenuPanel();
            localPopupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("seleccion"), paramActionEvent -> {
                // Reuses the down button's action, so moving the selection behaves the same from
                // the menu and from the button.
                owner.downButton.getButton().doClick();
            }));
            localPopupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("todo"), paramActionEvent -> {
                // Add first, then clear. The reverse order would empty both sides. With leftItems
                // empty, the sets are unchanged but the lists are refreshed anyway.
                owner.rightItems.addAll(owner.leftItems);
                owner.leftItems.clear();
                Vector localVector2 = new Vector();
                // Both filters are built from the sets as they are after the move.
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(localVector2);
                localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(localVector2);
            }));
            localPopupMenuPanel.addChild(new ActionMenuItem(null, Messages.format("sin1", new String[]{Messages.get("existencias")}), paramActionEvent -> {
                Vector<FilterNode> localVector = new Vector<FilterNode>();
                // Only ids currently in leftItems are queried, so a line can never be added to
                // rightItems twice.
                localVector.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                // Both article conditions use the same FilterList, obtained through context field
                // 1.
                FilterList localFilterList = new FilterList((ListField) owner.context.getField(1), Boolean.valueOf(true));
                localVector.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(50), localFilterList), new DecimalValue(0L, 0), 4));
                localVector.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56), localFilterList), new BooleanValue(false)));
                Iterator<LongValue> localIterator = DatabaseSession.getInstance().queryUnsorted(owner.context, localVector).iterator();
                while (localIterator.hasNext()) {
                    LongValue localLongValue = localIterator.next();
                    // remove relies on equals between the queried LongValue and the stored ids; a
                    // mismatch would leave the id on both sides.
                    owner.leftItems.remove(localLongValue);
                    owner.rightItems.add(localLongValue);
                }
                Vector localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(localVector2);
                localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(localVector2);
            }));
            localPopupMenuPanel.addChild(new ActionMenuItem(null, Messages.format("con1", new String[]{Messages.get("existencias")}), paramActionEvent -> {
                Vector<FilterNode> localVector = new Vector<FilterNode>();
                localVector.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                FilterList localFilterList = new FilterList((ListField) owner.context.getField(1), Boolean.valueOf(true));
                // Nodo de grupo (6) que reúne las dos condiciones siguientes
                localVector.add(new FilterNode(6));
                // These conditions are children of the group node, unlike the "sin1" entry where
                // they sit beside the id filter.
                localVector.lastElement().children.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(50), localFilterList), new DecimalValue(0L, 0), 8));
                localVector.lastElement().children.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56), localFilterList), new BooleanValue(true)));
                Iterator<LongValue> localIterator = DatabaseSession.getInstance().queryUnsorted(owner.context, localVector).iterator();
                while (localIterator.hasNext()) {
                    LongValue localLongValue = localIterator.next();
                    owner.leftItems.remove(localLongValue);
                    owner.rightItems.add(localLongValue);
                }
                Vector localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(localVector2);
                localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(localVector2);
            }));
            localPopupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("porEncargo"), paramActionEvent -> {
                Vector<FilterNode> localVector = new Vector<FilterNode>();
                localVector.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                FilterList localFilterList = new FilterList((ListField) owner.context.getField(1), Boolean.valueOf(true));
                localVector.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(82), localFilterList), new BooleanValue(true)));
                Iterator<LongValue> localIterator = DatabaseSession.getInstance().queryUnsorted(owner.context, localVector).iterator();
                while (localIterator.hasNext()) {

                    LongValue localLongValue = localIterator.next();
                    owner.leftItems.remove(localLongValue);
                    owner.rightItems.add(localLongValue);
                }
                Vector localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.leftItems));
                owner.leftList.setFilters(localVector2);
                localVector2 = new Vector();
                localVector2.add(new FilterNode(new FilterCondition(owner.context.getIdField()), owner.rightItems));
                owner.rightList.setFilters(localVector2);
            }));
            // Shown at a fixed offset from downButton, whatever the click position.
            localPopupMenuPanel.showAt(owner.downButton, 10, 10);
        }
    }
}

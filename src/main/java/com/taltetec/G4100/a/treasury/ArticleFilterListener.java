/*
 * Collects the distinct article ids shown in a panel's table and opens the Articles listing
 * filtered to exactly those ids. Which table is read, and how the id is taken from column 0,
 * depends on the panel's mode.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Section;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ArticleFilterListener implements ActionListener {


    final ArticleFilterHost panel;

    ArticleFilterListener(ArticleFilterHost panel) {
        this.panel = panel;
    }


    // Abre el listado de artículos filtrado por los artículos de la tabla
    @Override
    public void actionPerformed(ActionEvent e) {

        // Mode 4 reads mainTable, whose column 0 holds a reference value, so the id is its key.
        // Any other mode reads fallbackTable, whose column 0 holds the id itself.
        if (panel.mode == 4) {
            Vector<LongValue> articles = new Vector();
            for (Vector row : (Vector<Vector>) panel.view.mainTable.getTableRows()) {
                // The contains check keeps each id once, so a table that lists the same article in
                // three rows still gives one filter value.
                if (!articles.contains(((ReferenceValue) row.elementAt(0)).getKey()))
                    articles.add(((ReferenceValue) row.elementAt(0)).getKey());
            }

            Vector<FilterNode> filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getHelper()), articles));

            MenuActions.showListing((Section) Articles.getInstance(), filters);
        } else {
            Vector<LongValue> articles = new Vector();
            for (Vector row : (Vector<Vector>) panel.view.fallbackTable.getTableRows()) {
                if (!articles.contains(row.elementAt(0)))
                    articles.add((LongValue) row.elementAt(0));
            }

            Vector<FilterNode> filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getHelper()), articles));

            MenuActions.showListing((Section) Articles.getInstance(), filters);
        }

    }
}

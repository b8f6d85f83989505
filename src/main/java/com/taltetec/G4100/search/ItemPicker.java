/*
 * Lets the user search the actions of a menu tree and returns the one chosen. pick builds the
 * picker and its selection table, starts a QueryWatcher thread that polls the table's text, and
 * then shows the dialog. Each change of text makes refreshResults walk the whole tree again and
 * replace the table rows. When setVisible returns, finished stops the watcher and the table's
 * selection is returned.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.ui.panels.SelectionPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

import javax.swing.SwingUtilities;

public class ItemPicker {

    /**
     * Built with this picker so it can read table, lastQuery and finished. It only runs once pick
     * starts it.
     */
    Thread watcher=new QueryWatcher(this,"F2");
    boolean finished=false;
    /**
     * Starts as null, so the watcher's first poll differs from any text and fills the table at
     * once.
     */
    String lastQuery=null;
    MenuItem source;
    SelectionPanel table;
    BaseDialog dialog;

    private ItemPicker(MenuItem root) {
        source =root;
        Vector headers=new Vector();
        headers.add("Id");
        headers.add(Messages.get("codigo"));
        headers.add(Messages.get("nombre"));
        int s=ThemeManager.scale(400);
        table=new SelectionPanel(this,headers, s);
        // Focus is requested later on the event thread, after the panel is built.
        SwingUtilities.invokeLater(()->{table.input.focus();});

    }

    final void refreshResults(String query){
        Vector hits=new Vector();
        recurseGetHits(hits, source,query);
        Vector data=new Vector();
        for (int i = 0; i < hits.size(); i++) {
            // Each hit becomes one row of three cells, matching the three headers set in the
            // constructor.
            data.add(new Vector());
            ((Vector)data.lastElement()).add(((ReferenceValue)hits.elementAt(i)).getKey());
            ((Vector)data.lastElement()).add(((ReferenceValue)hits.elementAt(i)).getRange());
            ((Vector)data.lastElement()).add(((ReferenceValue)hits.elementAt(i)).getTag());
        }
        table.setItems(data);
    }

    /**
     * Depth-first: a matching item is added before its descendants. Items without an action are
     * never added, but their children are still searched.
     */
    private void recurseGetHits(Vector result, MenuItem source,String query) {
        for (MenuItem i:(Vector<MenuItem>)source.children
        ) {
            if (i.action!=null&&TextUtils.containsAllWords(i.title,query))
                result.add(new ReferenceValue(new LongValue(i.code),new NumericValue(i.code),new TextValue(i.title)));
            if (!i.children.isEmpty())
                recurseGetHits(result, i, query);
        }
    }

    public static ReferenceValue pick(MenuItem menuRoot,String query){
        ItemPicker p=new ItemPicker(menuRoot);
        p.watcher.start();

        p.dialog =new BaseDialog();
        // The query only becomes the dialog title. The text that drives the search is read from
        // the table.
        if (query!=null)
            p.dialog.setTitle(query);
        p.dialog.setContent(p.table);
        p.dialog.setVisible(true);
        // Set after setVisible returns, which ends the watcher's loop.
        p.finished=true;
        return p.table.getSelection();
    }

    public void close() {
        dialog.dispose();
    }

}

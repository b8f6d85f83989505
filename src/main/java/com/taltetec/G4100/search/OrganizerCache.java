/*
 * Keeps, for each table, a list of record keys gathered elsewhere and shows them all in one
 * window. addToCache merges keys per table without repeats, getCached reads them and clearCache
 * drops everything. showOrganizer builds a panel on a new thread with a clear button and one
 * sortable table per cached table. Each table is loaded with a filter on its key field matching
 * the cached keys. Because the map is static, every caller shares the same cache.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class OrganizerCache {
    /**
     * Maps each table to a Vector of LongValue keys.
     */
    private static HashMap cache =new HashMap();

    public static void addToCache(AttachmentBaseTable table,Vector keys){
        // Merging keeps first-seen order: adding [5,7] to an entry holding [7,9] gives [7,9,5].
        if (cache.containsKey(table)){//merge
            Vector v=(Vector)cache.get(table);
            for (LongValue key:(Vector<LongValue>)keys) {
                if (!v.contains(key))
                    v.add(key);
            }
        } else {//add
            // A shallow copy is stored, so later changes to the caller's vector do not alter the
            // cache.
            cache.put(table, (Vector) keys.clone());
        }
        // The sound plays both on merge and on first add.
        SpeechUtil.playSound("ok.wav");
    }

    public static Vector getCached(AttachmentBaseTable table){
        // The stored vector itself is returned, so changes to it change the cache. A table never
        // cached gets a new empty vector that is not stored.
        if (cache.containsKey(table))
            return (Vector)cache.get(table);
        else return new Vector();
    }

    public static void clearCache(){
        // A new map replaces the old one rather than emptying it.
        cache =new HashMap();//wipe all
    }

    public static void showOrganizer() {
        // The logo panel is added on the calling thread before the worker builds the list.
        MainDesktopFrame.getInstance().addDialogPanel(new ImagePanel(IconLoader.load("isbue-logo.png")));
        Thread t=new Thread(()->{
                    WatermarkedPanel StatusBox=new WatermarkedPanel();
                    StatusBox.setLayout2(new GridBagLayout());
                    ImageButton clear=new ImageButton("limpiar.png",ThemeManager.largeSpacing);
                    clear.setTooltip(Messages.get("limpiar"));
                    clear.addActionListener3((event)->{
                        // Clear, close, then rebuild, so the reopened window shows only the button
                        // and the help label.
                        clearCache();
                        MenuActions.closeWindow(StatusBox);
                        showOrganizer();
                    });
                    // Next free grid row: the button takes row 0 and each table the following row.
                    int row=0;
                    StatusBox.addChild(clear,new GridBagConstraints(0,row++,1,1,0,0
                            ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
                    Vector tables=new Vector();
                    for (Iterator it = cache.entrySet().iterator(); it.hasNext(); ) {
                        final Map.Entry<AttachmentBaseTable, Vector> entry = (Map.Entry) it.next();
                        // position of this table inside the tables list
                        final int rec=tables.size();
                        SortableTable sortableTable = new SortableTable((Section) entry.getKey(),true
                                ,(row_,col)->{
                            // row_ is -1 when no row is chosen. The editor opens for the first key
                            // of the selection (getCurrentPageKeys), the row chosen.
                            if (row_>-1){
                                // tables.elementAt(rec) is this entry's own table, because rec was
                                // read just before the table was added.
                                MenuActions.showRecordEditorFor(entry.getKey()
                                        ,(LongValue) ((SortableTable)tables.elementAt(rec)).getCurrentPageKeys().elementAt(0));
                            }
                        },false);
                        // Added after rec was read, so the table's index in tables equals rec.
                        tables.add(sortableTable);
                        Vector filterConditions=new Vector();
                        // One filter node that compares the table's key field against the whole
                        // vector of cached keys.
                        filterConditions.add(new FilterNode(new FilterCondition(entry.getKey().getKeyField())
                                ,entry.getValue()));
                        sortableTable.loadRecords(filterConditions);
                        sortableTable.getPanel().setBorder2(new StyledTitledBorder(entry.getKey().getTableName()));
                        // Horizontal weight 1 with horizontal fill makes each table as wide as the
                        // panel.
                        StatusBox.addChild(sortableTable.getPanel()
                                ,new GridBagConstraints(0,row++,1,1,1,0
                                        ,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
                    }
                    // The help label takes the last row with vertical weight 1, which pushes the
                    // tables to the top.
                    StatusBox.addChild(new HelpLabel()
                            ,new GridBagConstraints(0,row,1,1,1,1
                                    ,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
                    WatermarkedPanel panel=new WatermarkedPanel();
                    panel.setLayout2(new BorderLayout());
                    // The scroll panel wraps the list so every cached table stays reachable when
                    // there are many.
                    panel.addChild(new ScrollPanel(StatusBox), BorderLayout.CENTER);
                    MainDesktopFrame.createFrame(panel, Messages.get("portaFichas"), "organizador.png");
                });
        t.start();
    }
}

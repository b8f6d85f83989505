/*
 * Builds a dialog that searches several record tables at once and shows the matches in two
 * side-by-side tables: one for the first group of sources and one for the rest. The constructor
 * fixes the ordered source list, with one flag per source, and builds and wires the tables, the
 * search field and the button; show() then creates the dialog. Each search request increments a
 * counter and starts a SearchThread. That thread reads the sources, flags, split index and counter
 * from this object and pushes rows back through setResults. Double-clicking a result opens its
 * record, using the source index in the hidden first column and the reference in the last column.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.sync.BatchProcessor;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.PartnerGroupTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProjectTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class SearchWindow {
    /**
     * Assigned in show(). The key listener and both double-click handlers dispose it, so show()
     * must have run before any of them fire.
     */
    BaseDialog dialog;

    WatermarkedPanel mainPanel=new WatermarkedPanel();
    WatermarkedPanel searchPanel=new WatermarkedPanel();
    WatermarkedPanel resultsPanel=new WatermarkedPanel();
    DataTablePanel2 personTable;
    DataTablePanel2 otherTable;
    TextFieldPanel searchField=new TextFieldPanel(100);
    
    /**
     * Ordered source tables. Column 0 of a result row holds an index into both this list and
     * sourceFlags, so the two lists must stay aligned.
     */
    final Vector sources=new Vector();
    /**
     * Holds one Boolean per source. True means query and open through the current session. False
     * means the thread queries the main connection and the person table's handler resolves the key
     * through BatchProcessor.
     */
    final Vector sourceFlags=new Vector();
    final int splitIndex;
    /**
     * Incremented by each startSearch. A running SearchThread stops once this no longer equals its
     * own id.
     */
    int searchCount=0;
                
                    
    /**
     * Has a single permit, so a SearchThread waits in run() until the one before it releases.
     */
    Semaphore searchLock=new Semaphore(1);
    
    public SearchWindow() {
    	DatabaseSession session=DatabaseSession.getMainConnection();
    	
        sources.add(PersonaTable.getPersonaTable());        
        sourceFlags.add(true);
        
        sources.add(ProveedorTable.getInstance());
        sourceFlags.add(true);
        
        sources.add(CreditorsTable.getInstance());
        sourceFlags.add(true);
        
        sources.add(PartnerGroupTable.instance());
        sourceFlags.add(true);
        
        // This is the only source in the list with a false flag, so the cloud-style branches in
        // the thread and the person handler apply to it alone.
        sources.add((AttachmentBaseTable)session.sessionHelper.getModelConnection(57));
        sourceFlags.add(false);
        
        sources.add(Articles.getInstance());
        sourceFlags.add(true);
        
        sources.add(FamilyTable.getInstance());
        sourceFlags.add(true);
        
        sources.add(DocumentEntity.getInstance());
        sourceFlags.add(true);
                
        sources.add(SavedDistributionTable.getInstance());
        sourceFlags.add(true);
        
        sources.add(ProjectTable.getInstance());
        sourceFlags.add(true);
        
        // index de a partir de cual los links se ponen en el panel de otros
        splitIndex=5;
        
        Vector headers=new Vector();
        headers.add("tabla");
        headers.add("");
        headers.add(Messages.get("fichero"));
        headers.add(Messages.get("ficha"));

        // Column 0 holds the source index and is hidden. Column 3 holds the ReferenceValue used to
        // open the record.
        personTable=new DataTablePanel2(headers, 3);
        personTable.hideColumn(0);
        personTable.setTitledBorder(new StyledTitledBorder(Messages.get("personas")));
        personTable.clearEditing();
        // Disposes the dialog before opening anything. For a true-flag source, the record editor
        // opens directly. Otherwise the key is resolved through BatchProcessor against the main
        // connection: one match opens its editor, several open a listing filtered to those keys on
        // the key field, and none does nothing.
        personTable.addDoubleClickListener((DoubleClickCellListener)(row, column)->{
            IntValue sourceIdx=(IntValue)((Vector)personTable.getRows().get(row)).get(0);
            ReferenceValue keyValue=(ReferenceValue)((Vector)personTable.getRows().get(row)).get(3);
            dialog.dispose();

            if ((Boolean)sourceFlags.get(sourceIdx.getInteger())) {
                MenuActions.showRecordEditorFor((AttachmentBaseTable)sources.get(sourceIdx.getInteger()), keyValue.getKey());
            }
            else {
                ProgressDialog progress=new ProgressDialog("", false, false);
                Vector keys=new Vector();
                keys.add(keyValue.getKey());

                Vector found=BatchProcessor.processBatches((Section)sources.get(sourceIdx.getInteger()), keys, DatabaseSession.getMainConnection(), progress, true);

                if(found.size()==1) {
                    MenuActions.showRecordEditorFor((AttachmentBaseTable)sources.get(sourceIdx.getInteger()), (LongValue)found.firstElement());
                }
                else if(found.size()>1) {
                    Vector filters=new Vector();
                    filters.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)sources.get(sourceIdx.getInteger())).getKeyField()), found));
                    MenuActions.showListing((Section)sources.get(sourceIdx.getInteger()), filters);
                }
            }
        });
        
        otherTable=new DataTablePanel2(headers, 3);
        otherTable.hideColumn(0);
        otherTable.setTitledBorder(new StyledTitledBorder(Messages.get("otros")));
        otherTable.clearEditing();
        // No flag check is needed here, because every source from splitIndex on has a true flag.
        // Unlike the person handler, this one opens the editor before disposing the dialog.
        otherTable.addDoubleClickListener((DoubleClickCellListener)(row, column)->{
            IntValue sourceIdx=(IntValue)((Vector)otherTable.getRows().get(row)).get(0);
            ReferenceValue keyValue=(ReferenceValue)((Vector)otherTable.getRows().get(row)).get(3);
            
            MenuActions.showRecordEditorFor((AttachmentBaseTable)sources.get(sourceIdx.getInteger()), keyValue.getKey());
            dialog.dispose();
        });
        
        ImageButton searchButton=new ImageButton("buscar.png", ThemeManager.largeSpacing);
        searchButton.addActionListener3(
            event->startSearch()
        );
        
        // Resets the field's key listeners before adding SearchKeyListener2, which handles Enter
        // and Escape.
        searchField.resetKeyListeners();
        searchField.addKeyListener7(new SearchKeyListener2(this));
        
        searchPanel.setPanelLayout(new GridBagLayout());
        searchPanel.addWithConstraints(new HelpLabel(Messages.get("buscar")+":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        searchPanel.addWithConstraints(searchField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        searchPanel.addWithConstraints(searchButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                     
        resultsPanel.setPanelLayout(new GridBagLayout());
        resultsPanel.addWithConstraints(personTable, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        resultsPanel.addWithConstraints(otherTable, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                        
        mainPanel.setPanelLayout(new BorderLayout());
        mainPanel.addWithConstraints(searchPanel, BorderLayout.NORTH);
        mainPanel.addWithConstraints(resultsPanel, BorderLayout.CENTER);
        mainPanel.setPanelSize(new Dimension(ThemeManager.scale(1000), ThemeManager.scale(750)));    
    }
    
    /**
     * Reached from the button, the Enter key and any caller holding the window. The counter value
     * serves as both the thread id and the name suffix. A search started while another runs makes
     * the older one stop after its current source, and the new one waits for the lock.
     */
    final void startSearch() {
        searchCount++;
        int count=searchCount;
        String text=searchField.getText5();
        
        (new SearchThread(this, "SuperBuscador"+count, text, count)).start(); 
    }
        
    /**
     * Called from the search thread with the same two vectors each time it finishes a source.
     */
    final void setResults(Vector personResults, Vector otherResults) {
        personTable.setRows(personResults);
        otherTable.setRows(otherResults);
    }
    
    /**
     * Returns true when every character is an ASCII digit. For example, "042" gives true, while
     * "4.2" and "-4" give false. An empty string gives true, because the loop never runs.
     */
    final boolean isNumeric(String text) {
        for(int i=0; i<text.length(); i++) {
            if(text.charAt(i)<'0' || text.charAt(i)>'9') {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Each call builds a new dialog around the same panel, so the tables, sources and search
     * counter carry over between showings.
     */
    public void show() {
        dialog = new BaseDialog();
        
        dialog.setTitle(Messages.get("superBuscador"));
        dialog.setContent(mainPanel);
        dialog.setVisible(true);
    }    
}

/*
 * A background thread that walks every cell of the owner's pages and, when given, of its grouped
 * pages. For each label cell with a positive key it queries the image table, scales the image to
 * the theme's minimum width and stores it as the cell's data. After each stored image it queues a
 * redraw of the owner's grid. A normal finish clears the owner's imageLoader reference, so the
 * owner can tell that loading is over.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------------------------------
class ImageLoaderThread extends Thread {

    //----------------------------------------------------------------------------------------------
    ImageLoaderThread(SortableTable owner, String id, Vector pages, Vector groupings) {
        super(id);
        this.owner = owner;
        this.pages =pages;
        this.groups =groupings;
    }
    final SortableTable owner;
    final Vector pages;
    final Vector groups;

    //----------------------------------------------------------------------------------------------
    @Override
    public void run() {
        // Loads the images of the label cells; stops when the thread is renamed to "c"
        Vector fields =new Vector();
        // The only requested column is a condition on the image table's first field, so each query
        // result is read as a single ImageValue from its first element.
        fields.add(new FilterCondition(Images.getInstance().getField(0)));
        for (Iterator iter =pages.iterator();iter.hasNext();) {
            for (Iterator row =((Vector)iter.next()).iterator();row.hasNext();) {
                Value cell =(Value)row.next();
                // The name is checked before each cell's query, so a stop request takes effect at
                // the next cell; at most the query already in progress finishes.
                if (getName().equals("c"))
                    return;
                // Cells that are not label cells, and label cells whose key is 0 or below, are
                // skipped without any database query.
                if (cell instanceof LabelValue && ((LabelValue)cell).key.getValue()>0l) {
                    Vector items =DatabaseSession.getInstance().queryByAgent(Images.getInstance(), fields, ((LabelValue)cell).key);
                    ((ImageValue)items.firstElement()).scaleTo(ThemeManager.minWidth);
                    ((LabelValue)cell).data=((ImageValue)items.firstElement());
                    // Swing components must be updated on the event thread, so the redraw is
                    // queued there rather than run on this thread; one redraw is queued per loaded
                    // image.
                    SwingUtilities.invokeLater(() -> {owner.grid.getComponent().updateUI();});
                }
            }
        }
        // groups may be null. Each group is itself a list of pages, so these loops nest one level
        // deeper than the pages loop above.
        if (groups!=null) {
            for (Iterator group =groups.iterator();group.hasNext();) {
                for (Iterator iter =((Vector)group.next()).iterator();iter.hasNext();) {
                    for (Iterator row =((Vector)iter.next()).iterator();row.hasNext();) {
                        Value cell =(Value)row.next();
                        if (getName().equals("c"))
                            return;
                        if (cell instanceof LabelValue && ((LabelValue)cell).key.getValue()>0l) {
                            Vector items =DatabaseSession.getInstance().queryByAgent(Images.getInstance(), fields, ((LabelValue)cell).key);
                            ((ImageValue)items.firstElement()).scaleTo(ThemeManager.minWidth);
                            ((LabelValue)cell).data=((ImageValue)items.firstElement());
                            SwingUtilities.invokeLater(() -> {owner.grid.getComponent().updateUI();});
                        }
                    }
                }
            }
        }
        // Reached only after every cell was visited; an early return through the name check leaves
        // imageLoader untouched.
        owner.imageLoader =null;
    }

}

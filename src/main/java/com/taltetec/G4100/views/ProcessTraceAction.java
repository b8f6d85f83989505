/*
 * Adds two buttons framed by separators. The management button, shown only at access level 4 or
 * more, takes the selected ids from a single selection (mode 1) or a multi-selection (mode 3). It
 * offers a posting menu only when every id matches a row whose field 10 is false, and refreshes
 * the view once posting is done. The traceability button, in mode 1, asks PaymentAllocator for the
 * journal entries linked to the record. It opens the editor for one result, a filtered listing for
 * several, and does nothing for none.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class ProcessTraceAction
 extends ContextMenu {

  public ProcessTraceAction(AttachmentBaseTable table) {
    super(table);
    getPanelLayout().addSeparator();
    if(table.getAccessLevel() >= 4) {
      ImageButton b = new ImageButton("tramitar.png",ThemeManager.largeSpacing);
      b.addActionListener3(event -> {
        Vector records = null;
        if(mode == 1) {
          records = new Vector();
          records.add((LongValue)selection.elementAt(0));
        } else
          if(mode == 3)
            records = selection2.getSelectedValues();
        // Any mode other than 1 or 3, or an empty multi-selection, shows no menu.
        if(records != null && records.size() > 0) {
          Vector nodes = new Vector();
          nodes.add(
           new FilterNode(
            new FilterCondition(table.getField(10)),
             new BooleanValue(false)));
          nodes.add(
           new FilterNode(
            new FilterCondition(table.getIdField()),
             records));
          // The count is checked against the number of ids. For example, with 3 selected ids of
          // which only 2 have field 10 false, the count is 2, not 3, and no menu appears.
          if(DatabaseSession.getInstance().countFor(table,nodes) == records.size()) {
            // records is reassigned above, so it is not effectively final; the lambda must capture
            // this separate local instead.
            Vector items = records;
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(null,Messages.get("contabilizar"),menuEvent -> {
              InvoiceAccounting.postTransfers(items,doneEvent -> refresh(),null);
            }));
            // The menu opens offset 10 pixels right and down from the button.
            menu.showAt(b,10,10);
          }
        }
      });
      b.setTooltip(Messages.get("gestionar"));
      getPanelLayout().addButton(b);
    }
    // The traceability button is added regardless of access level.
    ImageButton b = new ImageButton("trazabilidad.png",ThemeManager.largeSpacing);
    b.addActionListener3(event -> {
      if(mode != 1) return;
      Vector records = new Vector();
      records.add((LongValue)selection.elementAt(0));
      // The single selected id is replaced by the ids returned from fetchT20, which the code uses
      // as JournalEntries ids.
      records = PaymentAllocator.fetchT20(records);
      if(records.size() > 0) {
        // Exactly one id opens the record editor directly. Two or more open a listing filtered on
        // the JournalEntries id field.
        if(records.size() == 1)
          MenuActions.showRecordEditorFor((AttachmentBaseTable)JournalEntries.getInstance(),(LongValue)records.firstElement());
        else {
          Vector nodes = new Vector();
          nodes.add(
           new FilterNode(
            new FilterCondition(JournalEntries.getInstance().getIdField()),records));
          MenuActions.showListing(JournalEntries.getInstance(),nodes);
        }
      }
    });
    b.setTooltip(Messages.get("trazabilidad"));
    getPanelLayout().addButton(b);
    getPanelLayout().addSeparator();
  }
}

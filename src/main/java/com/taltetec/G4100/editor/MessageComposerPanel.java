/*
 * Shows an incident's message thread in a ContactDialog. loadLine reads six IncidentModule fields
 * into an ArticleRecord. When this panel's tab is current, onIndexChanged queries the
 * IncidentContactTable rows for the incident, appends them to the record and shows it. The
 * grabando flag gates onIndexChanged: loadLine sets it and clears it only when a record is found,
 * and onIndexChanged sets it again after showing, so the rows are appended once per load. Messages
 * typed in the dialog reach MessageSendHandler, which stores or posts them and reads dateFormat
 * and currentLine from this panel.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.IncidentContactTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.ArticleAttribute;
import com.taltetec.G4100.ui.panels.ArticleRecord;
import com.taltetec.G4100.ui.panels.ContactDialog;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class MessageComposerPanel extends TicketLinesBase {
    ContactDialog composer;
    WatermarkedPanel panel;
    /**
     * Also used by MessageSendHandler to timestamp the rows it inserts.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * While true, onIndexChanged does nothing.
     */
    boolean grabando = false;
    ArticleRecord entry = null;
    com.taltetec.G4100.views.ContextMenu host;
    
    public MessageComposerPanel(ContextMenu host) {
        this.host = host;
        this.panel = new WatermarkedPanel();
        this.panel.setLayout2(new BorderLayout());
        this.composer = new ContactDialog(false, new MessageSendHandler(this, host));
        this.panel.addChild(this.composer, "Center");
    }

    public boolean loadLine(LongValue line, int index) {
        this.currentLine = line;
        this.entry = null;
        // Set before the query so that an onIndexChanged during loading, or for a line with no
        // record, does nothing.
        this.grabando = true;
        if (line != null) {
            Vector fields = new Vector();
            fields.add(new FilterCondition(IncidentModule.getInstance().getItem(25)));
            fields.add(new FilterCondition(IncidentModule.getInstance().getMainField()));
            fields.add(new FilterCondition(IncidentModule.getInstance().getItem(2)));
            fields.add(new FilterCondition(IncidentModule.getInstance().getItem(24)));
            fields.add(new FilterCondition(IncidentModule.getInstance().getItem(9)));
            fields.add(new FilterCondition(IncidentModule.getInstance().getItem(13)));
            // Values come back in the order the fields were added: item 25, main field, items 2,
            // 24, 9 and 13.
            Vector values = DatabaseSession.getInstance().queryByAgent(IncidentModule.getInstance(), fields, line);
            // A record counts as found only when the query returns values and item 25 is not
            // empty; otherwise entry stays null and the method returns false.
            if (values != null && !((Value) values.firstElement()).isEmpty2()) {
                this.entry = new ArticleRecord();
                // The main field becomes the key, item 2 the text, and item 24 the revision; items
                // 9 and 13 must hold DateTime values for the two casts below.
                this.entry.key = ((NumericValue) values.elementAt(1)).getNumber();
                this.entry.text = ((Value) values.elementAt(2)).asText();
                this.entry.revision = (Long) ((Value) values.elementAt(3)).getValue();
                this.entry.summary = (DateTime) values.elementAt(4);
                this.entry.details = (DateTime) values.elementAt(5);
                this.grabando = false;
                // The thread is built now only if the host's current tab is this panel; otherwise
                // onIndexChanged builds it when the tab is shown.
                if (this.host.getCurrentTabIndex() == this.selectedIndex) {
                    this.onIndexChanged(index);
                }
            }
        }

        return this.entry != null;
    }

    @Override
    public void onIndexChanged(int index) {
        // Needs grabando cleared by a successful loadLine, a current line and a loaded entry.
        if (!this.grabando) {
            if (this.currentLine != null) {
                if (this.entry != null) {
                    Vector columns = new Vector();
                    columns.add(new FilterCondition(IncidentContactTable.getInstance().getItem(1)));
                    columns.add(new FilterCondition(IncidentContactTable.getInstance().getItem(2)));
                    columns.add(new FilterCondition(IncidentContactTable.getInstance().getItem(3)));
                    Vector filters = new Vector();
                    // Rows are limited to the current incident through item 0 and sorted ascending
                    // by item 1 and then by the table's sort field.
                    filters.add(new FilterNode(new FilterCondition(IncidentContactTable.getInstance().getItem(0)), this.currentLine));
                    Vector sortColumns = new Vector();
                    sortColumns.add((FilterCondition) columns.elementAt(0));
                    sortColumns.add(new FilterCondition(IncidentContactTable.getInstance().getSortField()));
                    Vector sortOrders = new Vector();
                    sortOrders.add(SortOrder.ASCENDING);
                    sortOrders.add(SortOrder.ASCENDING);
                    Vector rows = DatabaseSession.getInstance().queryWithLists(IncidentContactTable.getInstance(), columns, filters, 0, sortColumns, sortOrders, true, false);
                    Iterator iterator = rows.iterator();

                    while (iterator.hasNext()) {
                        // Each row follows the column order: item 1 as DateTime, item 2 as
                        // ReferenceValue, item 3 as text.
                        Vector row = (Vector) iterator.next();
                        ArticleAttribute attribute = new ArticleAttribute();
                        attribute.label = (DateTime) row.elementAt(0);
                        attribute.input = (ReferenceValue) row.elementAt(1);
                        attribute.value = ((Value) row.elementAt(2)).asText();
                        // Appended to the entry that loadLine created, which is why grabando must
                        // stop a second pass from adding the same rows again.
                        this.entry.items.add(attribute);
                    }

                    this.composer.showEntry(this.entry, false);
                    this.grabando = true;
                    // Repaint and scrolling are queued so that the newest message is visible once
                    // the view has been laid out.
                    SwingUtilities.invokeLater(() -> {
                        this.createUpdateTask().getPanel().updateUI();
                        this.composer.scrollView.scrollToBottom();
                    });
                }
            }
        }
    }
    
    @Override
    public boolean canSave() {
        // Sends any typed text for the current line; the result is true in both branches.
        if (this.isEditable() && this.currentLine != null) {
            this.composer.send();
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean canCancel() {
        return true;
    }

    @Override
    public WatermarkedPanel createUpdateTask() {
        return this.panel;
    }

    @Override
    public boolean isEditable() {
        // Editable means the message input holds non-blank text.
        return !this.composer.messageInput.getText().trim().isEmpty();
    }

    @Override
    public void refresh() {
    }

    @Override
    public Section getTicket() {
        // Lines of this panel live in IncidentContactTable, and item 0 links each row to its
        // incident.
        return IncidentContactTable.getInstance();
    }

    @Override
    public FilterCondition getSelection() {
        return new FilterCondition(IncidentContactTable.getInstance().getItem(0));
    }

    /** Loads the lines of the given record (TicketLinesBase.loadLines), as loadLine does. */
    @Override
    public boolean loadLines(LongValue lineId, int index) {
    	return loadLine(lineId, index);
    }
}

/*
 * An action that opens something for the owner table's first current page key. If the table's
 * owner is an attachment table, it opens that record's editor. Otherwise it looks through
 * attachment-list columns and width-1 lookup columns and opens the first non-empty attachment in
 * an editor, or the first non-blank text as a URL.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

//--------------------------------------------------------------------------------------------------
class PrintAction extends AbstractAction {

    PrintAction(SortableTable owner) {
        this.owner = owner;
    }
    final SortableTable owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event) {
        // With no current page keys, the action does nothing.
        if (owner.getCurrentPageKeys()==null)
            return;
        if (owner.owner instanceof AttachmentBaseTable)
            MenuActions.showRecordEditorFor((AttachmentBaseTable)owner.owner, (LongValue)owner.getCurrentPageKeys().elementAt(0));
        else {
            // check for single-column attachments and single column hyperlinks
            owner.refreshColumns();
            // The clone is filtered so that the owner's own column list stays untouched.
            Vector singlers =(Vector)owner.getColumns().clone();
            // Walks backward so that removals keep indices valid. A column is kept only if it is
            // an attachment-sourced list field or a lookup of width 1; image columns are dropped
            // here.
            for (int jdx =singlers.size() - 1; jdx >= 0; jdx--) {
                if ((!(((FilterCondition)singlers.elementAt(jdx)).column instanceof ListField) || !(((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource() instanceof AttachmentBaseTable)) &&
                    (!(((FilterCondition)singlers.elementAt(jdx)).column instanceof LookupField) || ((LookupField)((FilterCondition)singlers.elementAt(jdx)).column).getWidth()!=1)) {
                    singlers.removeElementAt(jdx);
                }
            }
            if (singlers.size()>0) {
                // A single query reads every kept column for the first current page key.
                Vector keys =DatabaseSession.getInstance().queryByAgent(owner.owner, singlers, (LongValue)owner.getCurrentPageKeys().elementAt(0));
                // idx counts the result values consumed. Every kept column enters one of the two
                // branches, so idx advances in step with jdx. The loop stops at the first column
                // that opens something.
                for (int idx =0, jdx =0; jdx < singlers.size(); jdx++) {
                    if (((FilterCondition)singlers.elementAt(jdx)).column instanceof ListField && ((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource() instanceof AttachmentBaseTable) {
                        LongValue key =((ReferenceValue)keys.elementAt(idx++)).getKey();
                        // A key of 0 or below means no attachment, so the loop moves on to the
                        // next column.
                        if (key.getValue()>0l) {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource(), key);
                            break;
                        }
                    }
                    else if (((FilterCondition)singlers.elementAt(jdx)).column instanceof LookupField && ((LookupField)((FilterCondition)singlers.elementAt(jdx)).column).getWidth()==1) {
                        TextValue key =(TextValue)keys.elementAt(idx++);
                        // Text that is blank after trimming is not opened; the loop continues.
                        if (key.getText().trim().length()>0) {
                            DeviceUtils.openUrl(key.getText());
                            break;
                        }
                    }
                }
            }
        }
    }

}

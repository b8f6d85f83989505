package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.ui.field.BaseField;

/**
 * Listens to the code field at the top of a record view: picking a code of the view's table opens
 * that record in the view. When the record is not opened (the user keeps pending changes), the
 * code field goes back to its saved value, so it keeps showing the record still open.
 */
class CodeFieldListener extends ActionHandler {
    final ContextMenu owner;
    /** The table the code field belongs to, the view's own table. */
    final AttachmentBaseTable source;
    final LabeledFieldPanel field;

    CodeFieldListener(ContextMenu owner, AttachmentBaseTable source, LabeledFieldPanel field) {
        this.owner = owner;
        this.source = source;
        this.field = field;
    }

    @Override
    public void onSelect(LongValue id) {
        // No code (null or id 0) opens nothing.
        if (id == null || id.getNumber() <= 0) {
            return;
        }
        owner.openRecord(id);
        // In mode 1 element 0 of the selection is the open record's id.
        if (owner.mode != 1 || owner.selection == null || owner.selection.isEmpty() || !id.equals(owner.selection.elementAt(0))) {
            ((BaseField) field.getFields().firstElement()).restoreValue();
        }
    }
}

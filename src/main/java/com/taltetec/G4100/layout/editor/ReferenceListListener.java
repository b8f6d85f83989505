/*
 * Refills the font panel's list-field choices when a table selector fires. The list always starts
 * with the entry from the ninguno message. The names of the source table's list fields are added
 * only when both the source and the target selector hold a table.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ReferenceListListener implements ActionListener {
    final FontPanelController owner;

    ReferenceListListener(FontPanelController c) {
        owner = c;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Vector fields = new Vector();
        fields.add(Messages.get("ninguno"));

        // When either table is missing, only the leading entry is offered, so the list is never
        // empty.
        if (owner.panel.sourceSelector.getSection() == null || owner.panel.targetSelector.getSection() == null) {
            owner.panel.listField.clear();
            owner.panel.listField.setItems(fields);

            return;
        }

        Section section1 = owner.panel.sourceSelector.getSection();
        Section section2 = owner.panel.targetSelector.getSection();

        // Offer only the list fields of the source that point to the target
        for (Field field : section1.getItems()) {
            if (field instanceof ListField) {
                // Names are added after the leading entry, in the source table's item order.
                if (((ListField) field).getSource().equals(section2)) {
                    fields.add(field.getDisplayName());
                }
            }
        }

        owner.panel.listField.clear();
        owner.panel.listField.setItems(fields);
    }
}

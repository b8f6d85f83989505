/*
 * Builds one settings group per Section, titled from that section's table name. Both its id and
 * its key list depend on the section.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class ViewDefaults extends SettingsGroup {

    public ViewDefaults(Section section) {

        super(Messages.format("vistasPorDefectoPara1", section.getTableName()), 20000);

        // Adds section.code to the 20000 handed to super, provided super stored it in id; code 15
        // yields 20015. The cast narrows the sum to int.
        id = (int) (id + section.code);

        keys.add(ValueCache.getSummaryFor(section));
        keys.add(ValueCache.getSheetFor(section));

        // Attachment tables get two extra keys between sheet and report, giving eight keys instead
        // of six. They are also the only sections added as a child.
        if (section instanceof AttachmentBaseTable) {

            keys.add(ValueCache.getLinkFor(section));
            keys.add(ValueCache.getStyleFor(section));

            children.add((AttachmentBaseTable) section);

        }

        keys.add(ValueCache.getReportFor(section));
        keys.add(ValueCache.getMenuFor(section));
        keys.add(ValueCache.getToolbarFor(section));
        keys.add(ValueCache.getFilterFor(section));

    }

}

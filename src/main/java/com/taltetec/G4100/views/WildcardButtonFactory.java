/*
 * Adds one menu item to the inherited panel layout's cell editor, with an icon sized largeSpacing
 * in both dimensions. Choosing it exports the first selected record, and only while mode equals 1.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.sync.RecordFileExporter;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.theme.ThemeManager;

public class WildcardButtonFactory extends ContextMenu
{
    public WildcardButtonFactory(AttachmentBaseTable source)
    {
        super(source);

        getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "Almacenes Delta", event ->
        {
            // In any other mode the click does nothing.
            if (mode == 1)
            {
                RecordFileExporter.export((LongValue)selection.firstElement());
            }
        }));
    }

}

/*
 * Builds a four-entry list named ti_item_description with the literal title ItemDescription.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ItemDescriptionTypes extends ListaTipo {

    private ItemDescriptionTypes() {
        super("ti_item_description", "ItemDescription"); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("articulo"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("observaciones"))); //$NON-NLS-1$
        // The last two entries join the articulo and observaciones texts with a plus sign, once in
        // each order, so they are distinct labels built from the same two lookups.
        addItem(new TextValue(Messages.get("articulo") + "+" + Messages.get("observaciones"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addItem(new TextValue(Messages.get("observaciones") + "+" + Messages.get("articulo"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public static ItemDescriptionTypes create() {
        return new ItemDescriptionTypes();
    }

}

/*
 * Builds a two-entry list named ti_peso_precio whose title joins the peso and precio texts with "
 * / ".
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class WeightPriceTypes extends ListaTipo {
        
    private WeightPriceTypes() {
        super("ti_peso_precio", Messages.get("peso") + " / " + Messages.get("precio")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The two labels reuse the two lookups from the title, one entry each.
        addItem(new TextValue(Messages.get("peso"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("precio"))); //$NON-NLS-1$
    }

    public static WeightPriceTypes create() {
        return new WeightPriceTypes();
    }

}

/*
 * Builds an eight-entry list named ti_medios whose title and labels are all Messages lookups, made
 * again on each create call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class MediaTypes extends ListaTipo {
    
    private MediaTypes() {
        super("ti_medios", Messages.get("medios")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("interno"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("llamada"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("visita"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("fax"))); //$NON-NLS-1$
        // IssuanceTypes uses the same email key, so both lists show the same text for this entry.
        addItem(new TextValue(Messages.get("email"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("sms"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("carta"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("telematico"))); //$NON-NLS-1$
    }

    public static MediaTypes create() {
        return new MediaTypes();
    }

}

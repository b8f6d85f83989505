/*
 * Builds a three-entry list named ti_no_avisar_avisar_no_permitir whose entries run in order from
 * noAvisar through avisar to noPermitir.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class NotificationPolicyTypes extends ListaTipo {
    
    private NotificationPolicyTypes() {
        super("ti_no_avisar_avisar_no_permitir", Messages.get("aviso")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("noAvisar"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("avisar"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("noPermitir"))); //$NON-NLS-1$
    }

    /**
     * Each call returns a new instance with freshly looked-up labels.
     */
    public static NotificationPolicyTypes create() {
        return new NotificationPolicyTypes();
    }

}

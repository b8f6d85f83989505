package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class OpinionPolicyTypes extends ListaTipo {
    
    private OpinionPolicyTypes() {
        super("ti_opinar", Messages.get("opinar")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("nadie"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("usuariosRegistrados"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("todos"))); //$NON-NLS-1$
    }

    public static OpinionPolicyTypes create() {
        return new OpinionPolicyTypes();
    }

    /** Same as {@link #create()}, under the name its callers use. */
    public static OpinionPolicyTypes instance() {
        return create();
    }
}

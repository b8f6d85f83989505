/*
 * Builds a five-entry list named ti_metodos_registro_presencia that mixes plain Messages lookups,
 * two controlDe1 formats and one literal label.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class AttendanceRegistrationTypes extends ListaTipo {
    
    private AttendanceRegistrationTypes() {
        super("ti_metodos_registro_presencia", Messages.get("metodosDeRegistroDePresencia")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("manual"))); //$NON-NLS-1$
        // Both controlDe1 entries share one pattern and differ only in the looked-up word passed
        // as the argument.
        addItem(new TextValue(Messages.format("controlDe1", new String[] { Messages.get("presencia") }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("controlDe1", new String[] { Messages.get("presenciaBiometrico") }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("accesoIsbue"))); //$NON-NLS-1$
        // This label is a literal string, not a Messages key, so it reads the same in every
        // language.
        addItem(new TextValue("IsbueMobile")); //$NON-NLS-1$
    }

    public static AttendanceRegistrationTypes create() {
        return new AttendanceRegistrationTypes();
    }

}

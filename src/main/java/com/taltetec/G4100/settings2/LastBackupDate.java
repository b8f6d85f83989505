/*
 * Date-time setting named fecha_ultima_copia, holding a DateTime(false) default, limited to 15
 * characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.app.text.Messages;

public class LastBackupDate extends Setting {
    public LastBackupDate(DatabaseSession databaseSession) {
        super(11, "fecha_ultima_copia", Messages.get("fechaDeUltimaModificacion"),
                new DateTime(false));
        maxLength = 15;
    }
}

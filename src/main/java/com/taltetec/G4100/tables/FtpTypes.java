/*
 * Lists three file-transfer kinds as fixed labels. The title passes the literal FTP into the
 * tiposDe1 pattern instead of a looked-up word, and each getInstance call builds a new list.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FtpTypes extends ListaTipo {
    private FtpTypes(){
        super("ti_tipos_ftp",Messages.format("tiposDe1",new String[]{"FTP"}));
        addItem(new TextValue("FTP"));
        addItem(new TextValue("SFTP"));
        addItem(new TextValue("S3 AWS"));
    }
    // Getter
    public static FtpTypes getInstance(){
        return new FtpTypes();
    }
}

package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Moves an installation's files from its FTP storage to its folder in the cloud storage
 * ("home/u" + code + "/"), one file at a time under the same name. When every file is copied the
 * installation is switched to the cloud storage (MigrationPanel.saveCloudConfig); a cancelled or
 * failed copy leaves it on FTP.
 */
class CloudMigrationThread extends Thread {
    final MigrationPanel owner;
    final LongValue key;
    final String keyId, keySecret, code;
    final ProgressDialog progress;

    CloudMigrationThread(MigrationPanel owner, String name, LongValue key, String keyId, String keySecret, String code, ProgressDialog progress) {
        super(name);
        this.owner = owner;
        this.key = key;
        this.keyId = keyId;
        this.keySecret = keySecret;
        this.code = code;
        this.progress = progress;
    }

    @Override
    public void run() {
        FileStorage from = null, to = null;
        try {
            from = new FileStorage(DatabaseSession.getInstance(), key);
            to = new FileStorage(keyId, keySecret, code);
            Vector names = from.listFiles();
            progress.setProgress(names.size());
            for (int i = 0; i < names.size(); i++) {
                if (progress.isCancelled()) {
                    progress.close();
                    return;
                }
                String name = (String) names.elementAt(i);
                File copy = File.createTempFile("migracion", null);
                try (OutputStream out = new FileOutputStream(copy)) {
                    from.retrieveTo(name, out);
                }
                to.upload(copy, name);
                copy.delete();
                progress.reset();
            }
            progress.close();
            SwingUtilities.invokeLater(() -> owner.saveCloudConfig(key, code, keyId, keySecret));
        } catch (Exception e) {
            e.printStackTrace();
            progress.close();
            Dialogs.showError(String.valueOf(e.getMessage()));
        } finally {
            if (from != null) from.close();
            if (to != null) to.close();
        }
    }
}

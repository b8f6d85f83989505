package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Vector;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;

/**
 * Writes the files of the chosen documents into one zip, one entry per file under its own name.
 * choice is what DocumentPanel asked: 1 the originals, 2 the originals and the signed files, 3
 * the signed file of a signed document and the original of an unsigned one, 4 the signed files
 * only. A document has its original in fields 10 (stored name) and 11 (file name) and its signed
 * PDF in fields 13 and 14.
 */
class DocumentDownloadThread extends Thread {
    final DocumentPanel owner;
    final File zipFile;
    final Vector items;
    final ProgressDialog progress;
    final int choice;

    DocumentDownloadThread(DocumentPanel owner, String name, File zipFile, Vector items, ProgressDialog progress, int choice) {
        super(name);
        this.owner = owner;
        this.zipFile = zipFile;
        this.items = items;
        this.progress = progress;
        this.choice = choice;
    }

    @Override
    public void run() {
        Vector fields = new Vector();
        fields.add(new FilterCondition(owner.source.getField(10)));
        fields.add(new FilterCondition(owner.source.getField(11)));
        fields.add(new FilterCondition(owner.source.getField(13)));
        fields.add(new FilterCondition(owner.source.getField(14)));
        progress.setProgress(items.size());
        ZipOutputStream zip = FileDialogs.createZipWriter(zipFile);
        if (zip == null) {
            progress.close();
            Dialogs.showError(Messages.get("error"));
            return;
        }
        HashSet<String> names = new HashSet<>();
        int written = 0;
        try {
            for (int i = 0; i < items.size() && !progress.isCancelled(); i++) {
                Vector values = DatabaseSession.getInstance().queryByAgent(owner.source, fields, (LongValue) items.elementAt(i));
                progress.reset();
                if (values == null) continue;
                String original = ((Value) values.elementAt(0)).asText(), signed = ((Value) values.elementAt(2)).asText();
                boolean isSigned = !signed.isEmpty();
                if (choice == 1 || choice == 2 || (choice == 3 && !isSigned))
                    written += addEntry(zip, names, original, ((Value) values.elementAt(1)).asText());
                if (isSigned && choice != 1)
                    written += addEntry(zip, names, signed, ((Value) values.elementAt(3)).asText());
            }
            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
            progress.close();
            Dialogs.showError(Messages.get("error"));
            return;
        }
        progress.close();
        Dialogs.showInfo(Messages.get("descargar") + ": " + written);
    }

    /** Adds a stored file under its name (made unique in the zip); 1 when written, 0 when the file can't be had. */
    private int addEntry(ZipOutputStream zip, HashSet<String> names, String storedName, String fileName) throws Exception {
        if (storedName.isEmpty()) return 0;
        File file = FileStorage.fetchFile(storedName, fileName);
        if (file == null || !file.exists()) return 0;
        String base = fileName.isEmpty() ? storedName : fileName, entry = base;
        int dot = base.lastIndexOf('.');
        for (int n = 2; !names.add(entry); n++)
            entry = dot > 0 ? base.substring(0, dot) + " (" + n + ")" + base.substring(dot) : base + " (" + n + ")";
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(entry);
        zip.putNextEntry(parameters);
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
        return 1;
    }
}

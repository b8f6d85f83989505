/*
 * Collects pad signatures for a list of rows, then, when a signature position is given, builds a
 * signed PDF report and stores it. For each row whose third value reports isEmpty2(), it shows the
 * target file on the pad and polls until SignatureCallback clears the shared signing flag or the
 * progress dialog is cancelled. After the rows, it queries Signatures for report parameters and
 * writes the report to a temporary PDF. It then stores that file's text with the signer name on
 * the owner's record and can open the file. The onFinish listener runs only when this whole
 * sequence completes without a cancel or a report failure.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.signature.SignPadHelper;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Signatures;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

class DocumentSigningThread extends Thread
{
    final DocumentPanel owner;
    final Vector rows, certificates, fieldValues;
    final File targetFile;
    final ActionListener onFinish;
    final ImageValue padImage;
    final ProgressDialog progress;
    final LongValue signaturePosition;
    final PrintLayout signerConfig;
    final AttachmentBaseTable sourceDocument;
    final String prefix, tempPath, signerName;
    /**
     * Set true just before a row goes to the pad and set false by SignatureCallback.handle. The
     * run loop waits on it, so if the callback never runs, the loop keeps waiting until the dialog
     * is cancelled.
     */
    boolean signing = false;

    DocumentSigningThread(DocumentPanel owner, String name, Vector rows, String prefix, File targetFile, ImageValue padImage, Vector certificates, ProgressDialog progress, LongValue signaturePosition, String tempPath, Vector fieldValues, AttachmentBaseTable sourceDocument, PrintLayout signerConfig, String signerName, ActionListener onFinish)
    {
        super(name);

        this.owner = owner;

        this.rows = rows;

        this.prefix = prefix;

        this.targetFile = targetFile;

        this.padImage = padImage;

        this.certificates = certificates;

        this.progress = progress;

        this.signaturePosition = signaturePosition;

        this.tempPath = tempPath;

        this.fieldValues = fieldValues;

        this.sourceDocument = sourceDocument;

        this.signerConfig = signerConfig;

        this.signerName = signerName;

        this.onFinish = onFinish;
    }

    @Override
    public void run()
    {
        Vector row, keys, signIds, fields;
        String label;

        for (int index = 0; index < rows.size(); index++)
        {
            row = (Vector)rows.elementAt(index);

            // The pad label is the prefix, two spaces, and the text of the row's second value; for
            // example, prefix "A" and text "B" give "A  B".
            label = prefix + "  " + ((Value)row.elementAt(1)).asText();

            // Rows whose third value is not isEmpty2() skip the pad. For those rows signing is
            // still false from the previous callback, so the wait loop below is passed at once.
            if (((Value)row.elementAt(2)).isEmpty2())
            {
                signing = true;

                SignPadHelper.showDocumentOnPad(targetFile, padImage, label, new SignatureCallback(this, row));
            }

            // wait until the signature callback finishes or the dialog is cancelled
            while (signing && !progress.isCancelled())
            {
                try
                {
                    // Polls every 100 ms. An interrupt only cuts one sleep short, and the loop
                    // goes on waiting.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
            }

            // Cancellation is checked after every row. A cancel ends the thread here, skipping the
            // report step and never calling onFinish.
            if (progress.isCancelled())
            {
                progress.close();

                return;
            }

            progress.reset();
        }

        progress.setProgress(0);

        // With no signature position the report step is skipped; the thread only closes the dialog
        // and calls onFinish.
        if (signaturePosition != null)
        {
            if (!tempPath.isEmpty())
            {
                FileStorage.deleteFile(tempPath);
            }

            // keys holds only the signature position and is the key list passed to the report
            // builder.
            keys = new Vector();

            keys.add(signaturePosition);

            signIds = new Vector();

            signIds.add(new FilterCondition(Signatures.getInstance().getItem(1)));
            signIds.add(new FilterCondition(Signatures.getInstance().getItem(2)));

            // fieldValues is the caller's Vector, so clearing and refilling it as the query filter
            // also replaces what the caller sees in it.
            fieldValues.clear();

            // The filter matches Signatures column 0 against the first element of certificates. It
            // matches column 2 against LongValue 0, passing the extra argument 8.
            fieldValues.add(new FilterNode(new FilterCondition(Signatures.getInstance().getItem(0)), (Value)certificates.firstElement()));
            fieldValues.add(new FilterNode(new FilterCondition(Signatures.getInstance().getItem(2)), new LongValue(0L), 8));

            fields = DatabaseSession.getInstance().queryOrderedFull(Signatures.getInstance(), signIds, fieldValues, 0, null, null, true);

            HashMap map = new HashMap();

            File signedFile;
            String signedText;

            // Each result row becomes one report parameter: the text at index 0 is the key and the
            // LabelValue's data the value. A repeated key keeps the last row's data, because
            // HashMap.put replaces it.
            for (Vector fieldRow : (Vector<Vector>)fields)
            {
                map.put(((Value)fieldRow.elementAt(0)).asText(), ((LabelValue)fieldRow.elementAt(1)).data);
            }

            signedFile = FileDialogs.createTempFile("firmado", ".pdf");

            // The report is written to a fresh temporary PDF, and that file's contents are what
            // gets stored. When it can't be written nothing is stored, and only the dialog closes.
            try
            {
                ReportBuilder.saveToFileWithParams(DatabaseSession.getInstance(), sourceDocument, signerConfig, keys, signedFile, map);
            }
            catch (RuntimeException e)
            {
                progress.close();

                return;
            }

            // The whole PDF is read back as text, and that text, not the file path, is what gets
            // stored.
            signedText = FileStorage.readFileText(signedFile);

            signIds = new Vector();

            // Columns 13 and 14 of the owner's source table receive the PDF text and the signer
            // name, in that order, matched to the two values added below.
            signIds.add(owner.source.getItem(13));
            signIds.add(owner.source.getItem(14));

            fields = new Vector();

            fields.add(new TextValue(signedText));
            fields.add(new TextValue(signerName));

            // The first element of certificates is cast to LongValue here, so it must be one. The
            // same value served above as the Signatures column 0 filter.
            DatabaseSession.getInstance().updateLinks(owner.source, (LongValue)certificates.firstElement(), signIds, fields);

            // The cached "firmar_previsualizar" setting decides whether the signed PDF is opened
            // after it is stored.
            if ((Boolean)ValueCache.getByName("firmar_previsualizar").getValue())
            {
                DeviceUtils.openFile(signedFile);
            }
        }

        // Reached after storing the report or when no signature position was given.
        progress.close();

        onFinish.actionPerformed(null);
    }

}

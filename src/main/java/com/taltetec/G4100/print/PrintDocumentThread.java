/*
 * Renders, on a background thread, every preview page that PrintPreviewController has not produced
 * yet, so the whole record set can be printed or its last page shown. It first completes the part
 * already in progress, then builds one document per remaining record, starting at
 * owner.formatCursor. It reads and changes the controller's parts, pageFiles and formatCursor
 * directly. The ProgressDialog counts records on its main bar and pages of the current document on
 * its sub bar, and it is checked for a cancel after each step. The listener runs only when every
 * record is done; a cancel closes the dialog and refreshes the page label without calling it.
 */
package com.taltetec.G4100.print;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.report.ReportBuilder;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

class PrintDocumentThread extends Thread {
    final PrintPreviewController owner;
    final ProgressDialog job;
    final ActionListener listener;

    PrintDocumentThread(PrintPreviewController controller, String name, ProgressDialog dialog, ActionListener actionListener) {
        super(name);
        this.owner = controller;
        this.job = dialog;
        this.listener = actionListener;
    }

    @Override
    public void run() {
        // The last part may have been stopped partway by the lazy preview or by an earlier cancel.
        // Its earlier pages are already in pageFiles, so each new page is appended there one at a
        // time. A part with no printerSettings counts as complete.
        while (((PrintDocument) owner.parts.lastElement()).printerSettings != null && ((PrintDocument) owner.parts.lastElement()).printerSettings.pageCount() != ((PrintDocument) owner.parts.lastElement()).elements.size()) {
            ((PrintDocument) owner.parts.lastElement()).elements.add(((PrintDocument) owner.parts.lastElement()).printerSettings.renderPage(((PrintDocument) owner.parts.lastElement()).elements.size()));
            owner.pageFiles.add((File) ((PrintDocument) owner.parts.lastElement()).elements.lastElement());
            job.advanceSub();
            if (job.isCancelled()) {
                job.close();
                owner.updatePageLabel();
                return;
            }
        }
        // One main step for the part just completed.
        job.advance();
        // formatCursor is post-incremented, so it counts the records taken. Each record becomes
        // its own one-element vector and its own part, which keeps parts in step with
        // loadNextPage.
        while (owner.formatCursor < owner.records.size()) {
            Vector<LongValue> vector = new Vector<LongValue>();
            vector.add((LongValue) owner.records.elementAt(owner.formatCursor++));
            owner.parts.add(ReportBuilder.buildDocumentWithMaps(DatabaseSession.getInstance(), owner.documentSource, owner.config, vector, owner.filter, 1, null, null));
            // When the new document reports a page count, the sub bar restarts with that total and
            // takes one step before the loop below renders anything.
            if (((PrintDocument) owner.parts.lastElement()).printerSettings != null) {
                job.setSubTotal(((PrintDocument) owner.parts.lastElement()).printerSettings.pageCount());
                job.advanceSub();
            }
            while (((PrintDocument) owner.parts.lastElement()).printerSettings != null && ((PrintDocument) owner.parts.lastElement()).printerSettings.pageCount() != ((PrintDocument) owner.parts.lastElement()).elements.size()) {
                ((PrintDocument) owner.parts.lastElement()).elements.add(((PrintDocument) owner.parts.lastElement()).printerSettings.renderPage(((PrintDocument) owner.parts.lastElement()).elements.size()));
                job.advanceSub();
                if (job.isCancelled()) {
                    // On a cancel, the pages rendered so far for this record are still listed. The
                    // preview keeps them, and a later run continues from elements.size().
                    owner.pageFiles.addAll(((PrintDocument) owner.parts.lastElement()).elements);
                    job.close();
                    owner.updatePageLabel();
                    return;
                }
            }
            // Pages of a new document are listed once it is fully rendered, or up to the point
            // where a cancel inside the loop stops it.
            owner.pageFiles.addAll(((PrintDocument) owner.parts.lastElement()).elements);
            // A cancel between records leaves formatCursor on the next record to build.
            job.advance();
            if (job.isCancelled()) {
                job.close();
                owner.updatePageLabel();
                return;
            }
        }
        // Reached only when all records are rendered. The listener is called on this worker thread
        // with a null event.
        owner.updatePageLabel();
        job.close();
        listener.actionPerformed(null);
    }
}

/*
 * Renders, off the event thread, every preview page still missing when the controller shows
 * layouts from a FormatProvider instead of records. It first completes the pages of the part
 * already started, then builds each remaining layout from owner.formatCursor up to
 * owner.formatCount and renders its pages. It changes the controller's parts, pageFiles and
 * formatCursor in place. Main progress counts layouts and sub progress counts pages of the current
 * layout. A cancel stops after the current step without calling the listener.
 */
package com.taltetec.G4100.print;

import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CellPainter;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

class PrintFormatsThread extends Thread {
    final PrintPreviewController owner;
    final ProgressDialog job;
    final ActionListener listener;

    PrintFormatsThread(PrintPreviewController controller, String name, ProgressDialog dialog, ActionListener actionListener) {
        super(name);
        this.owner = controller;
        this.job = dialog;
        this.listener = actionListener;
    }

    @Override
    public void run() {
        // Earlier pages of the started part are already in pageFiles, so only the newly rendered
        // ones are appended, one by one. A part with no printerSettings is treated as finished.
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
        // One main step for the layout just completed.
        job.advance();
        // formatCursor is post-incremented, so it names the next layout to build and stays equal
        // to the number of parts added.
        while (owner.formatCursor < owner.formatCount) {
            PrintLayout printLayout = owner.formatSource.getFormato(owner.formatCursor++);
            CellPainter cellPainter = new CellPainter(printLayout);
            // Each layout gets a fresh CellPainter with the same arguments loadNextPage uses, so
            // the pages match the preview.
            owner.parts.add(cellPainter.buildLayout(printLayout.items, printLayout.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 1, null));
            // The sub bar is reset to the new layout's page count and advanced once before its
            // remaining pages are rendered.
            if (((PrintDocument) owner.parts.lastElement()).printerSettings != null) {
                job.setSubTotal(((PrintDocument) owner.parts.lastElement()).printerSettings.pageCount());
                job.advanceSub();
            }
            while (((PrintDocument) owner.parts.lastElement()).printerSettings != null && ((PrintDocument) owner.parts.lastElement()).printerSettings.pageCount() != ((PrintDocument) owner.parts.lastElement()).elements.size()) {
                ((PrintDocument) owner.parts.lastElement()).elements.add(((PrintDocument) owner.parts.lastElement()).printerSettings.renderPage(((PrintDocument) owner.parts.lastElement()).elements.size()));
                job.advanceSub();
                if (job.isCancelled()) {
                    // Pages rendered before a cancel are kept in pageFiles. The next run resumes
                    // the part from its elements.size().
                    owner.pageFiles.addAll(((PrintDocument) owner.parts.lastElement()).elements);
                    job.close();
                    owner.updatePageLabel();
                    return;
                }
            }
            // Pages of a new layout are listed once it is fully rendered, or up to the point where
            // a cancel inside the loop stops it.
            owner.pageFiles.addAll(((PrintDocument) owner.parts.lastElement()).elements);
            // A cancel between layouts leaves formatCursor on the next unbuilt layout.
            job.advance();
            if (job.isCancelled()) {
                job.close();
                owner.updatePageLabel();
                return;
            }
        }
        // The listener is called on this worker thread, and only after every layout is fully
        // rendered.
        owner.updatePageLabel();
        job.close();
        listener.actionPerformed(null);
    }
}

/*
 * Serves a print job as one sequence of pages: first one page per image file in pages, then each
 * page of an optional PDFPageable. Each page index is mapped onto one source or the other.
 */
package com.taltetec.G4100.print;

import com.taltetec.G4100.report.FileDialogs;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.Vector;

import org.apache.pdfbox.printing.PDFPageable;

public class ImageAndPdfPrintable implements Printable {
    Vector pages;
    PDFPageable pageable;

    public ImageAndPdfPrintable(Vector pageFiles, PDFPageable pdfPageable) {
        pages = pageFiles;
        pageable = pdfPageable;
    }

    // Page images are printed first, followed by the pages of the optional PDF
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int page) {
        // Image pages are read from their file on every call rather than kept in memory. Each is
        // drawn at the origin, scaled by 0.24 on both axes, with the rendering hints set for
        // quality.
        if (page < pages.size()) {
            Graphics2D graphics2D = (Graphics2D) graphics;
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            Image img = FileDialogs.parseDocument((File) pages.elementAt(page)).getIcon().getImage();
            double d = 0.24d;
            graphics2D.scale(d, d);
            graphics2D.drawImage(img, 0, 0, null);
            // 0 is Printable.PAGE_EXISTS.
            return 0;
        }
        // Indexes past the images are shifted down by the image count. With 3 images and a 2-page
        // PDF, page 3 prints PDF page 0. Page 5 gives 5 - 3 = 2, which is not below 2, so 1
        // (NO_SUCH_PAGE) ends the job.
        if (pageable == null || page - pages.size() >= pageable.getNumberOfPages()) {
            return 1;
        }
        try {
            return pageable.getPrintable(page - pages.size()).print(graphics, pageFormat, page - pages.size());
        } catch (PrinterException e) {
            e.printStackTrace();
            return 1;
        }
    }
}

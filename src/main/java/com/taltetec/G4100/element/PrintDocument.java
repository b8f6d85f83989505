/*
 * Holds the result of printing one document: its elements, name, output file and PDF. The
 * constructor leaves file, document and properties null, and each stays null until it is set.
 */
package com.taltetec.G4100.element;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;

import com.taltetec.G4100.support.callbacks.FileProvider;

/**
 * Resultado de la impresion de un documento
 */
public class PrintDocument {
    public Vector elements;
    public String name;
    public File file;
    public PDDocument document;
    public HashMap properties;
    public FileProvider printerSettings = null;

    public PrintDocument() {
        elements = new Vector();
        name = "";
        file = null;
        document = null;
        properties = null;
    }
}

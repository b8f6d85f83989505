package com.taltetec.G4100.sync;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the validating XML parsers that read imported documents (invoice XML, EI1
 * exchange files, whose DTD ships with the program). Validity problems are only logged with their
 * line and the document is still read; a document that is not well-formed XML stops the parse.
 */
public class ValidationErrorHandler implements ErrorHandler {

	@Override
	public void warning(SAXParseException e) {
		log("warning", e);
	}

	@Override
	public void error(SAXParseException e) {
		log("error", e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}

	private static void log(String level, SAXParseException e) {
		System.err.println("XML " + level + " (" + e.getLineNumber() + ":" + e.getColumnNumber() + "): " + e.getMessage());
	}
}

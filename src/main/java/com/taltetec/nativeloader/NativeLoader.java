package com.taltetec.nativeloader;

import java.awt.Image;

/**
 * Readable face of the scanner bridge {@link a}, whose native methods keep their short names
 * because the eiEscaner library binds them by name.
 */
public class NativeLoader {

	/** Loads the scanner library (Windows only); false when it cannot be loaded here. */
	public static boolean load() {
		return a.load();
	}

	/** Shows the system's dialog to choose the scanner. */
	public static void selectScanner() {
		a.c();
	}

	/** Scans one page; null when the user cancels. */
	public static Image scanImage() {
		return a.b();
	}
}

/*
 * Loads a bundled native library at most once per JVM, on Windows only, and declares two native
 * methods. load() turns the library name into the platform file name and picks a win64 or win32
 * resource folder. If that resource is a plain file, load() loads it in place. If it sits inside a
 * jar, load() first copies it to a temp folder, because System.load needs a real file path. Other
 * systems and other URL schemes get false.
 */
package com.taltetec.nativeloader;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

public class a {

	/**
	 * Set only after a successful System.load, so later calls return true without loading again.
	 */
	static boolean loaded = false;
	
	public static boolean load() {
		try {
			if (loaded)
				return true;
			else if (detectOs() == OS_WINDOWS) {
				String fname = System.mapLibraryName("eiEscaner");
				String arch;
				if (is64Bit()) {
					arch = "win64";
				} else {
					arch = "win32";
				}
				URL url = a.class.getResource(arch + "/" + fname);
				URI uri = new URI(url.toString());

				String scheme = uri.getScheme();
				if (scheme.equals("file")) {
					// ejecución desde un fuente java.
					System.load(new File(uri).getAbsolutePath());
					loaded = true;
					return true;
				} else if (scheme.equals("jar") || scheme.equals("nbjcl")) {
					// ejecución desde nb (jar comprimido o no)
					File dir = new File(System.getProperty("java.io.tmpdir"), "g4100.dll");
					dir.mkdirs();
					File[] files = dir.listFiles();
					// Deletes earlier copies whose names end with the mapped library name before
					// writing a fresh, uniquely named one.
					for (int i = 0; i < files.length; i++)
						if (files[i].getName().endsWith(fname))
							files[i].delete(); // borro versiones anteriores de la dll
					File random = File.createTempFile("g4100.dll", fname, dir);
					copyResource(random, url);
					System.load(random.getAbsolutePath());
					loaded = true;
					return true;
				} else return false;
			} else return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	private static void copyResource (File file, URL src) throws IOException {
		InputStream is = src.openStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte bytes[] = new byte[63];
		int bread = 0;
		while ((bread = is.read(bytes)) > 0)
			fos.write(bytes, 0, bread);
		fos.close();
		is.close();
	}
	final static int OS_WINDOWS = 1;
	final static int OS_MAC = 2;
	final static int OS_LINUX = 3;
	final static int OS_OTHER = 4;

	private static int detectOs () {
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.contains("win"))
			return OS_WINDOWS;
		else if (OS.contains("mac"))
			return OS_MAC;
		else if ((OS.contains("nix")) || (OS.contains("nux")) || (OS.contains("aix")))
			return OS_LINUX;
		else
			return OS_OTHER;
	}

	/**
	 * Example: os.arch "amd64" ends in 64 and selects win64, while "x86" selects win32.
	 */
	private static boolean is64Bit () {
		return System.getProperty("os.arch").endsWith("64");
	}

	public native static void c();

	public native static Image b();

}

/*
 * Loads the native library bundled as a class resource for Windows or Linux-style platforms and
 * declares its native entry points. The library is loaded in place when it is a plain file;
 * otherwise it is copied with its dependency into a new temporary folder and loaded from there.
 * The static loaded flag makes later calls return true at once.
 */
package com.a.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

// Class and native method names are bound by the native library and must not change
public class b
{
	public native int a(String args);
	public native int a();
	public native int b();

	private static void copyResource(File file, URL url) throws IOException
	{
		InputStream inputStream = url.openStream();
		FileOutputStream outputStream = new FileOutputStream(file);

		// Copies until read returns -1, writing only the bytes each read filled.
		byte[] buffer = new byte[63];
		int readed = 0;

		while ((readed = inputStream.read(buffer)) > 0)
		{
			outputStream.write(buffer, 0, readed);
		}

		outputStream.close();
		inputStream.close();
	}

	private static int detectOs()
	{
		int os = 4;

		String name = System.getProperty("os.name").toLowerCase();

		if (name.contains("win"))
		{
			os = 1;
		}

		else if (name.contains("mac"))
		{
			os = 2;
		}

		else if ((name.contains("nix")) || (name.contains("nux")) || (name.contains("aix")))
		{
			os = 3;
		}

		return os;
	}

	private static boolean is64Bit()
	{
		String value = System.getProperty("os.arch");
		return value.endsWith("64");
	}

	/**
	 * Set only after System.load succeeds, so a failed attempt is tried again on the next call.
	 */
	static boolean loaded = false;

	public static boolean loadNativeLibrary()
	{
		try
		{
			if (loaded)
			{
				return true;
			}

			String libName = "cccjni";
			String dependencyName = "ccc";
			String libExtension = System.mapLibraryName(libName);
			String dependencyExtension = System.mapLibraryName(dependencyName);

			String platformDirectory = null;

			// Only Windows (1) and Linux, Unix or AIX (3) get a folder; macOS and other systems
			// leave it null, and the method returns false.
			switch (detectOs())
			{
				case 1:
				{
					if (is64Bit())
					{
						platformDirectory = "win64";
					}

					else
					{
						platformDirectory = "win32";
					}

					break;
				}

				case 3:
				{
					if (is64Bit())
					{
						platformDirectory = "lin64";
					}

					else
					{
						platformDirectory = "lin32";
					}

					break;
				}
			}

			if (platformDirectory == null)
			{
				return false;
			}

			// Resolved relative to this class's package, so 64-bit Linux looks up
			// lin64/libcccjni.so. A missing resource makes the URI step throw, and the catch turns
			// that into false.
			URL mainLibrary = b.class.getResource(platformDirectory + "/" + libExtension);
			URI libraryUri = new URI(mainLibrary.toString());

			String scheme = libraryUri.getScheme();

			if (scheme.equals("file"))
			{
				System.load(new File(libraryUri).getAbsolutePath());
				loaded = true;

				return true;
			}

			if (!scheme.equals("jar") && !scheme.equals("nbjcl"))
			{
				return false;
			}

			File tempFolder = Files.createTempDirectory("safepay").toFile();

			//delete old copies of the native libraries
			File[] files = tempFolder.listFiles();

			for (int x = 0; x < files.length; ++x)
			{
				if ((files[x].getName().equals(libExtension)) || (files[x].getName().equals(dependencyExtension)))
				{
					files[x].delete();
				}
			}

			File temp = new File(tempFolder.getAbsolutePath(), libExtension);
			copyResource(temp, mainLibrary);

			File dependency = new File(tempFolder.getAbsolutePath(), dependencyExtension);
			copyResource(dependency, b.class.getResource(platformDirectory + "/" + dependencyExtension));

			// Only the main library is loaded explicitly; the dependency is copied beside it in
			// the same folder.
			System.load(temp.getAbsolutePath());
			loaded = true;

			return true;
		}

		catch (Throwable error)
		{
			error.printStackTrace();
		}

		return false;
	}
}

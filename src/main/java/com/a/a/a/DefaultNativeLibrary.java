package com.a.a.a;

/**
 * Adds only isAvailable; it inherits the loader and native methods from b.
 */
public class DefaultNativeLibrary extends b
{
	/**
	 * True when the cash machine's native library is loaded, loading it on the first call.
	 */
	public static boolean isAvailable()
	{
		return loadNativeLibrary();
	}
}

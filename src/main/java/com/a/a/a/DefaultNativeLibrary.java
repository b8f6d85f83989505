package com.a.a.a;

/**
 * Adds nothing of its own; it inherits the loader and native methods from b.
 */
public class DefaultNativeLibrary extends b
{
}

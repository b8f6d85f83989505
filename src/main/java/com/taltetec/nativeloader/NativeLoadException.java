/*
 * Checked exception type that adds no members of its own.
 */
package com.taltetec.nativeloader;

public class NativeLoadException extends Exception {

}

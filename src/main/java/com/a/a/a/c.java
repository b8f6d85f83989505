package com.a.a.a;

// Class and native method names are bound by the native library and must not change
public class c extends b
{
	/**
	 * These calls need the native library loaded first through b.loadNativeLibrary.
	 */
	public native int a(String serverAddress, String serverPath) ;
	public native int d() ;
	public native int a(String[] args) ;
	public native int a(int[] attempts, String[] merchant, String[] trace) ;
	public native int a(int[] attempts, byte type, String[] merchant, String[] trace) ;
	public native int b(int[] attempts, byte type, String[] merchant, String[] trace) ;
}

/*
 * Holds a label, empty by default, and four raw Vectors that each start empty, so whoever reads
 * them back must cast the elements.
 */
package com.taltetec.G4100.model2;

import java.util.Vector;

public class SelectionBundle
{
	// las listas de elementos

	public String label = "";
	public Vector names = new Vector();
	public Vector values = new Vector();
	public Vector options = new Vector();
	public Vector extras = new Vector();
}

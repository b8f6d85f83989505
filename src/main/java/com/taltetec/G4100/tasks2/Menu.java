/*
 * A named container whose items Vector starts empty.
 */
package com.taltetec.G4100.tasks2;

import java.util.Vector;

public class Menu {

	public Vector items;
	public String name;

	public Menu(String name) {
		this.name = name;
		items = new Vector();
	}

}

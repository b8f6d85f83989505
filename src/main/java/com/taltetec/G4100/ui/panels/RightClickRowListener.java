/*
 * Single-method callback receiving a table row index.
 */
package com.taltetec.G4100.ui.panels;

public interface RightClickRowListener
{
 abstract public void clickDerecho(int row);	
}

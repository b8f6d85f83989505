/*
 * Single-method callback receiving a table cell's row and column.
 */
package com.taltetec.G4100.ui.panels;

public interface RightClickCellListener
{
 abstract public void clickDerecho(int row,int column);	
}

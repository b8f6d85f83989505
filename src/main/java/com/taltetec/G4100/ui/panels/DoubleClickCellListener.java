/*
 * Single-method callback receiving a cell's row and column indices.
 */
package com.taltetec.G4100.ui.panels;

public interface DoubleClickCellListener 
{
 abstract public void dobleClick(int row,int column);	
}

/*
 * Callback asked about a changed cell; returning false rejects that change.
 */
package com.taltetec.G4100.ui.panels;

public interface CellChangeValidator
{
 abstract public boolean cambio(int row,int column);
}

/*
 * Maps an integer selection to a PrintLayout through its single method, getFormato.
 */
package com.taltetec.G4100.support.callbacks;

import com.taltetec.G4100.element.PrintLayout;

public interface FormatProvider {

	public PrintLayout getFormato(int selection);

}

/*
 * Focusing this panel resets the first control of the dialog's first field row, so fieldRows must
 * hold a BasePanel whose first control is a BaseField.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ResultPanel extends WatermarkedPanel{

	final QuickEntryDialog o;

	ResultPanel( QuickEntryDialog o ){
		this.o = o;
	}

	@Override
	public void focus(){

		( ( BaseField ) ( ( BasePanel ) o.fieldRows.get( 0 ) ).getControls().get( 0 ) ).reset();

	}

}

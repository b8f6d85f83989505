package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

/**
 * The parts of a workday clock-in or clock-out dialog built by WorkdayDialogs.buildRegisterPanel:
 * the outer panel (whose tag records the button pressed) and the inputs the caller reads back
 * when the dialog closes.
 */
public class DayDialogParts {

	/** The whole dialog body, form and schedule column. */
	public final WatermarkedPanel panel;
	public final DateInputPanel startTime;
	public final DateInputPanel endTime;
	/** The pause types offered; pauseOptions holds their keys in the combo's order. */
	public final ComboField pauseCombo;
	public final Vector<Value> pauseOptions;
	/** Presence type of the record (field 15 of the presence records). */
	public final RadioField presenceTypeField;

	public DayDialogParts(WatermarkedPanel panel, DateInputPanel startTime, DateInputPanel endTime, ComboField pauseCombo,
			Vector<Value> pauseOptions, RadioField presenceTypeField) {
		this.panel = panel;
		this.startTime = startTime;
		this.endTime = endTime;
		this.pauseCombo = pauseCombo;
		this.pauseOptions = pauseOptions;
		this.presenceTypeField = presenceTypeField;
	}
}

package com.taltetec.G4100.editor;

import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.components.PurchaseLinePanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

/**
 * The purchase line form as PurchaseLineEditor reads it: the widgets of PurchaseLinePanel under the
 * names the editor's many call sites use. Each name holds the very widget the panel built, so the
 * editor and the panel's layout and ESC action work on the same fields.
 */
public class PurchaseLineForm extends PurchaseLinePanel {
	/** The quantity (line column 2). */
	public final DecimalEntryField amountField;
	/** The units (line column 13). */
	public final DecimalEntryField batchField;
	/** The first discount (line column 4). */
	public final DecimalEntryField discountField;
	/** The second discount (line column 5). */
	public final DecimalEntryField surchargeField;
	/** The finish (line column 8), shown when finishes are used. */
	public final TextFieldPanel extraField;
	/** The lot (line column 9), shown when lots are used. */
	public final TextFieldPanel referenceField;
	/** The serial number (line column 11), shown when serials are used. */
	public final TextFieldPanel serialField;
	/** The line notes (line column 10). */
	public final TextAreaPanel memoArea;
	/** The article code, as the focus and key listeners name it. */
	public final TextFieldPanel codeField;
	/** The finish, as the focus and key listeners name it. */
	public final TextFieldPanel finishField;
	/** The lot, as the focus and key listeners name it. */
	public final TextFieldPanel lotField;
	/** The boxes, which EnterFocusTraversalListener turns into units (article column 118). */
	public final DecimalEntryField unitPriceField;
	/** The line notes, as TildeMarkListener names them. */
	public final TextAreaPanel inputField;

	/** Builds the panel with the same flags: finishes, lots, serials, discounts, units and boxes. */
	public PurchaseLineForm(Section columns, boolean usesFinishes, boolean usesLots, boolean usesSerials,
			boolean showDiscount1, boolean showDiscount2, boolean showUnits, boolean showBoxes) {
		super(columns, usesFinishes, usesLots, usesSerials, showDiscount1, showDiscount2, showUnits, showBoxes);
		amountField = quantityField;
		batchField = unitsField;
		discountField = discount1Field;
		surchargeField = discount2Field;
		extraField = column8Field;
		referenceField = column9Field;
		serialField = column11Field;
		memoArea = notesArea;
		codeField = articleField;
		finishField = column8Field;
		lotField = column9Field;
		unitPriceField = boxesField;
		inputField = notesArea;
	}
}

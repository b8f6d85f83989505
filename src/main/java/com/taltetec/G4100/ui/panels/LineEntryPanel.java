/*
 * Builds one expense invoice line row from the InvoiceExpenseLines columns. The constructor ties
 * each field to its column's filter condition and lays it under that column's title. setEditable
 * switches every field and both buttons together and records the state that isEditing reports.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * Editing row for one expense invoice line: concept (column 1), comment (2), quantity (3), price
 * (4), discount percentage (5), VAT percentage (7) and the "without withholding" mark (9). Labels
 * sit in grid row 0 with their fields in row 1, the save and cancel bar on the left.
 */
public class LineEntryPanel extends WatermarkedPanel {
	public CodeSearchPanel conceptField;
	public TextFieldPanel commentField;
	public DecimalEntryField quantityField;
	public DecimalEntryField priceField;
	public FormulaNumberField discountField;
	public FormulaNumberField vatField;
	public CheckBoxPanel noWithholdingCheck;
	public ToolBarPanel buttonBar;
	public ImageButton saveButton;
	public ImageButton cancelButton;
	/** Whether the fields take input: the form is open on a new or an existing line. */
	boolean editing = true;

	public LineEntryPanel() {
		setBorder(new LineBorder(ThemeManager.borderColor, 1));
		InvoiceExpenseLines lines = InvoiceExpenseLines.getInvoiceExpenseLines();
		conceptField = new CodeSearchPanel(new FilterCondition(lines.getItem(1)));
		commentField = new TextFieldPanel(40);
		quantityField = new DecimalEntryField(new FilterCondition(lines.getItem(3)));
		priceField = new DecimalEntryField(new FilterCondition(lines.getItem(4)));
		discountField = new FormulaNumberField(new FilterCondition(lines.getItem(5)));
		vatField = new FormulaNumberField(new FilterCondition(lines.getItem(7)));
		noWithholdingCheck = new CheckBoxPanel(lines.getItem(9).getTitle());
		buttonBar = new ToolBarPanel(1);
		saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
		saveButton.setTooltip(Messages.get("guardar"));
		cancelButton = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
		cancelButton.setTooltip(Messages.get("cancelar"));
		buttonBar.addChild(saveButton);
		buttonBar.addChild(cancelButton);
		setLayout(new GridBagLayout());
		// The button bar takes grid column 0 across both rows and fills vertically, so it stands
		// beside the labels and the fields.
		add(buttonBar, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		// inputs and columns are parallel arrays: inputs[i] gets the title of column columns[i]
		// and sits in grid column i + 1. For example, i = 5 puts vatField under column 7's title
		// in grid column 6. Both arrays must grow together, or the loop reads past the end of
		// columns.
		ComponentPanel[] inputs = { conceptField.getComponent(), commentField, quantityField.getComponent(), priceField.getComponent(),
				discountField.getComponent(), vatField.getComponent(), noWithholdingCheck };
		int[] columns = { 1, 2, 3, 4, 5, 7, 9 };
		for (int i = 0; i < inputs.length; i++) {
			add(new HelpLabel(lines.getItem(columns[i]).getTitle()),
					new GridBagConstraints(i + 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			// The fields go in row 1, under their labels in row 0.
			add(inputs[i], new GridBagConstraints(i + 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
	}

	/** Opens or closes the fields and buttons for input. */
	@Override
	public void setEditable(boolean editable) {
		// The flag is set before the widgets change, so isEditing already reports the new state
		// while they are being switched.
		editing = editable;
		conceptField.setEnabled3(editable);
		commentField.setEnabled2(editable);
		quantityField.setEnabled3(editable);
		priceField.setEnabled3(editable);
		discountField.setEnabled3(editable);
		vatField.setEnabled3(editable);
		noWithholdingCheck.setEnabled2(editable);
		saveButton.setEnabled2(editable);
		cancelButton.setEnabled2(editable);
	}

	/**
	 * Returns the last value given to setEditable, or true if it was never called.
	 */
	public boolean isEditing() {
		return editing;
	}
}

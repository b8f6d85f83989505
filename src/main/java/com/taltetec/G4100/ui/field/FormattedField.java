package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;

import java.awt.Font;

import javax.swing.JFormattedTextField;

/**
 * Field component for formatted text (masked input).
 */
public class FormattedField extends BaseTextField
{
	/**
	 * Whether the text field is cleared when empty.
	 */
	public boolean clearWhenEmpty = true;

	/**
	 * Creates a formatted field with defaults.
	 */
	public FormattedField(FilterCondition c)
	{
		this(c, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
	}

	/**
	 * Creates a formatted field with specified UI parameters.
	 */
	public FormattedField(FilterCondition c, Font bodyFont, int borderWidth, int toolbarHeight)
	{
		super(c, bodyFont, borderWidth, toolbarHeight);

		// Apply the time mask
		getInput().setMask(DocumentFactory.getTimeMask());
		getInput().textField().getActionMap().get("beep").setEnabled(false);
		getInput().textField().addFocusListener(new FormattedFieldFocusHandler(this));

		// Add the help menu item
		getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> { FieldTooltip.showFieldTooltip(getContext().column, getInput()); }));
	}

	/**
	 * Creates a default formatted field.
	 */
	public FormattedField()
	{
		// Width of five columns.
		super(5);

		// Apply the time mask
		getInput().setMask(DocumentFactory.getTimeMask());
		getInput().textField().getActionMap().get("beep").setEnabled(false);
		getInput().textField().addFocusListener(new FormattedFieldFocusListener(this));

		// Add the help menu item
		getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> { FieldTooltip.showFieldTooltip(getContext().column, getInput()); }));
	}

	/**
	 * Clears the field, if required, when it is empty.
	 */
	@Override
	public void commit()
	{
		// When clearWhenEmpty is false, a blank mask stays in the field as typed.
		if (!clearWhenEmpty) return;

		// The ":" separators and spaces don't count as content, so a mask holding only "  :  " is
		// cleared to a null value.
		if (getInput().textField().getText().replace(":", "").trim().length() == 0)
		{
			((JFormattedTextField) getInput().textField()).setValue(null);
		}
	}

	/** Sets the field's value. */
	@Override
	public void setValue2(Value v)
	{
		// We need a time value
		if (!(v instanceof TimeOfDay)) return;

		// Non-time values were ignored above. The commit afterwards clears the field if the time
		// text is blank.
		getInput().setValue4(new TextValue(v.asText()));

		commit();
	}

	/** Retrieves the field's value as a time of day. */
	public TimeOfDay readCode()
	{
		// The raw text, mask separators included, is handed to TimeOfDay.
		return new TimeOfDay(getInput().getText5());
	}

	/**
	 * The field is empty if there is no active text.
	 * 
	 * @return True if the field is empty.
	 */
	@Override
	public boolean isEmpty()
	{
		// Emptiness is decided by the SQL form of the parsed time, not by the raw text.
		return new TimeOfDay(getInput().getText5()).toSqlTime().equals("");
	}
	
	/**
	 * Loads the field with the current values and clears the selection if empty.
	 */
	@Override
	public void restoreValue()
	{
		super.restoreValue();
		// Removes any selection so an empty mask is not shown selected.
		if (isEmpty()) getInput().textField().select(0,0);
	}
	
	/** Reads the field's value. */
	@Override
	public Value getValue()
	{
		return readCode();
	}
}

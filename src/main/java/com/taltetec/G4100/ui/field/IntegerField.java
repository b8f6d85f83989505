package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;

import java.awt.Font;

import javax.swing.JTextField;

/**
 * Field component for integer values with range-specific input filtering.
 */
public class IntegerField extends BaseTextField
{
	/**
	 * Creates an integer field with defaults.
	 */
	public IntegerField(FilterCondition context)
	{
		this(context, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
	}

	/**
	 * Creates an integer field with specified UI parameters.
	 */
	public IntegerField(FilterCondition context, Font bodyFont, int borderWidth, int toolbarHeight)
	{
		// Display width is three for code and list columns. Otherwise it is the column type times
		// 1.33, rounded, so a type of 6 gives round(7.98) = 8.
		super(context, bodyFont, borderWidth, toolbarHeight, (context.column instanceof CodeField || context.column instanceof ListField) ? 3 : (int) Math.round(context.column.getType() * 1.33));

		// Set the document filter to remove invalid characters
		if (context.column instanceof CodeField || context.column instanceof ListField)
		{
			// Code and list fields use a three-digit width
			getInput().setDocument3(DocumentFactory.createLengthNumericDocument(3));
		}
		else
		{
			// Otherwise use the width of the column
			getInput().setDocument3(DocumentFactory.createLengthNumericDocument(context.column.getType()));
		}

		// Add the help menu item
		getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> { FieldTooltip.showFieldTooltip(getContext().column, getInput()); }));

		// Configure the field
		configure();
	}

	/**
	 * Creates a field based on a setting.
	 */
	public IntegerField(Setting setting)
	{
		super(setting);
		// Set the document filter to remove invalid characters
		getInput().setDocument3(DocumentFactory.createRangeDocument(setting.minimum, setting.maximum));
		// Configure the field
		configure();
	}

	/**
	 * Creates an integer field of specified digit count.
	 */
	public IntegerField(int size)
	{
		super((int) Math.round(size * 1.33));
		// Set the document filter to remove invalid characters
		getInput().setDocument3(DocumentFactory.createLengthNumericDocument(size));
		// Configure the field
		configure();
	}

	/**
	 * Creates an integer field with specified value range.
	 */
	public IntegerField(int min, int max)
	{
		// Width comes from the digit count of max, so max must be positive. For example, max 999
		// gives floor((2.9996 + 1) * 1.33) = 5.
		super((int) Math.floor((Math.log10(max) + 1) * 1.33));
		// Set the document filter to remove invalid characters
		getInput().setDocument3(DocumentFactory.createRangeDocument(min, max));
		// Configure the field
		configure();
	}

	/**
	 * Configures the field, right-aligns text, attaches listeners.
	 */
	public void configure()
	{
		// Config
		getInput().textField().setHorizontalAlignment(JTextField.RIGHT);

		installKeyListener();
	}

	/**
	 * Installs the field's key listener.
	 */
	private void installKeyListener()
	{
		getInput().textField().addKeyListener(new DecimalSeparatorFilter(this));
	}

	/**
	 * Re-attaches listeners after reconfiguration.
	 */
	@Override
	public void attachListeners()
	{
		super.attachListeners();
		// Runs after the superclass call so the separator filter is installed again once the base
		// listeners are reattached.
		installKeyListener();
	}

	/** Displays a formatted numeric value. */
	@Override
	public void setValue2(Value v)
	{
		// Text value is treated like a regular text
		if (v instanceof TextValue) getInput().setValue4((TextValue) v);

		// Integer value is formatted and displayed
		if (v instanceof IntValue)
		{
			// Selecting all the text after display lets the next keystroke replace the whole
			// value. Values that are neither TextValue nor IntValue are ignored.
			getInput().textField().setText(v.toScreenString());
			getInput().selectAll2();
		}
	}

	/** Other name of setValue2 for a whole number. */
	public void setIntValue(IntValue value)
	{
		setValue2(value);
	}

	/** Reads the field's numeric value. */
	public IntValue readNumber()
	{
		try
		{
			// Dots and commas are stripped before parsing, so "1.234" and "1,234" both read as
			// 1234.
			return new IntValue(Integer.parseInt(getInput().getText5().replace(".", "").replace(",", "")));
		}
		catch (Exception e)
		{
			// Empty text, non-numeric text and values outside the int range all read as 0, never
			// as an error.
			return new IntValue(0);
		}
	}

	/** Reads the field's numeric value. */
	@Override
	public IntValue getValue()
	{
		return readNumber();
	}
}

package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;

/**
 * Formatted field that chunks its input into groups.
 */
public class GroupedCodeField extends BaseField
{
	/** Interface to the text field in the panel. */
	public TextFieldPanel textField;
	/** The entry of this field; the record window adds its filter and history entries to its menu. */
	public TextFieldPanel editor;

	/** Indicator */
	StatusIcon indicator;

	/**
	 * Creates a new instance.
	 */
	public GroupedCodeField(FilterCondition c, Font bodyFont, int borderWidth, int toolbarHeight)
	{
		// A new panel is always passed, so the base constructor always installs the help key
		// listener.
		super(c, new WatermarkedPanel());

		// Create a standard textfield
		textField = new TextFieldPanel(c.column.getType(), bodyFont, borderWidth, toolbarHeight);
		editor = textField;

		// Apply the input mask
		textField.applyMask(DocumentFactory.getMaskedCharsets());
		textField.textField().getActionMap().get("beep").setEnabled(false);
		textField.addFocusListener5(new GroupedCodeFocusHandler(this));
		textField.addDocumentListener2(new GroupedCodeDocumentHandler(this));

		// Create indicator image
		indicator = new StatusIcon(toolbarHeight);

		// Now place the elements
		getComponent().setLayout2(new GridBagLayout());
		// Text field in column 0 with a 5-pixel gap on its right; the status indicator sits in
		// column 1.
		getComponent().addChild(textField, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		getComponent().addChild(indicator, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Add the help menu item
		textField.contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> { FieldTooltip.showFieldTooltip(getContext().column, textField); }));
	}

	/**
	 * Clears the field if empty, otherwise normalizes its value.
	 */
	@Override
	public void commit()
	{
		// Dashes and spaces don't count as content. A blank field is cleared and normalization is
		// skipped.
		if (textField.getText5().replace("-", "").trim().length() == 0)
		{
			((JFormattedTextField) textField.textField()).setValue(null);
			return;
		}

		// The text is trimmed, uppercased and regrouped before it is checked.
		setValue2(new TextValue(textField.getText5().trim().toUpperCase()));
		
		// Post-process
		TextValue result = readCode();
		TextValue result2 = IbanValidator.normalizeIban(result);
		// If normalization returns null, setValue2 ignores it, so the entered text stays as it is.
		if (!result.equals(result2)) setValue2(result2);
	}

	/** Clears the field's value. */
	@Override
	public void clear2()
	{
		textField.setValue4(new TextValue(""));
	}

	/** Displays a formatted code. */
	@Override
	public void setValue2(Value v)
	{
		// Check the type
		if (!(v instanceof TextValue)) return;

		// Parse out the value
		String t = v.asText().replace("-", "").toUpperCase();
		// Characters are grouped in fours: "ABCDEFGHIJ" gives "ABCD-EFGH-IJ". A length that is a
		// multiple of four ends with a dash, so "ABCDEFGH" gives "ABCD-EFGH-".
		StringBuilder s = new StringBuilder();

		while (t.length() > 0)
		{
			if (t.length() > 3)
			{
				s.append(t.substring(0, 4)).append("-");
				t = t.substring(4);
			}
			else
			{
				s.append(t);
				t = "";
			}
		}

		// Now put the result into the field
		textField.setValue4(new TextValue(s.toString()));
		
		// Update the indicator
		TextValue result2 = IbanValidator.normalizeIban(readCode());
		// Read back after display, so the indicator reflects the regrouped text; it is on only
		// when normalization succeeds.
		indicator.setStatus(result2 != null);
	}

	/** Reads a formatted code. */
	public TextValue readCode()
	{
		// Only dashes are removed. Inner spaces are kept, and only the ends are trimmed.
		return new TextValue(textField.getText5().replace("-", "").trim());
	}

	/** Resets focus to the primary field. */
	@Override
	public void reset()
	{
		textField.focus();
	}

	/** Adds a focus listener to the field. */
	@Override
	public void addFocusListener2(FocusListener fl)
	{
		textField.addFocusListener5(fl);
	}

	/**
	 * Adds a key listener.
	 * 
	 * @param kl Listener to add.
	 */
	@Override
	public void addKeyListener2(KeyListener kl)
	{
		textField.addKeyListener7(kl);
	}

	/**
	 * Loads all the listeners again.
	 */
	@Override
	public void attachListeners()
	{
		textField.resetKeyListeners();
	}
	
	/**
	 * Enables or disables the field.
	 */
	@Override
	public void setEnabled3(boolean enabled)
	{
		// Enables only the text field, not the whole panel, unlike the base behavior.
		textField.setEnabled2(enabled);
	}

	/**
	 * Selects the field's value.
	 */
	@Override
	public void onActivate()
	{
		textField.selectAll2();
	}

	/** Reads the field's value. */
	@Override
	public Value getValue()
	{
		return readCode();
	}
}

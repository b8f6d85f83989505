/*
 * Lays out a reduced sales-line form. Save and cancel are stacked in a vertical bar, and article
 * and quantity inputs are always present. Finish, lot and serial inputs are added to the right in
 * that order when their flags are set, followed by a disabled notes field beneath and a
 * stretching, wrapping notes area at column 30. Captions come from message keys and only quantity
 * precision comes from settings. Escape is bound to a ButtonClickAction built with this panel, and
 * setEditable switches the inputs together.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.theme.ThemeManager;

public class SimpleSalesLinePanel extends WatermarkedPanel {
	public DecimalEntryField     quantityField;
	public TextFieldPanel	articleField;
	public TextFieldPanel	finishField;
	public TextFieldPanel	notesField;
	public TextAreaPanel  notesArea;
	public ToolBarPanel        buttonBar;
	public ImageButton     saveButton;
	public ImageButton     cancelButton;
	public TextFieldPanel   lotField;
	public TextFieldPanel	serialField;

	/**
	 * No line table is needed. Each flag only decides whether its caption and input pair is laid
	 * out, and all fields are created regardless, so none is null.
	 */
	public SimpleSalesLinePanel(boolean finishNeeded, boolean lotNeeded, boolean serialNeeded) {
		setBorder2(new RoundedBorder(ThemeManager.borderColor, 1));
		// The cast assumes the quantity precision setting holds an IntValue; the same setting is
		// read again for the default quantity so both scales match.
		quantityField = new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_cantidades_ventas")).getInteger().intValue());
		articleField = new TextFieldPanel(30);
		finishField = new TextFieldPanel(20);
		lotField = new TextFieldPanel(20);
		serialField = new TextFieldPanel(20);
		quantityField.setValue2(new DecimalValue(1000000L, ((IntValue)ValueCache.getByName("decimales_cantidades_ventas")).getInteger().intValue()));
		notesField = new TextFieldPanel(50);
		notesArea = new TextAreaPanel();
		notesArea.textArea().setLineWrap(true);
		notesArea.textArea().setWrapStyleWord(true);
		buttonBar = new ToolBarPanel(SwingConstants.VERTICAL);
		saveButton = new ImageButton("guardar.png", ThemeManager.mediumSpacing);
		saveButton.setTooltip(Messages.get("guardar"));
		cancelButton = new ImageButton("cancelar.png", ThemeManager.mediumSpacing);
		cancelButton.setTooltip(Messages.get("cancelar"));
		buttonBar.addChild(saveButton);
		buttonBar.addChild(cancelButton);
		setLayout2(new GridBagLayout());
		addChild(buttonBar, new GridBagConstraints(0, 0, 1, 5, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		addChild(new HelpLabel(Messages.get("articulo")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(articleField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Caption and input share the current column, then column++ moves on. With finishNeeded
		// false and lot and serial true, quantity lands at 2, lot at 3 and serial at 4.
		int column = 2;
		addChild(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(quantityField.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		if (finishNeeded) {
			addChild(new HelpLabel(Messages.get("acabado")), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(finishField, new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (lotNeeded) {
			addChild(new HelpLabel(Messages.get("lote")), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(lotField, new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (serialNeeded) {
			addChild(new HelpLabel(Messages.get("serial")), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(serialField, new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		// The notes field spans 20 columns in row 2 and is disabled below by setEnabled2(false).
		addChild(notesField, new GridBagConstraints(1, 2, 20, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		// Column 30 is past the last column the counter can reach (5), and weightx 1 gives it the
		// spare width.
		addChild(new HelpLabel(Messages.get("observaciones")), new GridBagConstraints(30, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		ScrollPanel notesScroll = new ScrollPanel(notesArea);
		// A preferred width of 1 stops the notes area from widening the panel; fill BOTH with
		// weightx 1 still stretches it.
		notesScroll.scrollPane().setPreferredSize(new Dimension(1, notesScroll.scrollPane().getPreferredSize().height));
		addChild(notesScroll, new GridBagConstraints(30, 1, 1, 4, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		notesField.setEnabled2(false);
		ButtonClickAction action = new ButtonClickAction(this);
		KeyStroke escapeKey = KeyStroke.getKeyStroke("ESCAPE");
		// The binding works while focus is on any component inside the panel; the name ESCAPE
		// links the input map entry to the action.
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKey, "ESCAPE");
		getPanel().getActionMap().put("ESCAPE", action);
	}

	/** Opens or closes the line's fields for input, with the panel whose state the editors read. */
	@Override
	public void setEditable(boolean editable) {
		// The panel is switched first, then each input. Finish, lot and serial are switched even
		// when not laid out, while notesField is left as the constructor set it.
		super.setEditable(editable);
		articleField.setEditable(editable);
		quantityField.setEditable(editable);
		finishField.setEditable(editable);
		lotField.setEditable(editable);
		serialField.setEditable(editable);
		notesArea.setEditable(editable);
	}
}

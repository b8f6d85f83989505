/*
 * Text field editor for a filter condition, with a status icon beside it that shows whether the
 * current text passes the tax-ID check. The entry's document is capped at the column's maximum
 * length. A document listener refreshes the icon on each edit, and a focus listener calls commit,
 * which writes the trimmed, upper-cased text back into the entry. getValue returns the entry's raw
 * text, so that text is normalized only after a commit.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

/**
 * TextInputPanel — campo de texto con un indicador de estado que se actualiza
 * con cada cambio del contenido.
 */
public class TextInputPanel extends BaseField {

	public TextFieldPanel input;

	/** The entry of this field; the record window adds its filter and history entries to its menu. */
	public TextFieldPanel editor;
	StatusIcon     bar;

	public TextInputPanel(FilterCondition c, Font font, int width, int height) {
		super(c, new WatermarkedPanel());
		input = new TextFieldPanel(c.column.getMaxLength(), font, width, height);
		// editor and input refer to the same TextFieldPanel.
		editor = input;
		// The document limit and the panel's own size argument both come from the column's maximum
		// length.
		input.setDocument3( DocumentFactory.createLimitedDocument(c.column.getMaxLength()));

		// Cada cambio del texto actualiza el indicador de estado.
		input.addDocumentListener2(new DocumentSyncListener(TextInputPanel.this));

		// Al perder el foco se confirma el valor normalizado.
		input.addFocusListener5(new FocusCommitListener(TextInputPanel.this));

		bar = new StatusIcon( height);
		getPanel().setLayout2(new GridBagLayout());
		// The entry takes grid column 0 with a 5-pixel gap on its right, and the status icon,
		// built with the field's height, sits in column 1.
		getPanel().addChild( input, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		getPanel().addChild( bar, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		input.contextMenu.add(new ActionMenuItem(null, Messages.get("ayuda"), e ->
			FieldTooltip.showFieldTooltip(getContext().appContext, getPanel())));
	}

	@Override
	public void commit() {
		// For example, a typed " ab12 " is stored back as "AB12" through setValue2.
		setValue2(new TextValue(input.getText5().trim().toUpperCase()));
	}

	@Override
	public void clear2() { input.clear(); }

	@Override
	public void setValue2(Value value) {
		// Values that are not a TextValue are ignored, which leaves the current text unchanged.
		if (value instanceof TextValue) input.setValue4((TextValue) value);
	}

	public TextValue currentValue() { return new TextValue(input.getText5()); }

	@Override
	public Value getValue() { return currentValue(); }

	@Override
	public void reset() { input.focus(); }

	@Override
	public void addFocusListener2(FocusListener fl) { input.addFocusListener5(fl); }

	@Override
	public void addKeyListener2(KeyListener kl) { input.addKeyListener7(kl); }

	@Override
	public void attachListeners() { input.resetKeyListeners(); }

	@Override
	public void setEnabled3(boolean enabled) { input.setEnabled2(enabled); }

	@Override
	public void onActivate() { input.selectAll2(); }
}

package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.PanelLifecycle;

import javax.swing.SwingConstants;

/**
 * Toolbar of an attachment field: new (opens the listener's source menu), delete (drops the
 * attachment) and print. Delete and print are enabled only while the field shows a file name.
 */
public class RecordToolBar extends ToolBarPanel {

	public ImageButton newButton, deleteButton, printButton;

	PanelLifecycle listener;

	/** The stored attachment reference, null when the record holds none. */
	TextValue stored;

	public RecordToolBar() {
		super(SwingConstants.HORIZONTAL);
		newButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
		deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
		printButton = new ImageButton("imprimir.png", ThemeManager.mediumSpacing);
		newButton.setTooltip(Messages.get("nuevo"));
		deleteButton.setTooltip(Messages.get("borrar"));
		printButton.setTooltip(Messages.get("imprimir"));
		newButton.addClickListener(e -> { if (listener != null) listener.setup(); });
		deleteButton.addClickListener(e -> { if (listener != null) listener.refresh(); });
		printButton.addClickListener(e -> { if (listener != null) listener.print(); });
		addChild(newButton);
		addChild(deleteButton);
		addChild(printButton);
		removeItem(null);
	}

	public void setListener(PanelLifecycle listener) {
		this.listener = listener;
	}

	/** Keeps the stored attachment reference (null for none). */
	public void addItem(TextValue value) {
		stored = value;
	}

	/**
	 * Shows the file name the field holds: print acts only when there is one, delete also while a
	 * stored attachment remains.
	 */
	public void removeItem(Value name) {
		boolean any = name != null && name.asText() != null && name.asText().length() > 0;
		deleteButton.setEnabled2(any || (stored != null && stored.asText().length() > 0));
		printButton.setEnabled2(any);
	}
}

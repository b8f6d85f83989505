/*
 * Fixed-layout bar holding a check box, a wide labelled button and a "new" button, whose actions
 * are supplied later through configure. Clicking the wide button runs the main action and, when
 * the toggle is enabled, flips the check box. With no main action, the click is passed on to the
 * new button instead.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.Vector;

import com.taltetec.G4100.theme.ThemeManager;

public class SearchToolbar extends WatermarkedPanel {
	public CheckBoxPanel toggleBox;
	ImageButton primaryButton;
	ImageButton newButton;
	Vector items = null;
	ActionListener primaryListener;
	ActionListener newListener;
	boolean toggleEnabled;

	public SearchToolbar() {
		int gap = ThemeManager.scale(5);
		int buttonSize = ThemeManager.scale(26);
		int fieldWidth = ThemeManager.scale(300);
		// Shared click handler that reads the fields at click time, so configure can change the
		// actions after construction.
		ActionListener listener = clickEvent -> {
			if (primaryListener != null) {
				primaryListener.actionPerformed(clickEvent);
				if (toggleEnabled)
					toggleBox.setChecked(!toggleBox.isChecked());
			} else if (newButton != null)
				newButton.getButton().doClick();
		};
		primaryButton = new ImageButton("");
		primaryButton.addActionListener3(listener);
		primaryButton.getButton().setBounds(buttonSize + gap, 0, fieldWidth, buttonSize);
		setLayout2((LayoutManager) null);
		// With a null layout, positions are absolute. If scale returned its argument, the row
		// would be 5*2 + 26*2 + 300 = 362 wide, with the check box at x=5, the wide button at 31
		// and the new button at 331.
		getPanel().setPreferredSize(new Dimension(gap * 2 + buttonSize * 2 + fieldWidth, buttonSize));
		addChild(primaryButton);

		toggleBox = new CheckBoxPanel("");
		toggleBox.getCheckBox().setBounds(gap, 0, buttonSize, buttonSize);
		// Check box clicks call the main action directly, so configure must have set one before
		// the box is used.
		toggleBox.addActionListener8(e -> primaryListener.actionPerformed(e));
		addChild(toggleBox);

		newButton = new ImageButton("nuevo.png", buttonSize - 4);
		newButton.getButton().setBounds(gap + buttonSize + fieldWidth, 0, buttonSize, buttonSize);
		newButton.addActionListener3(l -> newListener.actionPerformed(l));
		addChild(newButton);
	}

	/**
	 * The check box flips on a wide-button click only when showToggle was true; the new button is
	 * hidden when createAction is null.
	 */
	public void configure(String label, boolean showToggle, boolean toggleChecked, ActionListener mainAction,
			ActionListener createAction) {
		primaryButton.setText5(label);
		toggleBox.setVisible2(showToggle);
		toggleBox.setChecked(toggleChecked);
		toggleEnabled = showToggle;
		primaryListener = mainAction;
		newListener = createAction;
		newButton.setVisible2(createAction != null);
	}
}

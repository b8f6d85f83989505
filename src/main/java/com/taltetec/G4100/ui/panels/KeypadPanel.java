/*
 * On-screen numeric keypad laid out as a four-by-four grid of image buttons. The digit, point,
 * minus and backspace buttons are replayed as real key presses through java.awt.Robot, so their
 * characters go to whichever component holds keyboard focus. The C button blanks the focused text
 * field instead. A toggle button in the bottom-right corner collapses the grid to its bottom row
 * and disables the supplied input panel, then expands both again. Each toggle resizes the panel
 * and changes the GridBagLayout row heights to match.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import com.taltetec.G4100.theme.ThemeManager;

public class KeypadPanel extends WatermarkedPanel {
	/**
	 * Tracks whether all four rows are shown. It starts true, matching the four-row size set at
	 * the end of the constructor.
	 */
	boolean expanded = true;

	public KeypadPanel(final TextFieldPanel input) {
		final GridBagLayout layout = new GridBagLayout();
		// Minimum height of each of the four rows is one button width. The expand toggle later
		// replaces this array to shrink the top three rows.
		layout.rowHeights = new int[]{ThemeManager.buttonWidth, ThemeManager.buttonWidth, ThemeManager.buttonWidth, ThemeManager.buttonWidth};
		setLayout2(layout);
		final ImageButton zero = new ImageButton("0", ThemeManager.headingFont18);
		final ImageButton one = new ImageButton("1", ThemeManager.headingFont18);
		final ImageButton two = new ImageButton("2", ThemeManager.headingFont18);
		final ImageButton three = new ImageButton("3", ThemeManager.headingFont18);
		final ImageButton four = new ImageButton("4", ThemeManager.headingFont18);
		final ImageButton five = new ImageButton("5", ThemeManager.headingFont18);
		final ImageButton six = new ImageButton("6", ThemeManager.headingFont18);
		final ImageButton seven = new ImageButton("7", ThemeManager.headingFont18);
		final ImageButton eight = new ImageButton("8", ThemeManager.headingFont18);
		final ImageButton nine = new ImageButton("9", ThemeManager.headingFont18);
		final ImageButton point = new ImageButton(".", ThemeManager.headingFont18);
		final ImageButton clear = new ImageButton("C", ThemeManager.headingFont18);
		final ImageButton delete = new ImageButton("<", ThemeManager.headingFont18);
		final ImageButton minus = new ImageButton("-", ThemeManager.headingFont18);
		// The expand key's label shows the direction it will move: v while expanded, ^ while
		// collapsed.
		final ImageButton expand = new ImageButton("v", ThemeManager.headingFont18);

		// Each key is typed into the focused field by simulating the key press; "C" clears the focused text field
		final ActionListener l = e -> {

            try {
                // A new Robot is created on every click. Its constructor can throw AWTException,
                // which is only printed, so the click then has no effect.
                final Robot robot = new Robot();
                // The value -1 marks a button with no key mapping. Among the buttons registered
                // with this listener, only clear reaches the else branch.
                int code = -1;
                if (e.getSource().equals(zero.getButton())) {
                    code = KeyEvent.VK_0;
                } else if (e.getSource().equals(one.getButton())) {
                    code = KeyEvent.VK_1;
                } else if (e.getSource().equals(two.getButton())) {
                    code = KeyEvent.VK_2;
                } else if (e.getSource().equals(three.getButton())) {
                    code = KeyEvent.VK_3;
                } else if (e.getSource().equals(four.getButton())) {
                    code = KeyEvent.VK_4;
                } else if (e.getSource().equals(five.getButton())) {
                    code = KeyEvent.VK_5;
                } else if (e.getSource().equals(six.getButton())) {
                    code = KeyEvent.VK_6;
                } else if (e.getSource().equals(seven.getButton())) {
                    code = KeyEvent.VK_7;
                } else if (e.getSource().equals(eight.getButton())) {
                    code = KeyEvent.VK_8;
                } else if (e.getSource().equals(nine.getButton())) {
                    code = KeyEvent.VK_9;
                } else if (e.getSource().equals(point.getButton())) {
                    code = KeyEvent.VK_PERIOD;
                } else if (e.getSource().equals(delete.getButton())) {
                    code = KeyEvent.VK_BACK_SPACE;
                } else if (e.getSource().equals(minus.getButton())) {
                    code = KeyEvent.VK_MINUS;
                }
                // Mapped keys are sent through the robot. For clear, the focus owner is cast to
                // JTextField and its text is set to empty, so clear requires a text field to hold
                // focus.
                if (code != -1) {
                    // Pressing and then releasing the key sends one complete keystroke to the
                    // current focus owner.
                    robot.keyPress(code);
                    robot.keyRelease(code);
                } else {
                    ((JTextField) KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .getFocusOwner()).setText("");
                }

            } catch (final AWTException e1) {
                e1.printStackTrace();
            }

        };
		zero.addActionListener3(l);
		one.addActionListener3(l);
		two.addActionListener3(l);
		three.addActionListener3(l);
		four.addActionListener3(l);
		five.addActionListener3(l);
		six.addActionListener3(l);
		seven.addActionListener3(l);
		eight.addActionListener3(l);
		nine.addActionListener3(l);
		point.addActionListener3(l);

		// Clear shares this listener and is told apart inside it only because it matches none of
		// the mapped comparisons.
		clear.addActionListener3(l);
		delete.addActionListener3(l);
		minus.addActionListener3(l);

		// Collapses the keypad to its last row, or expands it back to all four rows
		expand.addActionListener3(e -> {

            expanded = !expanded;
            // While collapsed, the 14 other keys are deactivated, so they stay inert even though
            // their buttons remain in the layout.
            zero.setActive(expanded);
            one.setActive(expanded);
            two.setActive(expanded);
            three.setActive(expanded);
            four.setActive(expanded);
            five.setActive(expanded);
            six.setActive(expanded);
            seven.setActive(expanded);
            eight.setActive(expanded);
            nine.setActive(expanded);

            clear.setActive(expanded);
            delete.setActive(expanded);
            minus.setActive(expanded);
            point.setActive(expanded);
            // The input panel is disabled together with the keys while collapsed and re-enabled on
            // expand.
            input.setEnabled2(expanded);
            expand.setText5(expanded ? "v" : "^");
            if (expanded) {
                // Expanded height is four button widths plus 20, the same size set at
                // construction. For example, with buttonWidth 60 the panel is 260 high.
                setSize2(new Dimension(ThemeManager.scale(500), ThemeManager.buttonWidth * 4 + 20));
                layout.rowHeights = new int[]{ThemeManager.buttonWidth, ThemeManager.buttonWidth,
                        ThemeManager.buttonWidth, ThemeManager.buttonWidth};
            } else {
                // Collapsed height is one button width plus 20, e.g. 80 for buttonWidth 60. The
                // first three rows get a minimum height of zero, and only the fourth row keeps a
                // button-width minimum.
                setSize2(new Dimension(ThemeManager.scale(500), ThemeManager.buttonWidth + 20));
                layout.rowHeights = new int[]{0, 0, 0, ThemeManager.buttonWidth};
            }

        });
		// Digits 7-9, 4-6 and 1-3 fill columns 0-2 of rows 0-2, with clear, delete and minus in
		// column 3. A zero inset on the outer left and right edges keeps the keys flush with the
		// panel sides.
		addChild(seven, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		addChild(eight, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(nine, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(clear, new GridBagConstraints(3, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));

		addChild(four, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		addChild(five, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(six, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(delete, new GridBagConstraints(3, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));

		addChild(one, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		addChild(two, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(three, new GridBagConstraints(2, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(minus, new GridBagConstraints(3, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
		// Zero spans two columns (gridwidth 2), so the bottom row holds only point and expand
		// beside it.
		addChild(zero, new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		addChild(point, new GridBagConstraints(2, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		addChild(expand, new GridBagConstraints(3, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));

		// The initial size matches the expanded state, so the first toggle press collapses the
		// keypad.
		setSize2(new Dimension(ThemeManager.scale(500), ThemeManager.buttonWidth * 4 + 20));
	}

}

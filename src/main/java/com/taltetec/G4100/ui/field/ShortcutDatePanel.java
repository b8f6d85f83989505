/*
 * Extends the date field with eleven check items in its input menu that set the date to today or
 * to today shifted by days or months. selectedIndex records the chosen shortcut as its one-based
 * position in shortcutButtons, with 0 meaning none, and getShortcutLabel turns it into a code
 * through DatePresetCodes. setSelectedIndex unchecks every item, checks the one at that position
 * and calls applyShortcut, which writes the date through setValue2 from whichever item is checked.
 * Clearing the field goes through the same path with index 0.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.compile.DatePresetCodes;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CheckMenuItem;

import java.awt.Font;
import java.util.Vector;

/**
 * Date field with menu shortcuts relative to today.
 *
 * The user can pick "now" or several predefined offsets; the selected shortcut sets the date immediately.
 */
public class ShortcutDatePanel extends CampoFecha {

	/**
	 * 0 when no shortcut applies; 1 to 11 follow the order of shortcutButtons, and applyShortcut
	 * assigns the same numbers.
	 */
	int selectedIndex = 0;
	CheckMenuItem nowButton;
	CheckMenuItem plusOneDayButton;
	CheckMenuItem plusOneWeekButton;
	CheckMenuItem plusOneMonthButton;
	CheckMenuItem plusSixMonthsButton;
	CheckMenuItem plusOneYearButton;
	CheckMenuItem minusOneDayButton;
	CheckMenuItem minusOneWeekButton;
	CheckMenuItem minusOneMonthButton;
	CheckMenuItem minusSixMonthsButton;
	CheckMenuItem minusOneYearButton;
	/**
	 * Holds the items in index order, since setSelectedIndex reads position index - 1.
	 */
	Vector<CheckMenuItem> shortcutButtons;

	public ShortcutDatePanel(FilterCondition condition) {
		this(condition, 
				ThemeManager.bodyFont, 
				ThemeManager.borderWidth, 
				ThemeManager.toolbarHeight);
	}

	public ShortcutDatePanel(FilterCondition condition, Font font, int maxDim, int height) {

		super(condition, font, maxDim, height);

		initShortcuts();
	}

	/**
	 * The implicit super() call runs CampoFecha's no-argument constructor, with its mask and
	 * listeners, before initShortcuts adds the menu items.
	 */
	public ShortcutDatePanel() {
		initShortcuts();
	}

	private void initShortcuts() {
		// Every item goes through onShortcut, which leaves only the chosen item checked before
		// applyShortcut recomputes the date.
		this.nowButton = new CheckMenuItem(Messages.get("ahora"), e -> {
			onShortcut(nowButton);
		});
		this.getInput().menu.addItem(nowButton);
		
		this.plusOneDayButton = new CheckMenuItem("+1 " + Messages.get("dia"), e -> {
			onShortcut(plusOneDayButton);
		});
		this.getInput().menu.addItem(plusOneDayButton);
		
		this.plusOneWeekButton = new CheckMenuItem("+1 " + Messages.get("semana"), e -> {
			onShortcut(plusOneWeekButton);
		});
		this.getInput().menu.addItem(plusOneWeekButton);
		
		this.plusOneMonthButton = new CheckMenuItem("+1 " + Messages.get("mes"), e -> {
			onShortcut(plusOneMonthButton);
		});
		this.getInput().menu.addItem(plusOneMonthButton);
		
		this.plusSixMonthsButton = new CheckMenuItem("+6 " + Messages.get("meses"), e -> {
			onShortcut(plusSixMonthsButton);
		});
		this.getInput().menu.addItem(plusSixMonthsButton);
		
		this.plusOneYearButton = new CheckMenuItem("+1 " + Messages.get("anio"), e -> {
			onShortcut(plusOneYearButton);
		});
		this.getInput().menu.addItem(plusOneYearButton);

		this.minusOneDayButton = new CheckMenuItem("-1 " + Messages.get("dia"), e -> {
			onShortcut(minusOneDayButton);
		});
		this.getInput().menu.addItem(minusOneDayButton);
		
		this.minusOneWeekButton = new CheckMenuItem("-1 " + Messages.get("semana"), e -> {
			onShortcut(minusOneWeekButton);
		});
		this.getInput().menu.addItem(minusOneWeekButton);
		
		this.minusOneMonthButton = new CheckMenuItem("-1 " + Messages.get("mes"), e -> {
			onShortcut(minusOneMonthButton);
		});
		this.getInput().menu.addItem(minusOneMonthButton);
		this.minusSixMonthsButton = new CheckMenuItem("-6 " + Messages.get("meses"), e -> {
			onShortcut(minusSixMonthsButton);
		});
		this.getInput().menu.addItem(minusSixMonthsButton);
		this.minusOneYearButton = new CheckMenuItem("-1 " + Messages.get("anio"), e -> {
			onShortcut(minusOneYearButton);
		});
		this.getInput().menu.addItem(minusOneYearButton);
		
		// This order must match the numbers in applyShortcut: plusOneWeekButton is the third
		// element, so it is index 3 there.
		shortcutButtons = new Vector<>();
		shortcutButtons.add(nowButton);
		shortcutButtons.add(plusOneDayButton);
		shortcutButtons.add(plusOneWeekButton);
		shortcutButtons.add(plusOneMonthButton);
		shortcutButtons.add(plusSixMonthsButton);
		shortcutButtons.add(plusOneYearButton);

		shortcutButtons.add(minusOneDayButton);
		shortcutButtons.add(minusOneWeekButton);
		shortcutButtons.add(minusOneMonthButton);
		shortcutButtons.add(minusSixMonthsButton);
		shortcutButtons.add(minusOneYearButton);
	}
	
	private void onShortcut(CheckMenuItem item) {
		// If the item reports selected, setSelectedIndex unchecks the rest and applies it, so
		// plusOneMonthButton at position 3 gives index 4 and today plus one month. If it reports
		// unselected, no other item is checked when shortcuts are only chosen here, so
		// applyShortcut falls through and clears the field.
		if (item.isSelected()) {
			setSelectedIndex(shortcutButtons.indexOf(item) + 1);
		} else {
			applyShortcut();
		}
	}

	private void applyShortcut() {
		
		// The first checked item in this order wins, and each branch resets selectedIndex so it
		// names the item actually applied.
		if (nowButton.isSelected()) {
			this.setValue2(new CalendarDate(true));
			selectedIndex = 1;
		} else if (plusOneDayButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addDays(1));
			selectedIndex = 2;
		} else if (plusOneWeekButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addDays(7));
			selectedIndex = 3;
		} else if (plusOneMonthButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addMonths(1));
			selectedIndex = 4;
		} else if (plusSixMonthsButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addMonths(6));
			selectedIndex = 5;
		} else if (plusOneYearButton.isSelected()) {
			// A year is applied as twelve months through addMonths.
			this.setValue2(new CalendarDate(true).addMonths(12));
			selectedIndex = 6;
		}
		else if (minusOneDayButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addDays(-1));
			selectedIndex = 7;
		} else if (minusOneWeekButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addDays(-7));
			selectedIndex = 8;
		} else if (minusOneMonthButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addMonths(-1));
			selectedIndex = 9;
		} else if (minusSixMonthsButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addMonths(-6));
			selectedIndex = 10;
		} else if (minusOneYearButton.isSelected()) {
			this.setValue2(new CalendarDate(true).addMonths(-12));
			selectedIndex = 11;
		} else {
			// Calls the inherited clear2 because this class's clear2 calls setSelectedIndex(0),
			// which would land back here without end.
			super.clear2();
			selectedIndex = 0;
		}
	}
	
		public String getShortcutLabel() {
			
			// selectedIndex is 0 to 11 at this point because applyShortcut always sets it last.
			return DatePresetCodes.toCode(selectedIndex);
		}
		
		/**
		 * Any index outside 1 to 11, such as 0 or 15, leaves every item unchecked, and
		 * applyShortcut then clears the field and puts selectedIndex back to 0.
		 */
		public void setSelectedIndex(int index) {
			selectedIndex = index;
			
			// reset all
			for (CheckMenuItem item : shortcutButtons) {
				item.setSelected(false);
			}
			
			// Only of above 0
			if (index > 0 && index <= shortcutButtons.size())
				shortcutButtons.get(index-1).setSelected(true);
			
			applyShortcut();
		}
		
		@Override
		public void clear2() {
			// Clearing also deselects every shortcut, so the label code returns to the one for
			// index 0.
			setSelectedIndex(0);
		}

}

/*
 * Menu item UI that clicks the item immediately and leaves the given MenuSelectionManager unused.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.MenuSelectionManager;
import javax.swing.plaf.basic.BasicMenuItemUI;

class MenuItemUI extends BasicMenuItemUI
{
	@Override   
	protected void doClick(MenuSelectionManager msm)
	{
       menuItem.doClick(0);
	}
}

package com.taltetec.G4100.ui.panels;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

import com.taltetec.G4100.theme.ThemeManager;

//Panel override for popup menu
public class PopupMenuPanel extends ComponentPanel {

	//External vars
	Vector<ComponentPanel> items;
	
	//Constructor
	public PopupMenuPanel() {
		
		//Init super
		super();
		
		//Init vars
		items = new Vector<ComponentPanel>();
		
		//Create default component
		setComponent(new JPopupMenu());
		
		//Add a border
		setBorder2(new LineBorder(ThemeManager.borderColor));
	}

	//Return casted version of component
	public JPopupMenu getPopupMenu() {
		// This cast holds because the constructor always installs a JPopupMenu.
		return (JPopupMenu)super.getComponent2();
	}
	
	//Show at position relative to component
	public void showAt(ComponentPanel child, int x, int y) {
		showAt(child.getComponent2(), x, y);
	}
	
	//Show at position
	public void showAt(JComponent c, int x, int y) {
		
		//Check for negative values
		if(x < 0)
			x = -getPopupMenu().getPreferredSize().width-x;
		// A negative coordinate anchors the menu's far edge at that distance. For example, x = -10
		// with a 100 px wide menu gives -90, so the right edge sits at 10; y works the same with
		// the height.
		if(y < 0)
			y = -getPopupMenu().getPreferredSize().height-y;
		
		//Show at
		getPopupMenu().show(c, x, y);
	}
	
	//Override to store menu items
	@Override
	public void addChild(ComponentPanel child) {
		
		//Add to last position
		insert(child, items.size());
	}
	
	//Permit setting an insertion offset when negative offsets used count from end of list
	public void insert(ComponentPanel child, int offset) {
		
		//Check for negative values
		if(offset < 0)
			offset = (items.size()+offset);		
		
		//Save the menu item
		if(offset == items.size())
			items.add(child);
		else
			items.insertElementAt(child, offset);
			
		//Clear the menu
		removeAllChildren();
		
		//Split into submenus of 40 items when there are too many
		if(items.size() > 40) {		
			
			//Init vars
			GroupedMenu newSubmenu=null;
			
			//Write items with split out groups
			for(int i=0; i<items.size(); i++) {
				
				//Create additional group every so many records
				if(i%40==0) {
					//Add a new group
					newSubmenu = new GroupedMenu(null, ""+(i+1)+" - "+(i+40));
					// Group labels are fixed 40-item ranges, so 45 items give "1 - 40" and "41 -
					// 80". A new group always starts at an index that is a multiple of 40.
					super.addChild(newSubmenu);
				}
				
				//Add this item or a separator
				if(items.elementAt(i) != null) {
					newSubmenu.addChild(items.elementAt(i));
				}
				else {
					newSubmenu.getMenu().addSeparator();
				}
			}
		}
		else {
		
			//Add all menu items by adding to ourself
			for(int i=0; i<items.size(); i++) {
				// A null entry stands for a separator. Every insert rebuilds the whole menu from
				// items.
				if(items.elementAt(i) != null)
					super.addChild(items.elementAt(i));
				else
					getPopupMenu().addSeparator();
			}
		}
	}
	
	//Clear the menu
	public void clear() {
		
		//Clear vars
		items.clear();
		
		//Remove all children
		removeAllChildren();
	}
	
	//Shortcut
	@Override
	public JComponent getComponent2() {
		// Callers get the popup itself rather than a wrapper component.
		return getPopupMenu();
	}

	/** Other name of addChild: appends a menu item. */
	public void addItem(ComponentPanel child) {
		addChild(child);
	}


	/** Other name of addChild: appends a menu item. */
	public void addMenuItem(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild: appends an action entry. */
	public void addAction(ComponentPanel child) {
		addChild(child);
	}

	/**
	 * Sets the menu under its button again after its entries changed (the record window's header
	 * menu, on each record): an open menu is shown anew at x, y of anchor; a closed one opens from
	 * its button.
	 */
	public void configure(ComponentPanel anchor, int x, int y) {
		if (getPopupMenu().isVisible())
			showAt(anchor, x, y);
	}

	/**
	 * Takes an entry out of the menu. The last entry is inserted again, which lays the menu out
	 * anew from the remaining entries.
	 */
	@Override
	public void remove(ComponentPanel child) {
		if (!items.remove(child))
			return;
		if (items.isEmpty()) {
			removeAllChildren();
			return;
		}
		insert(items.remove(items.size() - 1), items.size());
	}

	/** Other name of showAt: opens the menu at x, y relative to the given widget. */
	public void show(ComponentPanel child, int x, int y) {
		showAt(child, x, y);
	}
}

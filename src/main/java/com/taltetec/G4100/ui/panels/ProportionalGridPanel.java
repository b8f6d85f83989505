/*
 * Lays out children on a fixed grid of columns by rows. Each child holds a rectangle measured in
 * cells, which is scaled to pixels whenever the inner panel is resized or a child is added.
 * components and cellBounds are parallel lists, kept the same length by addComponent and
 * removeAllChildren.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProportionalGridPanel extends WatermarkedPanel {

	int columns;
	int rows;
	Vector components = new Vector();
	Vector cellBounds = new Vector();
	
	public ProportionalGridPanel(int columns, int rows)
	{
		this.columns = columns;
		this.rows = rows;
		setComponent(new JPanel());
		getPanel().setLayout(null);
		getPanel().addComponentListener(new GridResizeListener(this));
	}	

	final void layoutComponents()
	{									
		// Size of one grid cell in pixels
		int h = getPanel().getBounds().width / columns;
		// This is integer division: a 305-pixel-wide panel with 4 columns gives 76-pixel cells,
		// leaving 1 pixel unused, and zero columns or rows throws ArithmeticException.
		int v = getPanel().getBounds().height / rows;

		for (int i=0; i<components.size(); i++)
		{
			((ComponentPanel)components.get(i)).getComponent2().setBounds(h * ((Rectangle)cellBounds.get(i)).x, v * ((Rectangle)cellBounds.get(i)).y, 
				h * ((Rectangle)cellBounds.get(i)).width, v * ((Rectangle)cellBounds.get(i)).height);
		}

		SwingUtilities.invokeLater(() -> {
			getPanel().updateUI();							
		});					
		
	}
	
	public void addComponent(ComponentPanel cp, int left, int top, int width, int height)
	{
		components.add(cp);
		cellBounds.add(new Rectangle(left, top, width, height));
		addChild(cp);
		layoutComponents();
	}

	@Override
	public void removeAllChildren() {
	  components.clear();
	  cellBounds.clear();
	  
	  super.removeAllChildren();
	}
	
}

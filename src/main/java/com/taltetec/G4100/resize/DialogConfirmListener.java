/*
 * On a mouse press, stores a LabelValue built from the first two elements of items in
 * ImageResizer.result. It then closes the JDialog found by walking up the parents from
 * source.getPanel().
 */
package com.taltetec.G4100.resize;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;

class DialogConfirmListener extends MouseAdapter {
	final WatermarkedPanel source;
	final Vector items;
	
	DialogConfirmListener(WatermarkedPanel comp, Vector v) {
		super();
		source=comp;
		items=v;
	}
	
	@Override
	public void mousePressed(MouseEvent me) {
		Container c = source.getPanel();
		while(c!=null && !(c instanceof JDialog)) {
			c = c.getParent();
		}
		// The result is set even when no enclosing dialog is found. items must hold a LongValue at
		// position 0 and an ImageValue at position 1.
		ImageResizer.result = new LabelValue((LongValue)items.elementAt(0), (ImageValue)items.elementAt(1));
		if(c!=null)((JDialog)c).dispose();
	}
}

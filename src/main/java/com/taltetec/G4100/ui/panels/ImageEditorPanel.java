/*
 * Shows an image under a row of two buttons: one opens a popup of ways to supply a new image, the
 * other clears it. Every button action is forwarded to the AnswerHolder given to setSource, and
 * both buttons do nothing until one is set. setImage and getImage go straight through the inner
 * ImagePanel. setEnabled2 toggles only the two buttons and leaves the image panel and its mouse
 * listener as they are.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.AnswerHolder;

public class ImageEditorPanel extends WatermarkedPanel {

	ImagePanel imagePanel;
	ImageButton newButton;
	ImageButton deleteButton;
	
	AnswerHolder source = null;
	
	public ImageEditorPanel()
	{
		setLayout2(new GridBagLayout());
				
		imagePanel = new ImagePanel(null);
		imagePanel.getLabel().setPreferredSize(new Dimension(ThemeManager.minWidth, ThemeManager.minWidth));
		
		newButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
		newButton.addActionListener3((e) -> {
			if (source != null)
			{
				// A new popup is built on each click, and each of its five entries calls one
				// AnswerHolder method.
				PopupMenuPanel pm = new PopupMenuPanel();
				pm.addChild(new ActionMenuItem(null, Messages.get("nuevo"), (e1) -> {
					source.createNew();
				}));
				pm.addChild(new ActionMenuItem(null, Messages.get("existente"), (e1) -> {
					source.pickExisting();
				}));
				pm.addChild(new ActionMenuItem(null, Messages.get("buscarEnInternet"), (e1) -> {
					source.searchOnline();
				}));				
				pm.addChild(new ActionMenuItem(null, Messages.get("generarConIA"), (e1) -> {
					source.generateWithAi();
				}));				
				pm.addChild(new ActionMenuItem(null, Messages.get("pegar"), (e1) -> {
					source.paste();
				}));								
				pm.showAt(newButton, 10, 10);								
			}
		});
		deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
		deleteButton.addActionListener3((e) -> {
			if (source != null)
				source.clear();
		});
		imagePanel.addMouseListener2(new ImageMouseListener(this));
		
		addChild(newButton, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		// Only column 1 takes extra width (weightx 1), so both buttons stay packed at the left:
		// new is anchored east in its narrow column and delete west beside it.
		addChild(deleteButton, new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		// The image spans both columns and takes all remaining space in both directions.
		addChild(imagePanel, new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));		
	}
		
	public void setSource(AnswerHolder ah)
	{
		source = ah;
	}
	
	public void setImage(ImageValue i)
	{
		imagePanel.setImage(i);
	}
	
	public ImageValue getImage()
	{
		return imagePanel.image;
	}

	@Override
	public void setEnabled2(boolean b) {
		newButton.setEnabled(b);
		deleteButton.setEnabled(b);
	}
	
	
	
}

/*
 * Keeps one pending attachment for a contact dialog and shows it as a thumbnail, sized by
 * ThemeManager.scale(80), in a panel that is hidden while nothing is attached. setContent picks
 * the thumbnail from the value's type, clear hides it, and getContent returns the pending value.
 * One popup listener is attached to both the outer panel and each thumbnail.
 */
package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ContactDialog;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.io.File;

public class AttachmentPreview{
	ContactDialog owner;
	WatermarkedPanel panel;
	Object content = null;
	MouseAdapter clickListener;
	
	public AttachmentPreview(ContactDialog owner){
		this.owner = owner;
		panel = new WatermarkedPanel();
		panel.setLayout2(new GridBagLayout());
		panel.setVisible2(false);
		clickListener = new AttachmentPopupListener(this);
		panel.addMouseListener2(clickListener);
	}
	
	public void setContent(Object obj){
		content = obj;
		// The old thumbnail is removed first, so the new one replaces it instead of stacking
		// beside it.
		panel.removeAllChildren();
		ImagePanel iPanel = null;
		if(obj instanceof TextValue){
			iPanel = new ImagePanel(IconLoader.load("enlace.png", ThemeManager.scale(80), ThemeManager.scale(80)));
		}else if(obj instanceof ImageValue){
			iPanel = new ImagePanel(ImageResizer.resizeImage((ImageValue) obj, ThemeManager.scale(80), ThemeManager.scale(80), -1, false));
		}else if(obj instanceof File){
			iPanel = new ImagePanel(IconLoader.load("ficheros.png", ThemeManager.scale(80), ThemeManager.scale(80)));
		}else if(obj instanceof String){
			// Strings are shown only when they start with one of three marker prefixes; any other
			// string falls through with no thumbnail.
			if(((String) obj).startsWith("##menu##")){
				iPanel = new ImagePanel(IconLoader.load("hamburguesa.png", ThemeManager.scale(80), ThemeManager.scale(80)));
			}else if(((String) obj).startsWith("##conf##")){
				iPanel = new ImagePanel(IconLoader.load("configuracion.png", ThemeManager.scale(80), ThemeManager.scale(80)));
			}else if(((String) obj).startsWith("##ayud##")){
				iPanel = new ImagePanel(IconLoader.load("ayuda.png", ThemeManager.scale(80), ThemeManager.scale(80)));
			}
		}
		if(iPanel != null){
			iPanel.addMouseListener2(clickListener);
			iPanel.setTooltip(new TextValue(obj.toString()));
			panel.add2(iPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
			panel.setVisible2(true);
		}else{
			panel.setVisible2(false);
			content = null;
		}
	}
	
	public Object getContent(){
		return content;
	}
	
	/**
	 * The old thumbnail stays inside the hidden panel until the next setContent replaces it.
	 */
	public void clear(){
		panel.setVisible2(false);
		content = null;
	}
	
	public WatermarkedPanel getPanel(){
		return panel;
	}
}

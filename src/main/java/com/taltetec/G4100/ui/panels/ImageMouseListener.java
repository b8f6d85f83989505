/*
 * Handles mouse clicks on an image editor's image panel. A left double-click writes the current
 * image to a temporary file with a .png suffix and opens it through DeviceUtils. A right-click
 * does something only when the editor's source value is not empty. It then shows a menu to copy
 * the image or save it with an extension found from the image bytes. When a database lookup
 * returns a result, the menu also offers to copy a URL built from application fields and the
 * source value.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.tables.ApiTable;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

class ImageMouseListener extends MouseAdapter {
	final ImageEditorPanel owner;

	ImageMouseListener(ImageEditorPanel o) {
		owner = o;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1 && e.getButton() == MouseEvent.BUTTON1) {
			File tempFile = FileDialogs.createTempFromDocument("img", ".png", owner.imagePanel.image);
			// createTempFromDocument can return null, and then nothing is opened.
			if (tempFile != null)
				DeviceUtils.openFile(tempFile);
		}
		else if (e.getButton() == MouseEvent.BUTTON3) {
			if (!owner.source.getValue().isEmpty2()) {
				PopupMenuPanel popupMenu = new PopupMenuPanel();
				popupMenu.addChild(new ActionMenuItem(null, Messages.get("copiar"), event -> {
					DeviceUtils.copyDocumentToClipboard(owner.imagePanel.image);
				}));
				popupMenu.addChild(new ActionMenuItem(null, Messages.get("guardar"), event -> {
			        try {
			        	// The format is read from the image bytes themselves, and "JPEG" becomes
			        	// "jpg" so the suggested file gets the usual extension.
			        	String format = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(owner.imagePanel.image.bytes)));
			        	if (format.equals("JPEG"))
			        		format = "jpg";
			        	File file = FileDialogs.pickSaveFileNamed("." + format);
			        	// A null file from the picker means nothing is written.
			        	if (file != null) {
						    FileDialogs.writeDocumentImage(file, owner.imagePanel.image, null);
			        	}
					} catch (IOException ex) {
						// The IOException is rethrown unchecked because the listener lambda cannot
						// throw checked exceptions.
						throw new RuntimeException(ex);
					}
				}));
				Vector conditions = new Vector();
				conditions.add(new FilterCondition(ApiTable.getInstance().getAuxiliaryField()));
				// This query runs each time the right-click menu is built, filtered by one
				// condition on the API table's auxiliary field.
				Vector result = DatabaseSession.getInstance().queryBasic(ApiTable.getInstance(), conditions, new Vector());
				// The public URL of the image is only offered when the API table query returns a result
				if (result != null) {
					popupMenu.addChild(new ActionMenuItem(null, Messages.get("copiar") + " URL", event -> {
						// The URL is put together at click time from Aplicacion.userName,
						// Aplicacion.lastActivityTime, the text of the first query result and the
						// source value's text.
						DeviceUtils.copyTextValueToClipboard(new TextValue("https://" + Aplicacion.userName + "/SP/" + Aplicacion.lastActivityTime + "/" + ((Value) result.firstElement()).asText() + "/imagen/" + owner.source.getValue().asText()));
					}));
				}

				popupMenu.showAt(owner.imagePanel, e.getX() - 10, e.getY() - 10);
			}
		}
	}
}

/*
 * Shows a help popup for a form field. showFieldTooltip builds an HTML header from the owner
 * label, display name and a short text fetched from the help portal, and an HTML body from
 * describeField. It then opens an InfoPanel near the mouse in the frame that holds the source
 * panel. describeField maps the field's class to a localized type label and appends a note when
 * the field is not editable.
 */
package com.taltetec.G4100.dashboard;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.access.PortalClient;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.desktop.OverlayWindow;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.InfoPanel;
import com.taltetec.G4100.theme.ThemeManager;

import org.json.JSONObject;

public class FieldTooltip {

	public static void showFieldTooltip(Field field, ComponentPanel sourcePanel) {
		String description = describeField(field);
		// The help key has the form "c.<owner name>.<field label>", e.g. "c.articulos.precio".
		JSONObject json = PortalClient.getHelpByReference("c." + field.getOwner().getName() + "." + field.getLabel(), false);
		String title = "";
		int id = 0;
		
		if (json != null) {
			try {
				// Only the first entry of the data array is used: texto_corto becomes the header
				// text and cod the id given to InfoPanel. A missing key or empty array leaves ""
				// and 0.
				JSONObject tip = json.getJSONArray("data").getJSONObject(0);
				title = tip.getString("texto_corto");
				id = tip.getInt("cod");
			} catch (Exception ex) {}
		}

		// getRGB returns ARGB, so for an opaque colour the hex string has eight digits and
		// substring(2) drops the alpha pair, e.g. "ff336699" becomes "336699". The internal name
		// is shown in parentheses only when it differs from the display name.
		String header = "<div width='600px' style='font-family:Open Sans; font-size:" + ThemeManager.scale(10) + "px;' color='#" + Integer.toHexString(ThemeManager.foregroundColor.getRGB()).substring(2) + "'><h2>" + field.getOwner().getLabel() + " - " + field.getDisplayName() + (field.getName().equals(field.getDisplayName()) ? "" : " (" + field.getName() + ")") + "</h2>" + title + "</div>";
		String content = "<div width='300px' style='font-family:Open Sans; font-size:" + ThemeManager.scale(10) + "px;' color='#" + Integer.toHexString(ThemeManager.foregroundColor.getRGB()).substring(2) + "'><br/>" + description + "</div>";
		// Defaults apply when the mouse is outside the frame; otherwise the popup opens 10 pixels
		// up and to the left of the pointer.
		int x = 100;
		int y = 100;
		BaseFrame frame = MenuActions.findParentFrame(sourcePanel.getComponent2());
		
		if (frame.getMousePosition() != null) {
			x = frame.getMousePosition().x - 10;
			y = frame.getMousePosition().y - 10;
		}
		
		// Only these two frame types can show the panel; for any other frame nothing appears.
		if (frame instanceof MainDesktopFrame)
			((MainDesktopFrame) frame).showAt(new InfoPanel(header, content, id), x, y);
		else if (frame instanceof OverlayWindow)
			((OverlayWindow) frame).showPanel(new InfoPanel(header, content, id), x, y);
	}
	
	/**
	 * The first instanceof branch that matches decides the type text. A field matching none gets
	 * just the "type of field" prefix, and LookupField also shows getType() as its length.
	 */
	public static String describeField(Field field) {
		String result = Messages.format("tipoDe1", new String[]{Messages.get("campo")}) + ": ";
		
		if (field instanceof ReferenceField)
			result += Messages.get("opcion");
		else if (field instanceof LookupField)
			result += Messages.get("alfanumerico") + "<br/>" + Messages.get("longitud") + ": " + field.getType();
		else if (field instanceof CodeField)
			result += Messages.get("codigo");
		else if (field instanceof NumberField || field instanceof DecimalField || field instanceof JoinField)
			result += Messages.get("numericoConDecimales");
		else if (field instanceof RelationField)
			result += Messages.get("numerico");
		else if (field instanceof ImageField)
			result += Messages.get("fecha");
		else if (field instanceof CheckField)
			result += Messages.get("fechaHora");
		else if (field instanceof DateField)
			result += Messages.get("hora");
		else if (field instanceof ListField)
			result += Messages.get("codigoExterno");
		else if (field instanceof TextField)
			result += Messages.get("textoLibre");

		if (!field.isEditable())
			result += "<br/>" + Messages.get("esteCampoEsCalculado");

		return result;
	}

}

/*
 * Builds an information panel with a logo row on top and a centred HTML block below it. The block
 * shows the program version, fixed contact lines, the installation name with its last activity
 * time, and the work station. The easy flag decides whether the top row holds two images side by
 * side or one larger image across both columns, and it adds one extra line with a link to a
 * declaration.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.a.updates.VersionManager;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class AboutPanel extends WatermarkedPanel {
	public AboutPanel(boolean easy) {
		this.setLayout2(new GridBagLayout());
		if(easy) {
			// In easy mode the first image is scaled to 362 by 105 and shares row 0 with the
			// second logo; both images have weight 1 and fill BOTH, so they take up the spare
			// space.
			this.addChild(new ImagePanel(ImageResizer.resizeImage(IconLoader.load("isotipo-isbue.png"), 362, 105, 0, false)), new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
			this.addChild(new ImagePanel(IconLoader.load("logo_verifactu.jpg")), new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		} else {
			// Without easy mode the single image spans both grid columns, which lines it up with
			// the text row below.
			this.addChild(new ImagePanel(IconLoader.load("isotipo-isbue.png", 663, 279)), new GridBagConstraints(0, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		}

		String verifactuText = "";
		if (easy) {
			verifactuText = "<br/>Declaraci\u00f3n responsable VERI*FACTU: <a href='https://doc.gestor.example/verifactu/'>https://doc.gestor.example/verifactu/</a>";
		}

		// The text row has zero weight and no fill, so it keeps its preferred size and stays
		// centred under the images; the version shown is formatted from the jar file name.
		this.addChild(new HtmlPane("<div style='text-align:center;'>" + "Gestor " + Messages.get("version").toLowerCase() + " " + VersionManager.formatVersion(Aplicacion.jarFileName) + "<br/>Gestor es un software de Empresa Ejemplo SA con NIF A00000000<br/>Puedes localizarnos en el tel\u00e9fono 000000000 y en el email soporte@gestor.example<br/>M\u00e1s informaci\u00f3n en <a href='https://www.gestor.example'>www.gestor.example</a><br/>" + Messages.get("instalacion") + ": " + Aplicacion.serverAddress.getName() + " (" + Aplicacion.lastActivityTime + ")<br/>" + Messages.get("puestoDeTrabajo") + ": " + Aplicacion.reportPath + verifactuText + "</div>", true), new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	}
}

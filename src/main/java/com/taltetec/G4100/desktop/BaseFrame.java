/*
 * Base frame whose setVisible rebuilds the title and icon each time it is called. It first places
 * the frame on the screen device that currently holds the mouse pointer.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.a.updates.VersionManager;
import com.taltetec.G4100.icons.IconLoader;

import java.awt.GraphicsConfiguration;
import java.awt.MouseInfo;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {

  public BaseFrame() {
    super();
  }

  @Override
  public void setVisible(boolean b) {
    // A throwaway frame is created on the pointer's screen and used only as a reference for
    // setLocationRelativeTo, so the window opens centred on that monitor; it is disposed straight
    // after.
    GraphicsConfiguration gc = MouseInfo.getPointerInfo().getDevice().getDefaultConfiguration();
    JFrame temporaryLocationFrame = new JFrame(gc);
    super.setLocationRelativeTo(temporaryLocationFrame);
    temporaryLocationFrame.dispose();

    String s = "Isbue";
    if (Aplicacion.serverAddress != null)
      s = s + " - " + Aplicacion.serverAddress.getText();

    // The installation name is appended only when it is non-empty, so an empty name adds no extra
    // " - " separator.
    if (CompanySelector.getGlobalInstallationName().length() > 0)
      s = s + " - " + CompanySelector.getGlobalInstallationName();

    s = s + " - " + Aplicacion.connectionState.asText();
    // Title parts run in a fixed order: base text, server address if set, installation name,
    // connection state, then the formatted jar version in brackets.
    s = s + " [v" + VersionManager.formatVersion(Aplicacion.jarFileName) + "]";
    setTitle(s);
    setIconImage(IconLoader.load("isbue-logo-color.png").getImage().getImage());
    super.setVisible(b);
  }

}

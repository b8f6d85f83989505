/*
 * Single eagerly created frame sized to the theme's design dimensions; closing it ends the JVM.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.JFrame;

public class ContentFrame extends BaseFrame {

  static ContentFrame instance = new ContentFrame();

  private ContentFrame() {
    super();
    this.setSize(ThemeManager.designWidth, ThemeManager.designHeight);
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public static ContentFrame getInstance() {
    return instance;
  }

  public void setContent(WatermarkedPanel p) {
    // Replaces the whole content pane with the panel's underlying component rather than adding to
    // it.
    setContentPane(p.getPanel());
  }

}

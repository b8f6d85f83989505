/*
 * Keeps the help box's fixed width in step with the content panel whenever the component is
 * resized.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener3 extends ComponentAdapter {
  final HelpPanel This;

  ResizeListener3(HelpPanel This) {
    this.This = This;
  }

  @Override
  public void componentResized(ComponentEvent componentEvent) {
    super.componentResized(componentEvent);
    // Skipped until a help box exists; e.g. a content width of 600 with a 16-pixel scroll bar
    // gives 504.
    if (This.helpBox != null)
        This.helpBox.setFixedWidth(This.contentPanel.getPanel().getSize().width-ThemeManager.scrollBarWidth-80);
  }
}

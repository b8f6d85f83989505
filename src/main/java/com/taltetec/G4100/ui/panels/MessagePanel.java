/*
 * Lays out a message label across the top. When the information text is non-null and non-empty, a
 * titled box holding that text goes below the label. An empty label in row 1000 with a tiny
 * vertical weight takes the leftover height, so the content stays top-aligned.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class MessagePanel extends WatermarkedPanel {

   ColoredLabel messageLabel;
   WatermarkedPanel infoPanel;

   public MessagePanel(String message, String information) {
      setLayout2(new GridBagLayout());
      messageLabel = new ColoredLabel(message);
      addChild(messageLabel, new GridBagConstraints(0, 0, 10, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      // With null or empty information, infoPanel stays null and only the message and spacer are
      // added.
      if (information != null && information.length() > 0) {
         infoPanel = new WatermarkedPanel();
         infoPanel.setLayout2(new GridBagLayout());
         infoPanel.setBorder2(new StyledTitledBorder(Messages.get("informacion")));
         infoPanel.addChild(new HelpLabel(information), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
         addChild(infoPanel, new GridBagConstraints(0, 1, 10, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 20, 20), 0, 0));
      }
      addChild(new HelpLabel(""), new GridBagConstraints(0, 1000, 1, 1, 0, 0.001, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
   }
}

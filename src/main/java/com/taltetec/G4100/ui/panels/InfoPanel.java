/*
 * Boxed panel that shows a heading and a text, each wrapped in a div inside a big-link HtmlPane,
 * plus an optional help button. A GridBagLayout puts the heading across two columns in row zero
 * and the text in row one, with the button to its right.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class InfoPanel extends ComponentPanel {
   public InfoPanel(String head, String text, int helpNum) {
      HtmlPane headPane = new HtmlPane("<div>" + head + "</div>", true);
      HtmlPane textPane = new HtmlPane("<div>" + text + "</div>", true);

      setComponent(new JPanel());
      getPanel().setLayout(new GridBagLayout());

      addChild(headPane,new GridBagConstraints(0,0,2,1,0.0,0.0,
            GridBagConstraints.CENTER,GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

      // Only the text cell has horizontal weight, so extra width goes to column zero while the
      // help button keeps its own size at the east.
      addChild(textPane,new GridBagConstraints(0,1,1,1,1.0,0.0,
            GridBagConstraints.WEST,GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
      // A helpNum of zero or less leaves the button out; otherwise clicking the button opens help
      // topic helpNum.
      if (helpNum > 0) {
         ImageButton but = new ImageButton("ayuda.png", ThemeManager.largeSpacing);

         but.addActionListener3((ActionEvent ev) -> {
            MenuActions.showHelpForTopic(helpNum);
         });
         getPanel().add(but.getButton(),new GridBagConstraints(1,1,1,1,
               0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
               new java.awt.Insets(0, 0, 0, 0), 0, 0));
      }
      // The border is a lowered bevel in theme colours around 10 pixels of inner padding.
      getPanel().setBorder(
            BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.LOWERED, ThemeManager.backgroundColor, ThemeManager.borderColor), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
   }

   public JPanel getPanel() {
      return (JPanel) super.getComponent2();
   }

   @Override
   public JComponent getComponent2() {
      return getPanel();
   }
}

/*
 * Read-only RTF view in theme colours; setRtf doubles the text's \fs font sizes before it is
 * displayed.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

public class RtfPane extends ComponentPanel {
   public RtfPane(String text) {
      setComponent(new JEditorPane());
      getEditor().setEditable(false);
      getEditor().setContentType("text/rtf");
      getEditor().setBackground(ThemeManager.paleGray);
      getEditor().setForeground(ThemeManager.darkGray);
      setRtf(text);
   }

   public JEditorPane getEditor() {
      return (JEditorPane) super.getComponent2();
   }

   // Doubles every \fs font size before showing the text
   public void setRtf(String text) {
      int start = text.indexOf("\\fs");
      while (start > -1) {
         // A \fs directly after a backslash is skipped, and so is one at index zero.
         if (start > 0 && text.charAt(start-1) != '\\') {
            int end = start + 3;
            while (end < text.length() && TextUtils.isDigits(text.substring(end,end+1)))
               end++;
            // Digits that run to the end of the text are left as they are, and parse failures,
            // such as \fs with no digits, are ignored.
            if (end < text.length()) {
               try {
                  int num = Integer.parseInt(text.substring(start+3,end));
                  // For example, \fs24 becomes \fs48.
                  text = text.substring(0,start+3) + (num*2) + text.substring(end);
               } catch (Exception e) {
                  // No se hace nada
               }
            }
         }
         // Searching on from start+3 passes the size just written, since digits contain no \fs.
         start = text.indexOf("\\fs", start+3);
      }
      getEditor().setText(text);
   }

   @Override
   public JComponent getComponent2() {
      return getEditor();
   }
}

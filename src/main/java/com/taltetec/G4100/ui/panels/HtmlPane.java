package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HtmlPane extends ComponentPanel {
   String linkPrefix;
   PointHandler linkHandler = null;

   public HtmlPane(String text) {
      this(text, false);
   }
   public HtmlPane(String text,boolean bigLinks) {
      setComponent(new HtmlPaneRenderer(this));
      getEditor().setEditable(false);
      // The bigLinks style uses the foreground colour and adds scaled sizes and margins for h1 to
      // h3; the other style only sets a dark grey body and navy links.
      if (bigLinks) {
         HTMLEditorKit editorKit = new HTMLEditorKit();
         getEditor().setEditorKit(editorKit);
         StyleSheet styleSheet = editorKit.getStyleSheet();
         styleSheet.addRule(
               "body, div, p {color:" + ThemeManager.toHex(ThemeManager.foregroundColor) + "; font-family:Open Sans; font-size:" + ThemeManager.scale(11) + "px;}");
         styleSheet.addRule("a {color:" + ThemeManager.toHex(ThemeManager.darkBlue) + "; text-decoration:none; }");
         styleSheet.addRule("h3 {font-size:" + ThemeManager.scale(13) + "px; margin-top:" + ThemeManager.scale(10) + "px; margin-bottom:" + ThemeManager.scale(5) + "px; }");
         styleSheet.addRule("h2 {font-size:" + ThemeManager.scale(15) + "px; margin-top:" + ThemeManager.scale(15) + "px; margin-bottom:" + ThemeManager.scale(5) + "px; }");
         styleSheet.addRule("h1 {font-size:" + ThemeManager.scale(18) + "px; margin-top:" + ThemeManager.scale(3) + "px; margin-bottom:" + ThemeManager.scale(5) + "px; }");
      } else {
         HTMLEditorKit editorKit = new HTMLEditorKit();
         getEditor().setEditorKit(editorKit);
         StyleSheet styleSheet = editorKit.getStyleSheet();
         styleSheet.addRule("body, div, p {color:" + ThemeManager.toHex(ThemeManager.darkGrayTone) + "; font-family:Open Sans; font-size:" + ThemeManager.scale(11) + "px;}");
         styleSheet.addRule("a {color:" + ThemeManager.toHex(ThemeManager.navyColor) + "; text-decoration:none; }");
      }
      // The text is set after the content type so that it is parsed as HTML.
      getEditor().setContentType("text/html");
      getEditor().setText(text);
      getEditor().setBackground(ThemeManager.backgroundColor);


      getEditor().addHyperlinkListener(new HyperlinkListener() {
         @Override
         public void hyperlinkUpdate(HyperlinkEvent hle) {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
               String link = "";
               // The URL is null when the href cannot form a java.net.URL, as with the isbue
               // scheme, so the raw href from the description is used instead.
               if (hle.getURL() != null)
                  link = hle.getURL().toString();
               else
                  link = hle.getDescription();
               if (link != null) {
                  // A registered handler takes precedence; it receives the whole link and a null
                  // second argument.
                  if (linkHandler != null && link.startsWith(linkPrefix)) {
                     linkHandler.handle(link, null);
                  }
                  else if (link.startsWith("isbue://ayuda/")) {
                     if (link.startsWith("isbue://ayuda/id=")) {
                        String num = link.substring(17);
                        MenuActions.showHelpForTopic(Integer.parseInt(num));
                     } else
                        MenuActions.showHelpForText(link.substring(14));
                  }
                  else
                     DeviceUtils.openUrl(link);
               }
            }

         }
      });
   }

   /**
    * Links that start with prefix are sent to the handler instead of the default routing, from the
    * next activated link on.
    */
   public void setLinkHandler(PointHandler link, String prefix) {
      linkHandler = link;
      linkPrefix = prefix;
   }

   public JEditorPane getEditor() {
      return (JEditorPane) super.getComponent2();
   }

   public void setHtml(String what) {
      getEditor().setText(what);
   }

   @Override
   public JComponent getComponent2() {
      return getEditor();
   }

}

package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Label wrapper. The field-based constructors add a help popup and double-click help, while the
 * others show plain text only.
 */
public class HelpLabel extends ComponentPanel {
   public PopupMenuPanel helpPopup = new PopupMenuPanel();
   Color defaultColor = null;

   /**
    * The cast selects the String constructor among the single-argument overloads.
    */
   public HelpLabel() {this((String) null);}

   /**
    * The filter's label replaces the field name only when its criteria hold at least one value.
    */
   public HelpLabel(FilterCondition filter) {
      if (filter.criteria.getValues().size() > 0)
         initHelp(filter.column, filter.toLabel());
      else
         initHelp(filter.column, null);
   }

   public HelpLabel(Field fi, String first) {
      initHelp(fi,first);
   }

   public HelpLabel(Setting s) {
      setComponent(new JLabel());
      getLabel().setFont(ThemeManager.bodyFont);
      getLabel().setText(s.label);
      defaultColor = getLabel().getForeground();
  }

   public HelpLabel(String first) {
      this(first, false);
   }

   public HelpLabel(String first, boolean bold) {
      setComponent(new JLabel());
      if (first != null)
         getLabel().setText(first);
      if (bold)
         getLabel().setFont(ThemeManager.subtitleFont);
      else
         getLabel().setFont(ThemeManager.bodyFont);
      defaultColor = getLabel().getForeground();
   }

   /**
    * The shown text is the trimmed display name, unless first is non-null.
    */
   private void initHelp(Field field, String first) {
      helpPopup.addChild(new ActionMenuItem(null, Messages.get("ayuda"), (ActionEvent ev) -> {
         FieldTooltip.showFieldTooltip(field, this);
      }));
      setComponent(new JLabel());
      getLabel().setFont(ThemeManager.bodyFont);

      getLabel().addMouseListener(new HelpLabelMouseListener(this, field));
      String name = field.getDisplayName().trim();
      if (first != null)
         name = first;
      getLabel().setText(name);
      // Captured after the font and text are set, so setHighlighted(false) restores this color.
      defaultColor = getLabel().getForeground();
   }

   public void setText3(String what) {
      // A null argument leaves the label with empty text.
      if (what == null)
         clearText();
      else
         getLabel().setText(what);
   }

   public String getText3() {
      return getLabel().getText();
   }

   public JLabel getLabel() {
      return (JLabel) super.getComponent2();
   }


   public void clearText() {
      getLabel().setText("");
   }

   public void setHighlighted(boolean bool) {
      if (bool)
         getLabel().setForeground(ThemeManager.linkColor);
      else
         getLabel().setForeground(defaultColor);
      getLabel().updateUI();
   }

   @Override
   public JComponent getComponent2() {
      return getLabel();
   }

   /** Other name of getText3. */
   public String getText() {
      return getText3();
   }

   /** Other name of setText3. */
   public void setText(String what) {
      setText3(what);
   }

   /** Other name of setText3. */
   public void setLabelText(String what) {
      setText3(what);
   }

   /** Other name of setText3. */
   public void setCaption(String what) {
      setText3(what);
   }

   /** Other name of setText3. */
   public void setDisplayText(String what) {
      setText3(what);
   }

   /** Other name of getText3. */
   /**
    * The setting value that chose what an information label shows (the purchase line form's
    * reference, price and stock labels); null on other labels.
    */
   public Long sourceId;

   /** The label's text, read by the reports as the section title. */
   public String getValue() {
      return getText();
   }

   public String getCaption() {
      return getText3();
   }


   /** Other name of getText3. */
   public String getLabelText() {
      return getText3();
   }


   /** Other name of setSize2. */
   public void setFixedSize(java.awt.Dimension size) {
      setSize2(size);
   }

   /** Runs the mouse listener on clicks on the label; the name the side menu's title uses. */
   public void addActionListener(java.awt.event.MouseListener listener) {
      getLabel().addMouseListener(listener);
   }

   /** Width taken by the columns this header label spans, summed while the grid lays out its header. */
   public Integer accumulatedWidth = 0;

   /** Other name of setHighlighted. */
   public void setEmphasized(boolean bool) {
      setHighlighted(bool);
   }

   /** Other names of setText3. */
   public void showValue(String what) {
      setText3(what);
   }

   public void showText(String what) {
      setText3(what);
   }

   /** Other name of setVisible2. */
   public void setDisplayed(boolean visible) {
      setVisible2(visible);
   }
}

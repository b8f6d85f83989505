/*
 * Edits a list of up to 15 digit counts, one per level, with a running total of digits beside each
 * level. Fifteen rows, each a label, a digit field and a total label, are created up front and
 * hidden. LevelCountKeyListener shows as many rows as the count field asks for, and each field's
 * RowTotalKeyListener recomputes the totals and rejects a sum above 15. setLevelValues loads a
 * comma-separated string and getValues writes one back as "3, 4, 2". Both listeners reach into the
 * package-private vectors directly, so index i of all three must stay tied to level i+1.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;

public class DigitLevelsPanel extends WatermarkedPanel {
   Vector digitFields = new Vector();
   Vector levelLabels = new Vector();
   Vector totalFields = new Vector();
   TextFieldPanel levelCountField = new TextFieldPanel(2);
   HelpLabel levelsLabel = new HelpLabel(Messages.get("niveles"));

   public DigitLevelsPanel() {
      this.setPanelLayout(new GridBagLayout());
      // The count field uses a 1 to 15 range document, matching the fifteen rows built below.
      this.levelCountField.setDocument3(DocumentFactory.createRangeDocument(1, 15));
      this.levelCountField.setAlignment(4);
      this.placeChild(this.levelsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      this.placeChild(this.levelCountField, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      HelpLabel totalLabel = new HelpLabel(Messages.get("total"));
      totalLabel.setEnabled2(false);
      this.placeChild(totalLabel, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

      for(int level = 0; level < 15; ++level) {
         this.digitFields.add(new TextFieldPanel(3));
         ((TextFieldPanel)this.digitFields.lastElement()).setDocument3(DocumentFactory.createRangeDocument(1, 15));
         ((TextFieldPanel)this.digitFields.lastElement()).setAlignment(4);
         // Labels number levels from 1 while the vectors count from 0.
         this.levelLabels.add(new HelpLabel(Messages.format("digitosNivel1", new String[]{String.valueOf(level + 1)})));
         this.totalFields.add(new HelpLabel(""));
         ((HelpLabel)this.totalFields.lastElement()).setEnabled2(false);
         // The label spans columns 0 and 1 to line up under the levels label and count field. The
         // digit field goes in column 2 and the total in column 3, under the total heading.
         this.placeChild((ComponentPanel)this.levelLabels.lastElement(), new GridBagConstraints(0, level + 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
         this.placeChild((ComponentPanel)this.digitFields.lastElement(), new GridBagConstraints(2, level + 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
         this.placeChild((ComponentPanel)this.totalFields.lastElement(), new GridBagConstraints(3, level + 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
         ((TextFieldPanel)this.digitFields.lastElement()).setVisible2(false);
         ((HelpLabel)this.levelLabels.lastElement()).setVisible2(false);
         ((HelpLabel)this.totalFields.lastElement()).setVisible2(false);
         ((TextFieldPanel)this.digitFields.lastElement()).addKeyListener7(new RowTotalKeyListener(this, level));
      }

      this.levelCountField.addKeyListener7(new LevelCountKeyListener(this));
   }

   public void setLevelValues(String st) {
      // Every row is hidden and emptied first, so rows from an earlier call don't stay visible or
      // keep old values.
      for(int level = 0; level < 15; ++level) {
         ((TextFieldPanel)this.digitFields.elementAt(level)).setVisible2(false);
         ((TextFieldPanel)this.digitFields.elementAt(level)).clear();
         ((HelpLabel)this.levelLabels.elementAt(level)).setVisible2(false);
         ((HelpLabel)this.totalFields.elementAt(level)).setVisible2(false);
         ((HelpLabel)this.totalFields.elementAt(level)).clearText();
      }

      // Only positive entries occupy a level row
      String[] elements = st.split(",");
      // counter is the next free row, so positive entries fill rows 0, 1, 2 and onward without
      // gaps. For example, "3, 0, 4, x, 2" fills three rows with 3, 4 and 2 and sets the count to
      // 3.
      int counter = 0;

      int total;
      for(total = 0; total < elements.length; ++total) {
         // An unparsable entry throws NumberFormatException and is skipped. Once all 15 rows are
         // used, elementAt throws for any further positive entry and that is swallowed too, so
         // entries past the fifteenth are dropped.
         try {
            if (Integer.parseInt(elements[total].trim()) > 0) {
               ((TextFieldPanel)this.digitFields.elementAt(counter)).setVisible2(true);
               ((TextFieldPanel)this.digitFields.elementAt(counter)).setValue4(new TextValue(elements[total].trim()));
               ((HelpLabel)this.levelLabels.elementAt(counter)).setVisible2(true);
               ((HelpLabel)this.totalFields.elementAt(counter)).setVisible2(true);
               ++counter;
            }
         } catch (Exception exception) {
         }
      }

      this.levelCountField.setValue4(new TextValue(String.valueOf(counter)));
      total = 0;

      // Running totals: rows holding 3, 4 and 2 get total labels 3, 7 and 9.
      for(int level = 0; level < counter; ++level) {
         try {
            total += Integer.parseInt(((TextFieldPanel)this.digitFields.elementAt(level)).getText5());
            ((HelpLabel)this.totalFields.elementAt(level)).setText3(String.valueOf(total));
         } catch (Exception exception) {
         }
      }

      // Refreshes the underlying panel after rows were shown or hidden.
      this.getPanel().updateUI();
   }

   /**
    * Reads the first count rows, where count comes from the level count field and is 0 if that
    * field is not a number, so an empty field gives an empty string. Blank digit fields are left
    * out instead of being written as zero.
    */
   public String getValues() {
      StringBuilder st = new StringBuilder();
      int count = 0;

      try {
         count = Integer.parseInt(this.levelCountField.getText5());
      } catch (Exception exception) {
      }

      for(int row = 0; row < count; ++row) {
         if (((TextFieldPanel)this.digitFields.elementAt(row)).getText5().trim().length() > 0) {
            st.append(((TextFieldPanel)this.digitFields.elementAt(row)).getText5()).append(", ");
         }
      }

      if (st.length() > 0) {
         // Removes the trailing separator, turning "3, 4, 2, " into "3, 4, 2".
         st = new StringBuilder(st.substring(0, st.length() - 2));
      }

      return st.toString();
   }

   @Override
   public void focus() {
      this.levelCountField.focus();
   }

   @Override
   public void setEnabled2(boolean enabled) {
      this.levelCountField.setEnabled2(enabled);
      for (TextFieldPanel field : (Vector<TextFieldPanel>) this.digitFields) {
         field.setEnabled2(enabled);
      }
   }
}

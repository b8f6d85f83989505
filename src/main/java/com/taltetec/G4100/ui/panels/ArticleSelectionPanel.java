/*
 * Lets the user pick one of three targets: an article found through a record search, a screen
 * chosen by name from a combo box, or nothing at all, with an image shown beside them. The three
 * radio buttons share one ButtonGroup, so selecting one clears the others. Each setter selects its
 * matching radio before it loads the value, so a caller restoring saved state calls only one
 * setter. Readers call getSelectedMode first and then getArticle or getScreenName, because nothing
 * here clears either field when the radio changes.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Set;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.ImagePanel;
import com.taltetec.G4100.ui.field.RecordSearchPanel;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

public class ArticleSelectionPanel extends WatermarkedPanel {
   /**
    * The search filters on column 1 of the delivery-note-lines table, while setArticle fills it
    * with a record loaded from the articles table.
    */
   RecordSearchPanel recordSearch = new RecordSearchPanel(new FilterCondition(DeliveryNoteLines.getInstance().getColumn(1)));
   ComboField comboField;
   RadioButtonField articleRadio;
   RadioButtonField screenRadio;
   RadioButtonField emptyRadio;
   ImagePanel imageViewer;

   public ArticleSelectionPanel(Set screens) {
      this.articleRadio = new RadioButtonField(Messages.get("articulo"));
      this.screenRadio = new RadioButtonField(Messages.get("pantalla"));
      this.emptyRadio = new RadioButtonField(Messages.get("vacio"));
      this.imageViewer = new ImagePanel();
      this.imageViewer.getModel().setTitledBorder(new StyledTitledBorder(Messages.get("imagen")));
      this.comboField = new ComboField();
      // Screen names appear in the iteration order of the given set. The set must hold only
      // strings, or toArray throws ArrayStoreException.
      this.comboField.addItems((String[])screens.toArray(new String[0]));
      // Grouping the three inner radio buttons makes them mutually exclusive, which is what lets
      // getSelectedMode test them one after another.
      ButtonGroup bg = new ButtonGroup();
      bg.add(this.articleRadio.getRadioButton());
      bg.add(this.screenRadio.getRadioButton());
      bg.add(this.emptyRadio.getRadioButton());
      this.setPanelLayout(new GridBagLayout());
      this.placeChild(this.articleRadio, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      this.placeChild(this.recordSearch.getView(), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      this.placeChild(this.screenRadio, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      this.placeChild(this.comboField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      // The image viewer sits in column 2 and spans all three rows, to the right of the article,
      // screen and empty rows.
      this.placeChild(this.imageViewer.getModel(), new GridBagConstraints(2, 0, 1, 3, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      this.placeChild(this.emptyRadio, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
   }

   // 1 = article, 2 = screen, -1 = none of both
   public int getSelectedMode() {
      if (this.articleRadio.isSelected2()) {
         return 1;
      } else {
         return this.screenRadio.isSelected2() ? 2 : -1;
      }
   }

   public LongValue getArticle() {
      // Returns the key of whatever record is in the search field, whichever radio is selected.
      return this.recordSearch.buildResult().getKey();
   }

   public String getScreenName() {
      return this.comboField.getSelectedItem2();
   }

   public LabelValue getImage() {
      return this.imageViewer.snapshot();
   }

   public void setArticle(LongValue articleId) {
      this.articleRadio.setSelected2(true);
      // Looks the article up by id through the shared database session and shows the loaded
      // record. The article radio is selected first, so getSelectedMode reports 1 afterwards.
      this.recordSearch.setValue2(DatabaseSession.getInstance().loadRecord(Articles.getInstance(), articleId));
   }

   public void setScreen(String name) {
      this.screenRadio.setSelected2(true);
      this.comboField.setSelectedItem2(name);
   }

   public void setImage(LabelValue image) {
      this.imageViewer.setValue2(image);
   }

   public void selectEmpty() {
      this.emptyRadio.setSelected2(true);
   }

   @Override
   public void focus() {
      // Initial focus goes to the article radio, the first row of the panel.
      this.articleRadio.focus();
   }
}

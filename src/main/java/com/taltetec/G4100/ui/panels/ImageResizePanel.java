/*
 * Builds an import options form with five parts: a source list, a destination section picker, and
 * radio groups for handling new and repeated records, plus image resize, format and scaling
 * options. The constructor sets the defaults: insert new records, modify repeats, resize on, width
 * and height from the cached settings, keep format, fit, no enlarging. The choice for new records
 * is reported as 0 or 1, and the choice for repeats as 0 to 4. restoreSettings accepts the same
 * codes, so stored settings can be saved and put back. loadConfig fixes the destination to a
 * field's owner and turns on calculated fields.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.sync.DataSourcePanel;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.picker.ChoicePickerField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class ImageResizePanel extends WatermarkedPanel {

   /**
    * Supplies both the source file list (getData) and a state string (getState) that
    * restoreSettings writes.
    */
   DataSourcePanel sourceList;
   WatermarkedPanel newItemPanel;
   WatermarkedPanel destinationPanel;
   RadioButtonField insertRadio;
   RadioButtonField ignoreRadio;
   WatermarkedPanel duplicatePanel;
   RadioButtonField insertDuplicateRadio;
   RadioButtonField ignoreDuplicateRadio;
   RadioButtonField modifyRadio;
   RadioButtonField replaceRadio;
   RadioButtonField completeRadio;
   CheckBoxPanel calculatedFieldsCheck;
   ChoicePickerField pathSelector;
   /**
    * The public image option widgets have no getters here; callers read these fields directly.
    */
   public CheckBoxPanel resizeCheck = new CheckBoxPanel(Messages.get("redimensionarImagen"));
   /**
    * The constructor replaces this value with the cached ancho_imagenes setting.
    */
   public IntegerField maxWidth = new IntegerField(1, 1920);
   public IntegerField maxHeight = new IntegerField(1, 1080);
   public RadioButtonField keepFormatRadio = new RadioButtonField(Messages.get("respetarFormato"));
   public RadioButtonField pngRadio = new RadioButtonField("PNG");
   public RadioButtonField jpgRadio = new RadioButtonField("JPG");
   public RadioButtonField gifRadio = new RadioButtonField("GIF");
   public RadioButtonField webpRadio = new RadioButtonField("WEBP");
   public RadioButtonField cropRadio = new RadioButtonField(Messages.get("recortar"));
   public RadioButtonField padRadio = new RadioButtonField(Messages.get("rellenar"));
   public RadioButtonField fitRadio = new RadioButtonField(Messages.get("ajustar"));
   public CheckBoxPanel noEnlargeCheck = new CheckBoxPanel(Messages.get("noAmpliar"));

   public ImageResizePanel() {
      sourceList = new DataSourcePanel();
      pathSelector = new ChoicePickerField(false, false, true, false, true);
      destinationPanel = new WatermarkedPanel();
      destinationPanel.setBorder2(new StyledTitledBorder(Messages.get("destino")));
      destinationPanel.addChild(pathSelector.getContainer());

      calculatedFieldsCheck = new CheckBoxPanel(Messages.get("camposCalculados"));
      // Off by default; loadConfig turns it on.
      calculatedFieldsCheck.setChecked(false);

      newItemPanel = new WatermarkedPanel();
      newItemPanel.setBorder2(new StyledTitledBorder(Messages.get("nuevo")));

      ignoreRadio = new RadioButtonField(Messages.get("ignorar"));
      insertRadio = new RadioButtonField(Messages.get("insertar"));
      // ButtonGroup makes the ignore and insert radios mutually exclusive; insert is the default.
      ButtonGroup group1 = new ButtonGroup();
      group1.add(ignoreRadio.getRadioButton());
      group1.add(insertRadio.getRadioButton());
      insertRadio.setSelected2(true);
      newItemPanel.addChild(ignoreRadio);
      newItemPanel.addChild(insertRadio);
      newItemPanel.addChild(calculatedFieldsCheck);

      duplicatePanel = new WatermarkedPanel();
      duplicatePanel.setBorder2(new StyledTitledBorder(Messages.get("repetido")));
      ignoreDuplicateRadio = new RadioButtonField(Messages.get("ignorar"));
      insertDuplicateRadio = new RadioButtonField(Messages.get("insertar"));
      modifyRadio = new RadioButtonField(Messages.get("modificar"));
      replaceRadio = new RadioButtonField(Messages.get("sustituir"));
      completeRadio = new RadioButtonField(Messages.get("completar"));
      // The five repeat-handling radios are mutually exclusive, and their order matches codes 0 to
      // 4 in getDuplicateMode and restoreSettings; modify (2) is the default.
      ButtonGroup group2 = new ButtonGroup();
      group2.add(ignoreDuplicateRadio.getRadioButton());
      group2.add(insertDuplicateRadio.getRadioButton());
      group2.add(modifyRadio.getRadioButton());
      group2.add(replaceRadio.getRadioButton());
      group2.add(completeRadio.getRadioButton());
      modifyRadio.setSelected2(true);
      duplicatePanel.addChild(ignoreDuplicateRadio);
      duplicatePanel.addChild(insertDuplicateRadio);
      duplicatePanel.addChild(modifyRadio);
      duplicatePanel.addChild(replaceRadio);
      duplicatePanel.addChild(completeRadio);

      // Unboxing cast: the cached object must be an Integer, or this throws ClassCastException, or
      // NullPointerException if it is null.
      int ancho = (Integer)ValueCache.getByName("ancho_imagenes").getObject();
      int alto = (Integer)ValueCache.getByName("alto_imagenes").getObject();
      resizeCheck.setChecked(true);
      maxWidth.setValue2(new IntValue(ancho));
      maxHeight.setValue2(new IntValue(alto));
      // Output format group; keeping the source format is the default.
      ButtonGroup b = new ButtonGroup();
      b.add(keepFormatRadio.getRadioButton());
      b.add(pngRadio.getRadioButton());
      b.add(jpgRadio.getRadioButton());
      b.add(gifRadio.getRadioButton());
      b.add(webpRadio.getRadioButton());
      keepFormatRadio.setSelected2(true);
      // Scaling mode group: crop, pad or fit, with fit as the default.
      ButtonGroup b2 = new ButtonGroup();
      b2.add(cropRadio.getRadioButton());
      b2.add(padRadio.getRadioButton());
      b2.add(fitRadio.getRadioButton());
      fitRadio.setSelected2(true);
      noEnlargeCheck.setChecked(true);

      WatermarkedPanel imagePanel = new WatermarkedPanel();
      imagePanel.setBorder2(new StyledTitledBorder(Messages.get("imagenes")));
      imagePanel.setLayout2(new GridBagLayout());
      // Row 0 of the image box, left to right: resize check, width label and field, height label
      // and field, no-enlarge check, then crop, pad and fit in columns 6 to 8.
      imagePanel.addChild(resizeCheck, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(new HelpLabel(Messages.get("ancho")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(maxWidth.getComponent(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(new HelpLabel(Messages.get("alto")), new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(maxHeight.getComponent(), new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(noEnlargeCheck, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(cropRadio, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(padRadio, new GridBagConstraints(7, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      imagePanel.addChild(fitRadio, new GridBagConstraints(8, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      WatermarkedPanel pl = new WatermarkedPanel();
      pl.setLayout2(new GridBagLayout());
      // The format radios start at column 5 of the nested grid; empty columns 0 to 4 take no space
      // in GridBagLayout, so they sit at its left edge.
      pl.addChild(keepFormatRadio, new GridBagConstraints(5, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      pl.addChild(pngRadio, new GridBagConstraints(6, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      pl.addChild(jpgRadio, new GridBagConstraints(7, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      pl.addChild(gifRadio, new GridBagConstraints(8, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      pl.addChild(webpRadio, new GridBagConstraints(9, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      // The nested format row spans ten columns in row 1 of the image box.
      imagePanel.addChild(pl, new GridBagConstraints(0, 1, 10, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

      // Single-column layout: only the source list has weights of 1, so it takes any resizing,
      // while the boxes below only stretch horizontally.
      setLayout2(new GridBagLayout());
      addChild(sourceList.getPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
      addChild(destinationPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
      addChild(newItemPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
      addChild(duplicatePanel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
      addChild(imagePanel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
      // Size is 950 by 750, scaled by the theme.
      setSize2(new Dimension(ThemeManager.scale(950), ThemeManager.scale(750)));
   }

   public Section getSelection() {
      return pathSelector.getSelected();
   }

   /**
    * A null section is ignored and the current selection stays.
    */
   public void setSelection(Section s) {
      if (s != null) {
         pathSelector.setSelected(s);
      }
   }

   /**
    * Selects the field's owner section and disables the picker buttons so the destination stays
    * fixed; field must not be null.
    */
   public void loadConfig(Field field) {
      pathSelector.setSelected(field.getOwner());
      pathSelector.setButtonsEnabled(false);
      calculatedFieldsCheck.setChecked(true);
   }

   /**
    * Restores a stored state. base goes to the source list. sourceFolder is matched against
    * section captions, and the first match becomes the destination; with no match the selection
    * stays. The two codes select radios as the getters encode them.
    */
   public void restoreSettings(String base, String sourceFolder, int ignoreOrInsert, int ignoreInsertModifyReplaceComplete) {
      sourceList.setState(base);

      DatabaseSession db = DatabaseSession.getInstance();
      Iterator i = db.sessionHelper.getList().iterator();
      while (i.hasNext()) {
         Section section = (Section)i.next();
         // A null sourceFolder never matches, because equals(null) is false.
         if (section.getCaption().equals(sourceFolder)) {
            pathSelector.setSelected(section);
            break;
         }
      }

      // Any value other than 0 selects insert; for example 0 gives ignore, and 1 or 7 give insert.
      switch (ignoreOrInsert) {
         case 0:
            ignoreRadio.setSelected2(true);
            break;
         default:
            insertRadio.setSelected2(true);
      }
      // A code outside 0 to 4 matches no case and leaves the current repeat-handling choice
      // unchanged.
      switch (ignoreInsertModifyReplaceComplete) {
         case 0:
            ignoreDuplicateRadio.setSelected2(true);
            break;
         case 1:
            insertDuplicateRadio.setSelected2(true);
            break;
         case 2:
            modifyRadio.setSelected2(true);
            break;
         case 3:
            replaceRadio.setSelected2(true);
            break;
         case 4:
            completeRadio.setSelected2(true);
            break;
      }

   }

   public int getNewItemMode() {
      if (ignoreRadio.isSelected2()) {
         return 0;
      } else {
         return 1;
      }
   }

   /**
    * Checks the radios in code order and returns 4 whenever none of the first four is selected.
    */
   public int getDuplicateMode() {
      if (ignoreDuplicateRadio.isSelected2()) {
         return 0;
      } else if (insertDuplicateRadio.isSelected2()) {
         return 1;
      } else if (modifyRadio.isSelected2()) {
         return 2;
      } else if (replaceRadio.isSelected2()) {
         return 3;
      }
      return 4;
   }

   public boolean isCalculatedFields() {
      return calculatedFieldsCheck.isChecked();
   }

   /**
    * Raw Vector straight from the source list.
    */
   public Vector getSourceFiles() {
      return sourceList.getData();
   }

   /**
    * Returns the source list's state, the value restoreSettings sets from its base argument rather
    * than from sourceFolder, which picks the destination section.
    */
   public String getSourceFolder() {
      return sourceList.getState();
   }
}

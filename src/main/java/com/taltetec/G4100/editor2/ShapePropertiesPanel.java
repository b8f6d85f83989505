/*
 * Keeps the properties form in step with the editor's selected tile. populate rebuilds the form
 * from document.selected, or shows a background picker when nothing is selected. writeBack copies
 * the form's values the other way and repaints, and refresh is populate followed by a UI update.
 * Because populate overwrites the fields, writeBack has to run before any refresh that follows
 * user edits; the mouse handler and save both call it first.
 */
package com.taltetec.G4100.editor2;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.tiles2.ColoredTile;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ObjectSettingsPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;

public class ShapePropertiesPanel {

    public ShapeEditor editor;
    ObjectSettingsPanel panel;
    
    public ShapePropertiesPanel(ShapeEditor editor) {
        super();
        this.editor = editor;
        
        panel = new ObjectSettingsPanel(this);
        populate();
    }
    
    public void refresh() {
        // populate swaps components, so the view's panel is updated afterwards to show them.
        populate();
        editor.view.getPanel().updateUI();
    }
    
    public void populate() {
        // Clearing first lets each call lay the form out afresh, so the set of components can
        // switch between tile kinds and the background view.
        panel.clear();
        if (editor.document.selected != null) {
            
            // id fills x, kind fills y and rank fills z; writeBack reads them back the same way.
            panel.xField.setValue(new IntValue(editor.document.selected.id));
            panel.yField.setValue(new IntValue(editor.document.selected.kind));
            panel.zField.setValue(new IntValue(editor.document.selected.rank));
            panel.heightField.setValue(new IntValue(editor.document.selected.height));
            panel.widthField.setValue(new IntValue(editor.document.selected.width));

            // Size, image and place groups take columns 0 to 2 of one row; a ColoredTile adds more
            // in columns 3 to 5.
            panel.addComponent(panel.sizePanel,
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                            ThemeManager.smallInsets, 0, 0));            
            panel.addComponent(panel.imagePanel,
                    new GridBagConstraints(1, 0, 1, 1, 0, 0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                            ThemeManager.smallInsets, 0, 0));            
            panel.addComponent(panel.placePanel,
                    new GridBagConstraints(2, 0, 1, 1, 0, 0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                            ThemeManager.smallInsets, 0, 0));            

            
            if (editor.document.selected instanceof ColoredTile) {
                // Only one list is active at a time: the table list for a ColoredTile and the
                // floor list otherwise. writeBack reads index from the same list.
                panel.floorList.setActive(false);
                panel.tableList.setActive(true);

                panel.rotationField.setValue(new IntValue(((ColoredTile)editor.document.selected).variant));
                panel.textField.setContent(((ColoredTile)editor.document.selected).text);
                panel.colorButton.setColor(((ColoredTile)editor.document.selected).tint);
                panel.placeSelector.setValue((Value) new LongValue(((ColoredTile)editor.document.selected).timestamp));
                panel.rotationField.getControl().setActive(true);
                panel.rotationLabel.setActive(true);

                panel.tableList.setSelectedIndex(editor.document.selected.index);
                panel.addComponent(panel.textField,
                        new GridBagConstraints(3, 0, 1, 1, 0, 0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                ThemeManager.smallInsets, 0, 0));            
                panel.addComponent(panel.colorPanel,
                        new GridBagConstraints(4, 0, 1, 1, 0, 0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                ThemeManager.smallInsets, 0, 0));            
                panel.addComponent(panel.placePanel,
                        new GridBagConstraints(5, 0, 1, 1, 0, 0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                ThemeManager.smallInsets, 0, 0));            
            } else {
                panel.floorList.setActive(true);
                panel.tableList.setActive(false);
                // Plain tiles carry no variant, so the rotation field and its label are disabled.
                panel.rotationField.getControl().setActive(false);
                panel.rotationLabel.setActive(false);
                panel.floorList.setSelectedIndex(editor.document.selected.index);
            }

        } else {
            // With no selection the form edits the store's background instead, and the picker
            // starts at document.primary.
            panel.addComponent(new HelpLabel(Messages.get("imagenDeFondo")), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));

            panel.addComponent(panel.backgroundPicker.getControl(), new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            panel.backgroundPicker.select(editor.document.primary);
        }
    }

    public WatermarkedPanel getPanel() {
        return panel;
    }

    public void writeBack() {
        // Copies every field back the way populate filled it; loadImage runs only after index and
        // the other values are set.
        if (editor.document.selected != null) {
            editor.document.selected.id = panel.xField.getValue().get();
            editor.document.selected.kind = panel.yField.getValue().get();
            editor.document.selected.rank = panel.zField.getValue().get();
            editor.document.selected.height = panel.heightField.getValue().get();
            editor.document.selected.width = panel.widthField.getValue().get();
            if (editor.document.selected instanceof ColoredTile) {
                editor.document.selected.index = panel.tableList.getSelectedIndex();
                ((ColoredTile)editor.document.selected).variant = panel.rotationField.getValue().get();
                ((ColoredTile)editor.document.selected).text = panel.textField.getContent();
                ((ColoredTile)editor.document.selected).tint = panel.colorButton.getColor();
                ((ColoredTile)editor.document.selected).timestamp = panel.placeSelector.getLongValue();
            } else {
                editor.document.selected.index = panel.floorList.getSelectedIndex();
            }
            editor.document.selected.loadImage();
        } else {
            // With nothing selected, each press or save stores the picker's choice as the
            // background.
            editor.document.primary = panel.backgroundPicker.getSelected();
        }
        // The grid is redrawn so the new geometry or background shows.
        editor.repaint();
    }
}

/*
 * Builds the editing controls for a shape's properties: size, X/Y/Z position with rotation, free
 * text, front colour, floor and furniture-kind combos, a place selector and a background image
 * picker. Each control group gets its own titled sub-panel stored in a public field. The
 * constructor does not add these sub-panels to this panel; it only gives this panel a
 * GridBagLayout. The integer fields and the text area share one focus adapter, and the colour
 * button and both combos share one action listener. Both call the controller's writeBack, so edits
 * are written back on focus loss or on selection.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.editor2.ShapePropertiesPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.ImagePanel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ObjectSettingsPanel extends WatermarkedPanel {
    public WatermarkedPanel sizePanel;
    public WatermarkedPanel rotationPanel;
    public WatermarkedPanel colorPanel;
    public WatermarkedPanel imagePanel;
    public WatermarkedPanel placePanel;

    public IntegerField widthField, heightField;
    public IntegerField xField, yField, zField, rotationField;
    public CodeSearchPanel placeSelector;

    public TextAreaPanel textField;
    public ColorChooserField colorButton;
    public ComboField floorList, tableList;

    public HelpLabel rotationLabel;

    public ImagePanel backgroundPicker;

    /**
     * The controller whose writeBack applies the edited values; the constructor's listeners
     * capture it.
     */
    ShapePropertiesPanel controller;

    public ObjectSettingsPanel(ShapePropertiesPanel controller) {
        this.controller = controller;
        // One adapter instance is shared by every integer field and the text area, because the
        // action on focus loss is the same for all of them.
        ApplyFocusAdapter focusAdapter = new ApplyFocusAdapter(this, controller);
        // Used by controls that commit on an action rather than on focus loss: the colour button
        // and the floor and furniture combos.
        ActionListener actListener = e -> controller.writeBack();

        sizePanel = new WatermarkedPanel();
        sizePanel.setLayout2(new GridBagLayout());
        widthField = new IntegerField(4);
        heightField = new IntegerField(4);
        widthField.addFocusListener2(focusAdapter);
        heightField.addFocusListener2(focusAdapter);
        // The labels go in grid column 0, anchored EAST, and the inputs in column 1, anchored
        // WEST, so each label sits flush against its input. Each label and input pair shares one
        // row, starting at row 0.
        sizePanel.addChild(
                new HelpLabel(Messages.get("ancho")),
                new GridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        // The input component from getInput() is placed in the grid, while the focus listener is
        // registered through the IntegerField itself.
        sizePanel.addChild(widthField.getInput(),
                new GridBagConstraints(
                        1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        sizePanel.addChild(
                new HelpLabel(Messages.get("alto")),
                new GridBagConstraints(
                        0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        sizePanel.addChild(heightField.getInput(),
                new GridBagConstraints(
                        1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        sizePanel.setBorder2(new StyledTitledBorder(
                Messages.get("tamano")));

        // This grid runs down four rows, 0 to 3: X, Y, Z and then the rotation field.
        rotationPanel = new WatermarkedPanel();
        rotationPanel.setLayout2(new GridBagLayout());
        xField = new IntegerField(4);
        yField = new IntegerField(4);
        zField = new IntegerField(4);
        xField.addFocusListener2(focusAdapter);
        yField.addFocusListener2(focusAdapter);
        zField.addFocusListener2(focusAdapter);
        rotationField = new IntegerField(4);
        rotationField.addFocusListener2(focusAdapter);
        // Unlike the other labels, this one is kept in a public field, so it can be reached after
        // construction.
        rotationLabel = new HelpLabel(Messages.get("rotacion"));
        rotationPanel.addChild(
                new HelpLabel("X"),
                new GridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(xField.getInput(),
                new GridBagConstraints(
                        1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(
                new HelpLabel("Y"),
                new GridBagConstraints(
                        0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(yField.getInput(),
                new GridBagConstraints(
                        1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(
                new HelpLabel("Z"),
                new GridBagConstraints(
                        0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(zField.getInput(),
                new GridBagConstraints(
                        1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(
                rotationLabel,
                new GridBagConstraints(
                        0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.addChild(rotationField.getInput(),
                new GridBagConstraints(
                        1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        rotationPanel.setBorder2(new StyledTitledBorder(
                Messages.get("posicion")));

        // The text area also commits through the shared focus adapter. It is registered with
        // addFocusListener4, unlike the integer fields.
        textField = new TextAreaPanel();
        textField.addFocusListener4(focusAdapter);
        textField.setBorder2(new StyledTitledBorder(Messages.get("textoLibre")));
        // The preferred size is set on the inner text area returned by textArea(), not on the
        // bordered TextAreaPanel.
        textField.textArea().setPreferredSize(new Dimension(300, 120));

        colorPanel = new WatermarkedPanel();
        colorPanel.setLayout2(new GridBagLayout());
        colorButton = new ColorChooserField();
        colorButton.setActionListener(actListener);
        colorPanel.addChild(
                new HelpLabel(Messages.get("frente")),
                new GridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        colorPanel.addChild(colorButton,
                new GridBagConstraints(
                        1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0));
        colorPanel.setBorder2(new StyledTitledBorder(
                Messages.get("colores")));

        // The loop runs for floor 0 to 8 and labels each entry with floor + 1, so the nine entries
        // read "suelo" text followed by 1 to 9. The index of an entry is one less than the number
        // in its label.
        floorList = new ComboField();
        Vector<String> floors = new Vector<>();
        for (int floor = 0; floor < 9; floor++)
            floors.add(Messages.get("suelo") + " " + (floor + 1));
        floorList.addItems(floors);
        floorList.addActionListener2(actListener);
        tableList = new ComboField();
        // Ten fixed entries, in this order. The last one is built by filling the "sin1" pattern
        // with the "imagen" text, not read from a single key.
        tableList.addItems(new String[]{
                Messages.get("mesaCuadrada"),
                Messages.get("mesaRectangular"),
                Messages.get("mesaRedonda"),
                Messages.get("taburete"),
                Messages.get("silla"),
                Messages.get("biombo"),
                Messages.get("maceteroRectangular"),
                Messages.get("maceteroRedondo"),
                Messages.get("columna"),
                Messages.format("sin1", new String[]{Messages.get("imagen")})});
        tableList.addActionListener2(actListener);
        imagePanel = new WatermarkedPanel();
        imagePanel.setBorder2(new StyledTitledBorder(Messages.get("imagen")));
        imagePanel.addChild(floorList);
        imagePanel.addChild(tableList);
        // The search is limited by a FilterCondition on field 10 of ElementosPlanos. No writeBack
        // listener is attached to it here.
        placeSelector = new CodeSearchPanel(
                new FilterCondition(
                        ElementosPlanos.getInstance().getItem(10)
                )
        );
        placePanel = new WatermarkedPanel();
        placePanel.setBorder2(new StyledTitledBorder(Messages.get("lugar")));
        placePanel.addChild(placeSelector.getComponent());
        // The background picker is created with no listener and is not placed in any sub-panel
        // here.
        backgroundPicker = new ImagePanel();
        setLayout2(new GridBagLayout());
    }
}

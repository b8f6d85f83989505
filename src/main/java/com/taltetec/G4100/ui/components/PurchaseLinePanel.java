/*
 * Builds the bordered input strip for one purchase line. It holds a save and cancel bar, the
 * article input, and a row of box, unit, quantity, extra-column, price and discount inputs whose
 * captions come from column titles of the given Section. Below sit a read-only description line
 * and an optional row of info labels, and a notes area is on the right. Constructor flags decide
 * which optional inputs are laid out, stored settings decide decimals and which info labels exist,
 * and escape is bound to the cancel button through PurchaseLineEscapeAction.
 */
package com.taltetec.G4100.ui.components;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import javax.swing.border.LineBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.KeyStroke;

public class PurchaseLinePanel extends WatermarkedPanel {
    public DecimalEntryField quantityField;
    public DecimalEntryField priceField;
    public DecimalEntryField unitsField;
    public DecimalEntryField boxesField;
    public DecimalEntryField discount1Field;
    public DecimalEntryField discount2Field;
    public TextFieldPanel articleField;
    public TextFieldPanel column8Field;
    public TextFieldPanel column9Field;
    public TextFieldPanel column11Field;
    public TextFieldPanel descriptionField;
    public TextAreaPanel notesArea;
    public ToolBarPanel buttonBar;
    public ImageButton saveButton;
    public ImageButton cancelButton;
    /**
     * Each info label stays null when its setting disables it, so code using these fields must
     * check for null first.
     */
    public HelpLabel referenceLabel = null;
    public HelpLabel price1Label = null;
    public HelpLabel price2Label = null;
    public HelpLabel stockLabel = null;
    public HelpLabel warehouseLabel = null;

    /**
     * Captions take Section column titles: 13 for units, 2 quantity, 8, 9 and 11 the extra text
     * fields, 3 price, 4 and 5 the discounts, 10 notes; article, quantity, price, description and
     * notes are laid out whatever the flags say.
     */
    public PurchaseLinePanel(Section columns, boolean showColumn8, boolean showColumn9, boolean showColumn11,
            boolean showDiscount1, boolean showDiscount2, boolean showUnits, boolean showBoxes) {
        setBorder(new LineBorder(ThemeManager.borderColor, 1));
        // Quantity and price decimals come from separate purchase settings read by name through
        // ValueCache, each cast to Integer.
        quantityField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_cantidades_compras")
                .getValue()).intValue());
        priceField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_compras")
                .getValue()).intValue());
        // Discounts are percentages with two decimals.
        discount1Field = new DecimalEntryField(2);
        discount2Field = new DecimalEntryField(2);
        articleField = new TextFieldPanel(30);
        column8Field = new TextFieldPanel(20);
        // The decimals settings hold Integer values, or the casts fail.
        unitsField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_unidades")
                .getValue()).intValue());
        // Boxes take whole numbers only, with zero decimals.
        boxesField = new DecimalEntryField(0);
        column9Field = new TextFieldPanel(20);
        column11Field = new TextFieldPanel(20);
        // The cap reads decimales_cantidades_compras again, so the DecimalValue built from 1000000
        // carries the same decimals count as the quantity field it bounds.
        quantityField.setMaximum(new DecimalValue(1000000L,
                ((Integer) ValueCache.getByName("decimales_cantidades_compras")
                .getValue()).intValue()));
        descriptionField = new TextFieldPanel(50);
        notesArea = new TextAreaPanel();
        // Notes wrap at word boundaries instead of running sideways, which suits the narrow
        // preferred width given to their scroll pane below.
        notesArea.textArea().setLineWrap(true);
        notesArea.textArea().setWrapStyleWord(true);
        buttonBar = new ToolBarPanel(1);
        saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
        saveButton.setTooltip(Messages.get("guardar"));
        cancelButton = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
        cancelButton.setTooltip(Messages.get("cancelar"));
        buttonBar.addChild(saveButton);
        buttonBar.addChild(cancelButton);
        setLayout(new GridBagLayout());
        // As in the entry line panel, the bar fills column 0 over five rows, with captions in row
        // 0 and each input in row 1 directly beneath its caption.
        add(buttonBar, new GridBagConstraints(0, 0, 1, 5, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        add(new HelpLabel(Messages.get("articulo")),
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(articleField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Optional fields take the next free grid column, so later fields shift left when some are hidden
        int column = 2;
        if (showBoxes) {
            add(new HelpLabel(Messages.get("cajasBOX")),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(boxesField.getComponent(), new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // Example: with boxes hidden and units shown, units take column 2 and quantity column 3;
        // with column 8 hidden and column 9 shown, column 9 takes 4, then with column 11 hidden,
        // price takes 5.
        if (showUnits) {
            add(new HelpLabel(columns.getColumn(13).getTitle()),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(unitsField.getComponent(), new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        add(new HelpLabel(columns.getColumn(2).getTitle()),
                new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Quantity is always laid out; only the grid column it lands in depends on the flags
        // before it.
        add(quantityField.getComponent(), new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (showColumn8) {
            add(new HelpLabel(columns.getColumn(8).getTitle()),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(column8Field,
                    new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        if (showColumn9) {
            add(new HelpLabel(columns.getColumn(9).getTitle()),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(column9Field, new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        if (showColumn11) {
            add(new HelpLabel(columns.getColumn(11).getTitle()),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(column11Field, new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        add(new HelpLabel(columns.getColumn(3).getTitle()),
                new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(priceField.getComponent(), new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (showDiscount1) {
            add(new HelpLabel(columns.getColumn(4).getTitle()),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(discount1Field.getComponent(), new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        if (showDiscount2) {
            add(new HelpLabel(columns.getColumn(5).getTitle()),
                    new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            add(discount2Field.getComponent(), new GridBagConstraints(column++, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // The description fills row 2 across 20 columns, enough to sit under every input column,
        // since with all flags on the last input lands in column 10.
        add(descriptionField, new GridBagConstraints(1, 2, 20, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
        // The notes caption goes in column 30, past any input column; GridBagLayout gives empty
        // columns no width, so it lands right after the last input, and weightx 1.0 gives it the
        // spare width.
        add(new HelpLabel(columns.getColumn(10).getTitle()),
                new GridBagConstraints(30, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        ScrollPanel notesScroll = new ScrollPanel(notesArea);
        // A preferred width of 1, keeping the current preferred height, stops the notes pane from
        // asking for width; its width comes from weightx and BOTH fill across rows 1 to 4 instead.
        notesScroll.getScrollPane().setPreferredSize(new Dimension(1, notesScroll.getScrollPane().getPreferredSize().height));
        add(notesScroll, new GridBagConstraints(30, 1, 1, 4, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        descriptionField.setEditable(false);
        // Info labels below the line, each enabled by its own setting
        WatermarkedPanel labelsPanel = new WatermarkedPanel();
        // The reference and price settings hold Long values; a value above zero both creates the
        // label and becomes its sourceId, while zero or less leaves the field null.
        Long referenceSource = (Long) ValueCache.getByName("intro_lineas_compras_referencia").getValue();
        if (referenceSource > 0L) {
            referenceLabel = new HelpLabel();
            referenceLabel.sourceId = referenceSource;
            // Widths are multiples of ThemeManager.borderWidth, 30 for the reference and 10 for
            // prices and stock, all at toolbar height; the warehouse label keeps its natural size.
            referenceLabel.setPreferredSize(new Dimension(ThemeManager.borderWidth * 30, ThemeManager.toolbarHeight));
            labelsPanel.add(referenceLabel);
        }
        Long price1Source = (Long) ValueCache.getByName("intro_lineas_compras_precio_1").getValue();
        if (price1Source > 0L) {
            price1Label = new HelpLabel();
            price1Label.sourceId = price1Source;
            price1Label.setPreferredSize(new Dimension(ThemeManager.borderWidth * 10, ThemeManager.toolbarHeight));
            labelsPanel.add(price1Label);
        }
        Long price2Source = (Long) ValueCache.getByName("intro_lineas_compras_precio_2").getValue();
        if (price2Source > 0L) {
            price2Label = new HelpLabel();
            price2Label.sourceId = price2Source;
            price2Label.setPreferredSize(new Dimension(ThemeManager.borderWidth * 10, ThemeManager.toolbarHeight));
            labelsPanel.add(price2Label);
        }
        // Stock and warehouse labels are switched by Boolean settings and get no sourceId.
        if ((Boolean) ValueCache.getByName("intro_lineas_compras_existencias").getValue()) {
            stockLabel = new HelpLabel();
            stockLabel.setPreferredSize(new Dimension(ThemeManager.borderWidth * 10, ThemeManager.toolbarHeight));
            labelsPanel.add(stockLabel);
        }
        if ((Boolean) ValueCache.getByName("intro_lineas_compras_desglose_almacen").getValue()) {
            warehouseLabel = new HelpLabel();
            labelsPanel.add(warehouseLabel);
        }
        // The labels row is added only when at least one label exists, in row 3 across columns 1
        // to 29, which keeps it clear of the notes in column 30.
        if (referenceLabel != null || price1Label != null || price2Label != null || stockLabel != null || warehouseLabel != null) {
            add(labelsPanel, new GridBagConstraints(1, 3, 29, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        // ESC presses the cancel button
        PurchaseLineEscapeAction escapeAction = new PurchaseLineEscapeAction(this);
        // One string keys both the input map and the action map; the two must match for the
        // keystroke to reach the action.
        String key = "ESCAPE";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
        // Input map condition 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so escape works
        // while focus is in any field inside the panel.
        getComponent().getInputMap(1).put(keyStroke, key);
        getComponent().getActionMap().put(key, escapeAction);
    }

    /**
     * Opens or closes the line's fields for input, with the panel whose state the editor reads. The
     * price and discounts only stop taking typing: a configuration that shows them read-only
     * disables them for good.
     */
    @Override
    public void setEditable(boolean editable) {
        // The panel's own state goes first; the description field is never toggled, so it stays
        // read-only as the constructor left it.
        super.setEditable(editable);
        articleField.setEditable(editable);
        // Boxes, units and the extra-column fields are toggled even when the flags kept them out
        // of the layout.
        boxesField.setEditable(editable);
        unitsField.setEditable(editable);
        quantityField.setEditable(editable);
        column8Field.setEditable(editable);
        column9Field.setEditable(editable);
        column11Field.setEditable(editable);
        // For price and discounts only the inner text field reached through getInput().textField()
        // changes, leaving the rest of each field's state untouched.
        priceField.getInput().textField().setEditable(editable);
        discount1Field.getInput().textField().setEditable(editable);
        discount2Field.getInput().textField().setEditable(editable);
        notesArea.setEditable(editable);
    }
}

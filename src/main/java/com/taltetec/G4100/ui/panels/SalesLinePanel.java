/*
 * Lays out the sales-line entry form. A vertical save, split and cancel bar sits at column 0, and
 * a row of captions over a row of inputs grows rightward as optional inputs are switched on. Below
 * them is a disabled notes field, with a stretching notes area at column 30. Decimal counts, the
 * default quantity and which information labels exist are read from ValueCache settings once, in
 * the constructor. Each optional label stays null unless its setting enables it, and Escape
 * presses the cancel button through EscapeAction.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.theme.ThemeManager;

public class SalesLinePanel extends WatermarkedPanel {
	public DecimalEntryField           quantityField;
	public DecimalEntryField           priceField;
	public TextFieldPanel         articleField;
	public TextFieldPanel         finishField;
	public TextFieldPanel         notesField;
	public TextAreaPanel          notesArea;
	public ImageButton            saveButton;
	public ImageButton            cancelButton;
	public ImageButton            splitButton;
	public HelpLabel              priceLabelOne  = null;  // null si no se indica precio 1
	public HelpLabel              priceLabelTwo  = null;  // null si no se indica precio 2
	public HelpLabel              stockLabel     = null;  // null si no se pregunta por existencias
	public HelpLabel              warehouseLabel = null;  // null si no se pregunta por desglose por almacen
	public HelpLabel              customerPriceLabel = null;  // null si no se pregunta por precio de cliente
	public HelpLabel              profitabilityLabel = null;  // null si no se pregunta por rentabilidad
	public HelpLabel              referenceLabel = null;  // null si no se indican referencias
	public HelpLabel              articleNotesLabel = null;  // null si no se pregunta por observaciones art.
	public HelpLabel              displayLabel = null;  // null si no se indica mostrar
	/**
	 * These inputs, like finishField, are always created and so never null, but each is laid out
	 * only when its constructor flag is true; code reading them must not assume they are visible.
	 */
	public DecimalEntryField           unitsField;
	public DecimalEntryField           boxesField;
	public FormulaNumberField     extraFieldOne;
	public FormulaNumberField     extraFieldTwo;
	public TextFieldPanel         lotField;
	public TextFieldPanel         serialField;
	/**
	 * Placed as the caption above the price input; its text is the description of field 3 of the
	 * line table.
	 */
	public HelpLabel              articleLabel;
	public ToolBarPanel           buttonBar;
	
	/**
	 * Each boolean flag adds one caption and input pair. The DocumentLines table supplies captions
	 * through getField(n).getDescription(), so it needs fields 2, 3 and 10 always, and 4, 5, 8, 9,
	 * 11 or 13 when the matching flag is set.
	 */
	public SalesLinePanel(DocumentLines lines, boolean finishNeeded, boolean lotNeeded, boolean serialNeeded, 
			boolean extraNeededOne, boolean extraNeededTwo, boolean unitsNeeded, boolean boxesNeeded) {
		setBorder2(new RoundedBorder(ThemeManager.borderColor, 1));
		articleLabel = new HelpLabel(lines.getField(3).getDescription());
		// The casts assume the precision settings hold IntValue entries; any other type fails here
		// with ClassCastException before the panel is built.
		quantityField = new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_cantidades_ventas")).getInteger().intValue());
		priceField = new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_ventas")).getInteger().intValue());
		extraFieldOne = new FormulaNumberField();
		extraFieldTwo = new FormulaNumberField();
		articleField = new TextFieldPanel(30);
		finishField = new TextFieldPanel(20);
		// Units precision is read through getValue and cast to Integer, so this setting must hold
		// a plain Integer, unlike the quantity and price settings.
		unitsField = new DecimalEntryField((Integer)ValueCache.getByName("decimales_unidades").getValue());
		boxesField = new DecimalEntryField(0);
		lotField = new TextFieldPanel(20);
		serialField = new TextFieldPanel(20);
		// The starting quantity is a fixed raw amount at the quantity precision, read from the
		// same setting a second time so both scales match.
		quantityField.setValue2(new DecimalValue(1000000L, ((IntValue)ValueCache.getByName("decimales_cantidades_ventas")).getInteger().intValue()));
		notesField = new TextFieldPanel(50);
		notesArea = new TextAreaPanel();
		// Notes wrap at word boundaries instead of scrolling sideways; the area is given almost no
		// preferred width below.
		notesArea.textArea().setLineWrap(true);
		notesArea.textArea().setWrapStyleWord(true);
		buttonBar = new ToolBarPanel(SwingConstants.VERTICAL);
		saveButton = new ImageButton("guardar.png", ThemeManager.mediumSpacing);
		saveButton.setTooltip(Messages.get("guardar"));
		cancelButton = new ImageButton("cancelar.png", ThemeManager.mediumSpacing);
		cancelButton.setTooltip(Messages.get("cancelar"));
		splitButton = new ImageButton("separar.png", ThemeManager.mediumSpacing);
		splitButton.setTooltip(Messages.get("desglosarVentas"));
		buttonBar.addChild(saveButton);
		buttonBar.addChild(splitButton);
		buttonBar.addChild(cancelButton);
		setLayout2(new GridBagLayout());
		// The bar covers rows 0 to 4 at column 0 and, with weighty 1, takes the panel's spare
		// height.
		addChild(buttonBar, new GridBagConstraints(0, 0, 1, 5, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		addChild(new HelpLabel(Messages.get("articulo")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(articleField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Each pair puts its caption in row 0 and its input in row 1 at the current column, and
		// column++ on the input then moves the next pair right. With only boxesNeeded and
		// lotNeeded set, boxes land at 2, quantity 3, lot 4 and price 5.
		int column = 2;
		if (boxesNeeded) {
			addChild(new HelpLabel(Messages.get("cajasBOX")), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(boxesField.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (unitsNeeded) {
			addChild(new HelpLabel(lines.getField(13).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(unitsField.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		// Quantity and price are laid out whatever the flags are.
		addChild(new HelpLabel(lines.getField(2).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(quantityField.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		if (finishNeeded) {
			addChild(new HelpLabel(lines.getField(8).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(finishField, new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (lotNeeded) {
			addChild(new HelpLabel(lines.getField(9).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(lotField, new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (serialNeeded) {
			addChild(new HelpLabel(lines.getField(11).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(serialField, new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		addChild(articleLabel, new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(priceField.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		if (extraNeededOne) {
			addChild(new HelpLabel(lines.getField(4).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(extraFieldOne.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (extraNeededTwo) {
			addChild(new HelpLabel(lines.getField(5).getDescription()), new GridBagConstraints(column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			addChild(extraFieldTwo.getInput(), new GridBagConstraints(column++, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		// Row 2 holds the notes field across 20 columns from column 1, filling horizontally;
		// setEnabled2(false) below disables it.
		addChild(notesField, new GridBagConstraints(1, 2, 20, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		// Column 30 lies past the highest column the counter can reach (nine pairs from column 2
		// end at 10), and weightx 1 gives this column all spare width.
		addChild(new HelpLabel(lines.getField(10).getDescription()), new GridBagConstraints(30, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		ScrollPanel notesScroll = new ScrollPanel(notesArea);
		// A preferred width of 1 keeps the notes area from widening the panel; it still stretches
		// through fill BOTH and weightx 1, keeping its default preferred height.
		notesScroll.scrollPane().setPreferredSize(new Dimension(1, notesScroll.scrollPane().getPreferredSize().height));
		// Spans rows 1 to 5, beside the inputs, the notes field and all three optional strips.
		addChild(notesScroll, new GridBagConstraints(30, 1, 1, 5, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		notesField.setEnabled2(false);
		WatermarkedPanel references = new WatermarkedPanel();
		WatermarkedPanel notes = new WatermarkedPanel();
		WatermarkedPanel show = new WatermarkedPanel();
		// A positive reference setting creates the label and keeps the setting in its tag;
		// unboxing for the comparison throws NullPointerException if the setting value is null.
		Long reference = (Long)ValueCache.getByName("intro_lineas_ventas_referencia").getValue();
		if (reference > 0) {
			referenceLabel = new HelpLabel();
			referenceLabel.tag = reference;
			// Sizes are multiples of the theme border width: 30 for references, 10 for prices and
			// stock. The warehouse and customer price labels keep their default size.
			referenceLabel.setSize2(new Dimension(ThemeManager.borderWidth * 30, ThemeManager.toolbarHeight));
			references.addChild(referenceLabel);
		}
		Long price = (Long)ValueCache.getByName("intro_lineas_ventas_precio_1").getValue();
		if (price > 0) {
			priceLabelOne = new HelpLabel();
			priceLabelOne.tag = price;
			priceLabelOne.setSize2(new Dimension(ThemeManager.borderWidth * 10, ThemeManager.toolbarHeight));
			references.addChild(priceLabelOne);
		}
		// price is reused for the second setting, and each positive value is stored in the tag of
		// its own label.
		price = (Long)ValueCache.getByName("intro_lineas_ventas_precio_2").getValue();
		if (price > 0) {
			priceLabelTwo = new HelpLabel();
			priceLabelTwo.tag = price;
			priceLabelTwo.setSize2(new Dimension(ThemeManager.borderWidth * 10, ThemeManager.toolbarHeight));
			references.addChild(priceLabelTwo);
		}
		// Stock, warehouse and customer price labels are switched by Boolean settings rather than
		// numbers.
		if ((Boolean)ValueCache.getByName("intro_lineas_ventas_existencias").getValue()) {
			stockLabel = new HelpLabel();
			stockLabel.setSize2(new Dimension(ThemeManager.borderWidth * 10, ThemeManager.toolbarHeight));
			references.addChild(stockLabel);
		}
		if ((Boolean)ValueCache.getByName("intro_lineas_ventas_desglose_almacen").getValue()) {
			warehouseLabel = new HelpLabel();
			references.addChild(warehouseLabel);
		}
		if ((Boolean)ValueCache.getByName("intro_lineas_ventas_precio_cliente").getValue()) {
			customerPriceLabel = new HelpLabel();
			references.addChild(customerPriceLabel);
		}
		// Profitability reads its setting twice: once to test that it is positive, and once to
		// wrap it with null in a CalculationResult tag. Its text starts with the translated
		// caption and a colon.
		if ((Long)ValueCache.getByName("intro_lineas_ventas_rentabilidad").getValue() > 0) {
			profitabilityLabel = new HelpLabel();
			profitabilityLabel.tag = new CalculationResult(ValueCache.getByName("intro_lineas_ventas_rentabilidad").getValue(), null);
			profitabilityLabel.setText3(Messages.get("rentabilidad") + ": ");
			references.addChild(profitabilityLabel);
		}
		if ((Boolean)ValueCache.getByName("intro_lineas_ventas_observaciones_art").getValue()) {
			articleNotesLabel = new HelpLabel();
			notes.addChild(articleNotesLabel);
		}
		if (!((String)ValueCache.getByName("intro_lineas_ventas_mostrar").getValue()).isEmpty()) {
			displayLabel = new HelpLabel();
			show.addChild(displayLabel);
		}
		// Only the seven reference-strip labels are checked here. The strips sit in rows 3, 4 and
		// 5, spanning columns 1 to 29 so they stop before the notes area at column 30; a row left
		// empty has no height in GridBagLayout.
		if (referenceLabel != null || priceLabelOne != null || priceLabelTwo != null || stockLabel != null || warehouseLabel != null || customerPriceLabel != null || profitabilityLabel != null) {
			addChild(references, new GridBagConstraints(1, 3, 29, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		if (articleNotesLabel != null) {
			addChild(notes, new GridBagConstraints(1, 4, 29, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		if (displayLabel != null) {
			addChild(show, new GridBagConstraints(1, 5, 29, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		// ESCAPE pulsa el botón de cancelar
		EscapeAction action = new EscapeAction(this);
		KeyStroke escapeKey = KeyStroke.getKeyStroke("ESCAPE");
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while focus is on any field inside the panel;
		// the input-map name must equal the action-map key for the stroke to reach the action.
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKey, "ESCAPE");
		getPanel().getActionMap().put("ESCAPE", action);
	}
}

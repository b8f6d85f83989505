/*
 * Builds the property editor for one layout element as a set of titled groups (size, margins,
 * position, alignment, colours, font, fields, computed parameters, border, lines, table link,
 * barcode, options), each a WatermarkedPanel laid out with GridBagLayout. Every input reports back
 * to the FontPanelController passed in: numeric fields and the free text area through one shared
 * SelectionFocusAdapter, and buttons, combos and check boxes through a listener that calls
 * storeValues(false). The save button calls storeValues(true) and the new-image button calls
 * applyFontMap(). The parameter type combo also switches which parameter editors are visible. Once
 * every widget exists, nameForController copies each reference into a second set of public fields,
 * so both names reach the same widget only after the constructor has finished.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.layout.editor.FontPanelController;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.IncidentCreationTable;
import com.taltetec.G4100.tables.NumericFormatItems;
import com.taltetec.G4100.tables.TermsTexts;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Each group built below is also a WatermarkedPanel and is kept in a public field, so callers can
 * show, hide or read any group directly instead of going through this panel.
 */
public class ElementEditorPanel extends WatermarkedPanel
{
	/**
	 * The titled groups, each filled in the constructor in the order declared here.
	 * nameForController later gives each one a second name by copying the reference, so
	 * reassigning one of these fields after construction leaves its alias on the old panel.
	 */
	public WatermarkedPanel					sizePanel;
	public WatermarkedPanel					marginPanel;
	public WatermarkedPanel					positionPanel;
	public WatermarkedPanel					alignPanel;
	public WatermarkedPanel					colorsPanel;
	public WatermarkedPanel					fontPanel;
	public WatermarkedPanel					fieldPanel;
	public WatermarkedPanel					borderPanel;
	public WatermarkedPanel					linesPanel;
	public WatermarkedPanel					tablePanel;
	public WatermarkedPanel					paramsPanel;
	public WatermarkedPanel					barcodePanel;
	public WatermarkedPanel					optionsPanel;
	public WatermarkedPanel					backgroundPanel;
	public WatermarkedPanel					textPanel;

	/**
	 * Numeric inputs. The constructor adds each one's getInput() component to a group rather than
	 * the IntegerField itself. It wires them to the shared focus adapter, never to the action
	 * listener.
	 */
	public IntegerField				widthSpinner;
	public IntegerField				heightSpinner;
	public IntegerField				leftMarginSpinner;
	public IntegerField				rightMarginSpinner;
	public IntegerField				topMarginSpinner;
	public IntegerField				bottomMarginSpinner;
	public IntegerField				xPositionSpinner;
	public IntegerField				yPositionSpinner;
	public IntegerField				zPositionSpinner;
	public IntegerField				fontSizeSpinner;
	public IntegerField				borderWidthSpinner;
	public IntegerField				borderRadiusSpinner;
	public IntegerField				lineXSpinner;
	public IntegerField				lineYSpinner;
	public IntegerField				lineThicknessSpinner;

	/**
	 * Free text editor of the text group; like the numeric fields it is wired to the focus adapter
	 * rather than the action listener.
	 */
	public TextAreaPanel					freeTextArea;

	/**
	 * Nine alignment toggles joined in one ButtonGroup, so at most one is selected at a time; how
	 * an index maps to a grid cell is traced where they are placed.
	 */
	public ToggleButtonPanel				alignButtons[];

	/**
	 * Front and back sit in the colours group and fire the store listener; odd and even sit in the
	 * background group and get no listener in this constructor.
	 */
	public ColorChooserField			frontColorButton;
	public ColorChooserField			backColorButton;
	public ColorChooserField			oddColorButton;
	public ColorChooserField			evenColorButton;

	/**
	 * fontChooser is filled from controller.fontFamilies, parameterList and barcodeTypeList from
	 * fixed arrays whose indexes matter, and childLinkList is left empty here.
	 */
	public ComboField					fontChooser;
	public ComboField					childLinkList;
	public ComboField					parameterList;
	public ComboField					barcodeTypeList;

	/**
	 * Parent and child table choosers of the table group, both built with the same true flag and
	 * added through getContainer() rather than a panel getter.
	 */
	public ChoicePickerField			parentTableField;
	public ChoicePickerField			childTableField;

	/**
	 * Option check boxes. Each one is wired to the store listener except the three 'asignar' boxes
	 * (alignLeftCheckBox, frontColorCaption, fontCheckBox), which get no handler here.
	 */
	public CheckBoxPanel				boldCheckBox;
	public CheckBoxPanel				italicCheckBox;
	public CheckBoxPanel				omitZerosCheckBox;
	public CheckBoxPanel				allowExpansionCheckBox;
	public CheckBoxPanel				lineBreakCheckBox;
	public CheckBoxPanel				fitToPageEndCheckBox;
	public CheckBoxPanel				pageHeaderCheckBox;
	public CheckBoxPanel				pageFooterCheckBox;
	public CheckBoxPanel				noPrintIfEmptyCheckBox;
	public CheckBoxPanel				alignLeftCheckBox;
	public CheckBoxPanel				fontCheckBox;
	public CheckBoxPanel				frontColorCaption;
	public CheckBoxPanel				convertToLiteralCheckBox;
	public CheckBoxPanel				noRepeatCheckBox;
	public CheckBoxPanel				wrapAroundCheckBox;
	public CheckBoxPanel				horizontalCheckBox;
	public CheckBoxPanel				removeCodeCheckBox;

	 /**
	  * Lookup over NumericFormatItems, placed in the options group next to its label and spanning
	  * two columns.
	  */
	 public CodeSearchPanel                   numberFormatCombo;

	/**
	 * The table group's button, the only input that calls storeValues with true.
	 */
	public ImageButton					saveButton;

	/**
	 * Field pickers built over either the document type's rows or its groups. The field and
	 * operand pickers each take their own row. The barcode pickers come in rows/groups pairs that
	 * share one grid cell, so each pair overlaps unless one of the two is hidden.
	 */
	public PickerField					textColorWidget;
	public PickerField					textColorWidget2;
	public PickerField					fieldColorWidget;
	public PickerField					fieldColorWidget2;
	public PickerField					lineCountWidget;
	public PickerField					formulaWidget;
	public PickerField					barcodeValueWidget;
	public PickerField					lotWidget;
	public PickerField					expiryWidget;
	public PickerField					barcodeTextWidget;
	public PickerField					lotTextWidget;
	public PickerField					expiryTextWidget;
	public PickerField					imageWidget;
	public PickerField					colorWidgetA;
	public PickerField					colorWidgetB;
	public PickerField					colorWidgetC;
	public PickerField					colorWidgetD;
	/**
	 * Manufacture, quantity and serial follow the lot and expiry pattern: a rows-based picker plus
	 * a groups-based Text twin that shares its cell.
	 */
	public PickerField manufactureWidget;
	public PickerField manufactureTextWidget;
	public PickerField quantityWidget;
	public PickerField quantityTextWidget;
	public PickerField serialWidget;
	public PickerField serialTextWidget;
	/**
	 * Free text parameter input; the type handler shows it only for parameter types 3 and 5.
	 */
	public TextFieldPanel		spinnerParameterTable;

	/**
	 * Stored controller reference. The lambdas built in the constructor capture the parameter
	 * itself, so they do not read this field.
	 */
	FontPanelController fontPanelController;

	/**
	 * Operand picker group and conditions group of the parameter editor. Both occupy cell (0,3) of
	 * paramsPanel, and the type handler never leaves more than one of them visible.
	 */
	public WatermarkedPanel oddEvenPanel;
	public WatermarkedPanel textPanelAlt;

	/**
	 * Code lookups: conditions over TermsTexts, and the other two over the incident creation and
	 * virtual store tables for the QR barcode rows.
	 */
	public CodeSearchPanel conditionsWidget;

	public CodeSearchPanel createIncidentWidget;
	public CodeSearchPanel virtualStoreWidget;

	/**
	 * Button beside the free text area; pressing it calls controller.applyFontMap() instead of
	 * storing values.
	 */
	public ImageButton newImageButton;

	/**
	 * Builds every group in one pass. It reads controller.fontFamilies and calls
	 * controller.owner.getDocumentType() many times, so the controller must be fully set up first;
	 * a null owner or document type throws a NullPointerException part way through. The call to
	 * nameForController must stay last.
	 */
	public ElementEditorPanel(final FontPanelController controller)
	{
		fontPanelController = controller;
		// One focus adapter shared by every IntegerField and the free text area, built with both
		// this editor and the controller so it can reach either.
		final SelectionFocusAdapter f = new SelectionFocusAdapter(this, controller);
		// Shared action listener: whichever button, combo or check box fires it, the controller is
		// asked to store with false; the source of the event is ignored.
		final ActionListener listener = action -> controller.storeValues(false);

		// Size group. Labels go in column 0 anchored EAST and inputs in column 1 anchored WEST,
		// with zero weights so the group keeps its preferred size; every labelled group below
		// repeats this pattern.
		sizePanel = new WatermarkedPanel();
		sizePanel.setLayout(new GridBagLayout());
		widthSpinner = new IntegerField(4);
		heightSpinner = new IntegerField(4);

		widthSpinner.addFocusHandler(f);
		heightSpinner.addFocusHandler(f);

		sizePanel.add(new HelpLabel(Messages.get("ancho")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		sizePanel.add(widthSpinner.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		sizePanel.add(new HelpLabel(Messages.get("alto")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		sizePanel.add(heightSpinner.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// The titled border is added as a child component without constraints, as every group here
		// does.
		final StyledTitledBorder b4 = new StyledTitledBorder(Messages.get("tamano"));
		sizePanel.add(b4);

		// Margin group: left, right, top and bottom fields stacked in rows 0 to 3 in that order,
		// each with the focus adapter.
		marginPanel = new WatermarkedPanel();
		marginPanel.setLayout(new GridBagLayout());
		leftMarginSpinner = new IntegerField(3);
		rightMarginSpinner = new IntegerField(3);
		topMarginSpinner = new IntegerField(3);
		bottomMarginSpinner = new IntegerField(3);

		leftMarginSpinner.addFocusHandler(f);
		rightMarginSpinner.addFocusHandler(f);
		topMarginSpinner.addFocusHandler(f);
		bottomMarginSpinner.addFocusHandler(f);

		marginPanel.add(new HelpLabel(Messages.get("izquierdo")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(leftMarginSpinner.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(new HelpLabel(Messages.get("derecho")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(rightMarginSpinner.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(new HelpLabel(Messages.get("superior")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(topMarginSpinner.getInput(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(new HelpLabel(Messages.get("inferior")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		marginPanel.add(bottomMarginSpinner.getInput(), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		final StyledTitledBorder b5 = new StyledTitledBorder(Messages.get("margen"));

		marginPanel.add(b5);

		// Position group: X, Y and Z rows. The Z field is built and wired exactly like X and Y.
		positionPanel = new WatermarkedPanel();
		positionPanel.setLayout(new GridBagLayout());
		xPositionSpinner = new IntegerField(4);
		yPositionSpinner = new IntegerField(4);
		zPositionSpinner = new IntegerField(4);

		xPositionSpinner.addFocusHandler(f);
		yPositionSpinner.addFocusHandler(f);
		zPositionSpinner.addFocusHandler(f);

		positionPanel.add(new HelpLabel("X"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		positionPanel.add(xPositionSpinner.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		positionPanel.add(new HelpLabel("Y"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		positionPanel.add(yPositionSpinner.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		positionPanel.add(new HelpLabel("Z"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		positionPanel.add(zPositionSpinner.getInput(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		final StyledTitledBorder b6 = new StyledTitledBorder(Messages.get("posicion"));

		positionPanel.add(b6);

		// ImageButton takes an icon file name and a spacing constant from ThemeManager; the table
		// save button uses the large spacing instead of the medium one.
		newImageButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
		newImageButton.addActionHandler(e -> controller.applyFontMap());

		// The text area and its button share row 0. The area, in column 0 with weight 1 and fill
		// BOTH, takes all spare room; the button in column 1 has weight 0 and stays at NORTHWEST.
		freeTextArea = new TextAreaPanel();
		freeTextArea.addFocusHandler(f);

		textPanel = new WatermarkedPanel();
		textPanel.setLayout(new GridBagLayout());
		textPanel.add(freeTextArea, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		textPanel.add(newImageButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		textPanel.add(new StyledTitledBorder(Messages.get("textoLibre")));
		// Sets the inner panel's preferred size to 300 by 120, so the size the text group asks its
		// parent for is fixed here rather than computed from its children.
		textPanel.getPanel().setPreferredSize(new Dimension(300, 120));

		alignPanel = new WatermarkedPanel();
		alignPanel.setLayout(new GridBagLayout());
		// Nine toggle buttons using the same icon at size 16, so they differ only by where each is
		// placed.
		alignButtons = new ToggleButtonPanel[9];
		final ButtonGroup alignGroup = new ButtonGroup();

		// Each button fires the store listener and joins alignGroup through its inner toggle
		// button; that group is what keeps the nine exclusive.
		for (int i = 0; i < 9; ++i)
		{
			alignButtons[i] = new ToggleButtonPanel("comodin.png", 16);
			alignButtons[i].addActionHandler(listener);

			alignGroup.add(alignButtons[i].toggleButton());
		}

		// 'asignar' box on row 0, spanning the three button columns; it has no listener.
		alignLeftCheckBox = new CheckBoxPanel(Messages.get("asignar"));

		alignPanel.add(alignLeftCheckBox, new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Index to cell: index % 3 picks the column (0 centre, 1 left, 2 right) and index / 3
		// picks the row (0 middle, 1 top, 2 bottom), with grid rows shifted down one because row 0
		// holds the check box. Example: index 5 gives 5 % 3 = 2 and 5 / 3 = 1, the top right cell
		// (2,1); index 0 is the centre (1,2). Reordering these lines changes what each index
		// means.
		alignPanel.add(alignButtons[0], new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[1], new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[2], new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[3], new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[4], new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[5], new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[6], new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[7], new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		alignPanel.add(alignButtons[8], new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		final StyledTitledBorder b7 = new StyledTitledBorder(Messages.get("alineacion"));
		alignPanel.add(b7);

		// Colours group: row 0 holds the 'asignar' box across both columns, then the front and
		// back rows, both choosers wired to the store listener.
		colorsPanel = new WatermarkedPanel();
		colorsPanel.setLayout(new GridBagLayout());

		frontColorButton = new ColorChooserField();
		backColorButton = new ColorChooserField();
		frontColorButton.setActionListener(listener);
		backColorButton.setActionListener(listener);
		frontColorCaption = new CheckBoxPanel(Messages.get("asignar"));

		colorsPanel.add(frontColorCaption, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		colorsPanel.add(new HelpLabel(Messages.get("frente")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		colorsPanel.add(frontColorButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		colorsPanel.add(new HelpLabel(Messages.get("fondo")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		colorsPanel.add(backColorButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		final StyledTitledBorder b8 = new StyledTitledBorder(Messages.get("colores"));
		colorsPanel.add(b8);

		// Font group: the family combo and size field each span two columns, and bold and italic
		// share row 3.
		fontPanel = new WatermarkedPanel();
		fontPanel.setLayout(new GridBagLayout());
		fontChooser = new ComboField();
		// Reads the controller's font family list at construction, so it must be filled before
		// this panel is created.
		fontChooser.addItems(controller.fontFamilies);
		fontSizeSpinner = new IntegerField(3);
		boldCheckBox = new CheckBoxPanel(Messages.get("negrita"));
		italicCheckBox = new CheckBoxPanel(Messages.get("cursiva"));
		// The label is formatted with '##' as its single argument. The box is created with the
		// font widgets but placed in the options group.
		wrapAroundCheckBox = new CheckBoxPanel(Messages.format("rodearCon1", new String[]
		{
			"##"
		}));

		fontChooser.addActionHandler(listener);
		fontSizeSpinner.addFocusHandler(f);
		boldCheckBox.addActionHandler(listener);
		italicCheckBox.addActionHandler(listener);
		wrapAroundCheckBox.addActionHandler(listener);

		// 'asignar' box of the font group on row 0 across three columns, with no listener.
		fontCheckBox = new CheckBoxPanel(Messages.get("asignar"));
		fontPanel.add(fontCheckBox, new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fontPanel.add(new HelpLabel(Messages.get("fuente")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fontPanel.add(fontChooser, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fontPanel.add(new HelpLabel(Messages.get("tamano")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fontPanel.add(fontSizeSpinner.getInput(), new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fontPanel.add(boldCheckBox, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fontPanel.add(italicCheckBox, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		final StyledTitledBorder b9 = new StyledTitledBorder(Messages.get("fuente"));
		fontPanel.add(b9);

		// Parameter panels.

		textColorWidget = new PickerField(controller.owner.getDocumentType().rows, true, true, false);
		// Pickers over the document type's rows. textColorWidget and textColorWidget2 differ only
		// in the last flag, and colorWidgetA and colorWidgetB are built identically, with the
		// first flag false.
		textColorWidget2 = new PickerField(controller.owner.getDocumentType().rows, true, true, true);
		colorWidgetA = new PickerField(controller.owner.getDocumentType().rows, false, true, false);
		colorWidgetB = new PickerField(controller.owner.getDocumentType().rows, false, true, false);
		// The background image picker gets a titled border on its own panel rather than sitting
		// inside a titled group.
		imageWidget = new PickerField(controller.owner.getDocumentType().rows, true, true, true);
		imageWidget.getPanel().add(new StyledTitledBorder(Messages.get("imagenDeFondo")));

		// Same pattern over the document type's groups. Among the operand pickers, D alone sets
		// the last flag, while its rows-based counterpart B does not.
		fieldColorWidget = new PickerField(controller.owner.getDocumentType().groups, true, true, false);
		fieldColorWidget2 = new PickerField(controller.owner.getDocumentType().groups, true, true, true);
		colorWidgetC = new PickerField(controller.owner.getDocumentType().groups, false, true, false);
		colorWidgetD = new PickerField(controller.owner.getDocumentType().groups, false, true, true);

		// The line multiplier picker is created over an empty Vector, given its border, then
		// pointed at the document type's groups through setSource.
		lineCountWidget = new PickerField(new Vector(), true);
		lineCountWidget.getPanel().add(new StyledTitledBorder(Messages.get("multiplicadorDeLineas")));
		lineCountWidget.setSource(controller.owner.getDocumentType().groups, true, true);

		oddColorButton = new ColorChooserField();
		evenColorButton = new ColorChooserField();
		// Background group: the odd row colour and the even row colour are on rows 0 and 1. The
		// border is added before setLayout, and the order does not matter because it is added
		// without constraints.
		backgroundPanel = new WatermarkedPanel();
		backgroundPanel.add(new StyledTitledBorder(Messages.get("colorDeFondo")));
		backgroundPanel.setLayout(new GridBagLayout());
		backgroundPanel.add(new HelpLabel(Messages.get("impares")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		backgroundPanel.add(oddColorButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		backgroundPanel.add(new HelpLabel(Messages.get("pares")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		backgroundPanel.add(evenColorButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Field group: the four field pickers stacked in rows 0 to 3, the two rows-based pickers
		// first and the two groups-based ones after.
		fieldPanel = new WatermarkedPanel();
		fieldPanel.setLayout(new GridBagLayout());
		fieldPanel.add(new StyledTitledBorder(Messages.get("campo")));
		fieldPanel.add(textColorWidget.getPanel(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fieldPanel.add(textColorWidget2.getPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fieldPanel.add(fieldColorWidget.getPanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		fieldPanel.add(fieldColorWidget2.getPanel(), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Parameter type list. The trailing numbers are each entry's index, which the handler
		// below switches on, so inserting or reordering entries shifts every case.
		parameterList = new ComboField();

		parameterList.addItems(new String[]
		{
			Messages.get("datoDeEmpresaActiva"), // 0
			Messages.get("paginaActual"), // 1
			Messages.get("totalPaginas"), // 2
			Messages.get("datoIntroducido"), // 3
			Messages.format("leyendaDeCopia1", new String[]
			{
				""
			}), // 4
			Messages.get("firma"), // 5
			Messages.format("texto1", new String[]
			{
				Messages.get("condiciones")
			}), // 6
			Messages.get("ahora"), // 7
			Messages.get("certificado"), // 8
			Messages.get("acumulado"), // 9
			Messages.get("multiplicador"), // 10
			Messages.get("multiplicador") + " " + Messages.get("acumulado"), // 11
			"%", // 12
			Messages.get("incrementarPorcentaje"), // 13
			Messages.get("decrementoSobreOrigen"), // 14
			Messages.get("dia"), // 15
			Messages.get("mes"), // 16
			Messages.get("mesEnLetra"), // 17
			Messages.get("anio"), // 18
			Messages.get("diferencia"), // 19
			Messages.get("suma"), // 20
			Messages.get("decrementoSobreResultado"), // 21
			"% " + Messages.get("inverso"), // 22
			Messages.get("multiplicacion"), // 23
			Messages.get("division"), // 24
			Messages.get("observacionesTablasInternas") // 25
		});

		// Shows only the editors that apply to the selected parameter type.
		parameterList.addActionHandler(e -> {
            // Sets the visibility of four editors from the selected index. The handler only
            // changes visibility; it never calls the controller. The fields it touches are
            // assigned further down this constructor, so no selection may fire before they exist.
            switch (parameterList.getSelectedOption()) {
                // Type 0 is the only case that shows the formula picker, which is built over
                // CompanyEntity.
                case 0:
                    spinnerParameterTable.setVisible(false);
                    formulaWidget.getPanel().setVisible(true);
                    oddEvenPanel.setVisible(false);
                    textPanelAlt.setVisible(false);
                    break;

                // Types with no extra input: all four editors are hidden, so only the type combo
                // remains in the group.
                case 1:
                case 2:
                case 4:
                case 7:
                case 8:
                case 10:
                case 11:
                    spinnerParameterTable.setVisible(false);
                    formulaWidget.getPanel().setVisible(false);
                    oddEvenPanel.setVisible(false);
                    textPanelAlt.setVisible(false);
                    break;

                // Types 3 and 5 show the free text field alone.
                case 3:
                case 5:
                    spinnerParameterTable.setVisible(true);
                    formulaWidget.getPanel().setVisible(false);
                    oddEvenPanel.setVisible(false);
                    textPanelAlt.setVisible(false);
                    break;

                // Type 6 shows the conditions lookup, whose label is built the same way as entry
                // 6.
                case 6:
                    spinnerParameterTable.setVisible(false);
                    formulaWidget.getPanel().setVisible(false);
                    oddEvenPanel.setVisible(false);
                    textPanelAlt.setVisible(true);
                    break;

                // Type 9 shows the operand group, as types 12 to 25 do; it is kept as a separate
                // case with identical settings.
                case 9:
                    spinnerParameterTable.setVisible(false);
                    formulaWidget.getPanel().setVisible(false);
                    oddEvenPanel.setVisible(true);
                    textPanelAlt.setVisible(false);
                    break;

                // Types 12 to 25 also show the operand group. For example, selecting 20 hides the
                // text field, the formula picker and the conditions group, and shows the four
                // operand pickers.
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    spinnerParameterTable.setVisible(false);
                    formulaWidget.getPanel().setVisible(false);
                    oddEvenPanel.setVisible(true);
                    textPanelAlt.setVisible(false);
                    break;

                // Any other index changes no visibility but still reaches the refresh below.
                default:
                    break;
            }

            // Refreshes the params and operand groups after visibility changes; the conditions
            // group is not refreshed here.
            paramsPanel.getPanel().updateUI();
            oddEvenPanel.getPanel().updateUI();
            }
		);

		// Formula picker over CompanyEntity; shown only for parameter type 0.
		formulaWidget = new PickerField(CompanyEntity.getInstance(), false, true, false);

		// Text field for parameter types 3 and 5, placed on row 2 of the params group.
		spinnerParameterTable = new TextFieldPanel(30);

		// Operand group: pickers A and B (rows) on rows 0 and 1, then C and D (groups) on rows 2
		// and 3.
		oddEvenPanel = new WatermarkedPanel();
		oddEvenPanel.setLayout(new GridBagLayout());
		oddEvenPanel.add(colorWidgetA.getPanel(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		oddEvenPanel.add(colorWidgetB.getPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		oddEvenPanel.add(colorWidgetC.getPanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		oddEvenPanel.add(colorWidgetD.getPanel(), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Conditions lookup over TermsTexts.find(), shown in textPanelAlt under a label built like
		// list entry 6.
		conditionsWidget = new CodeSearchPanel(TermsTexts.find());

		// textPanelAlt keeps its default layout, so its label and lookup are added without
		// constraints.
		textPanelAlt = new WatermarkedPanel();
		textPanelAlt.add(new HelpLabel(Messages.format("texto1", new String[]
		{
			Messages.get("condiciones")
		})));
		textPanelAlt.add(conditionsWidget.getPanel());

		// Lookups for the QR barcode types, placed on rows 7 and 8 of the barcode group.
		createIncidentWidget = new CodeSearchPanel(IncidentCreationTable.getInstance());
		virtualStoreWidget = new CodeSearchPanel(VirtualStore.getInstance());

		// Params group: the type combo on row 0, the formula picker on row 1 and the text field on
		// row 2, with the operand and conditions groups stacked in one cell on row 3 at weight 1.
		paramsPanel = new WatermarkedPanel();
		paramsPanel.setLayout(new GridBagLayout());

		final StyledTitledBorder b13 = new StyledTitledBorder(Messages.get("parametros"));

		paramsPanel.add(b13);
		paramsPanel.add(new HelpLabel(Messages.get("tipo")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Weight 0.1 lets the combo's column take spare width, while fill NONE keeps the combo at
		// its preferred size, anchored WEST.
		paramsPanel.add(parameterList, new GridBagConstraints(1, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		paramsPanel.add(formulaWidget.getPanel(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		paramsPanel.add(spinnerParameterTable, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		paramsPanel.add(oddEvenPanel, new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Shares cell (0,3) with oddEvenPanel; the type handler shows at most one of the two, so
		// they never overlap after a selection.
		paramsPanel.add(textPanelAlt, new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Border group: width and corner radius fields on rows 0 and 1, both wired to the focus
		// adapter.
		borderWidthSpinner = new IntegerField(4);

		borderWidthSpinner.addFocusHandler(f);

		borderRadiusSpinner = new IntegerField(4);

		borderRadiusSpinner.addFocusHandler(f);

		borderPanel = new WatermarkedPanel();
		borderPanel.setLayout(new GridBagLayout());

		final StyledTitledBorder b14 = new StyledTitledBorder(Messages.get("borde"));
		borderPanel.add(b14);
		borderPanel.add(new HelpLabel(Messages.get("grosor")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		borderPanel.add(borderWidthSpinner.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		borderPanel.add(new HelpLabel(Messages.get("redondeo")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		borderPanel.add(borderRadiusSpinner.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Line group: end X, end Y and thickness fields, labelled X2, Y2 and the thickness text.
		lineXSpinner = new IntegerField(4);
		lineYSpinner = new IntegerField(4);
		lineThicknessSpinner = new IntegerField(4);

		lineXSpinner.addFocusHandler(f);
		lineYSpinner.addFocusHandler(f);
		lineThicknessSpinner.addFocusHandler(f);

		linesPanel = new WatermarkedPanel();
		linesPanel.setLayout(new GridBagLayout());

		final StyledTitledBorder b15 = new StyledTitledBorder(Messages.get("lineas"));

		linesPanel.add(b15);
		linesPanel.add(new HelpLabel("X2"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		linesPanel.add(lineXSpinner.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		linesPanel.add(new HelpLabel("Y2"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		linesPanel.add(lineYSpinner.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		linesPanel.add(new HelpLabel(Messages.get("grosor")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		linesPanel.add(lineThicknessSpinner.getInput(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Table group: parent table, child table and child link rows, then the save button on row
		// 3 spanning both columns and centred.
		tablePanel = new WatermarkedPanel();
		tablePanel.add(new StyledTitledBorder(Messages.get("tabla")));
		tablePanel.setLayout(new GridBagLayout());

		parentTableField = new ChoicePickerField(true);
		childTableField = new ChoicePickerField(true);

		childLinkList = new ComboField();

		saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
		saveButton.addActionHandler(e -> controller.storeValues(true));

		tablePanel.add(new HelpLabel(Messages.get("tablaPadre")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.add(parentTableField.getContainer(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.add(new HelpLabel(Messages.get("tablaHija")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.add(childTableField.getContainer(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.add(new HelpLabel(Messages.get("enlaceHija")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.add(childLinkList, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.add(saveButton, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Only the layout is set on the editor itself here; the groups built in this constructor
		// are reached through the public fields.
		this.setLayout(new GridBagLayout());

		// Barcode types by index: 0 Code 128, 1 GS1-128, 2 EAN-13, 3 Code 39, 4 QR, 5 QR with
		// incident, 6 QR with virtual store. This list only fires the store listener; unlike the
		// parameter list, it changes no visibility here.
		barcodeTypeList = new ComboField();
		barcodeTypeList.addItems(new String[]
		{
			"Code 128", "GS1-128", "EAN-13", "Code 39", "QR", "QR " + Messages.get("incidencia"), "QR " + Messages.get("tiendaVirtual")
		});
		barcodeTypeList.addActionHandler(listener);

		// Barcode part pickers: code, lot, expiry, manufacture, quantity and serial, each built
		// once over rows and once over groups. Only the two code pickers leave the last flag
		// false.
		barcodeValueWidget = new PickerField(controller.owner.getDocumentType().rows, false, true, false);

		lotWidget = new PickerField(controller.owner.getDocumentType().rows, false, true, true);
		expiryWidget = new PickerField(controller.owner.getDocumentType().rows, false, true, true);
		manufactureWidget = new PickerField(controller.owner.getDocumentType().rows, false, true, true);
		quantityWidget = new PickerField(controller.owner.getDocumentType().rows, false, true, true);
		serialWidget = new PickerField(controller.owner.getDocumentType().rows, false, true, true);

		barcodeTextWidget = new PickerField(controller.owner.getDocumentType().groups, false, true, false);
		lotTextWidget = new PickerField(controller.owner.getDocumentType().groups, false, true, true);
		expiryTextWidget = new PickerField(controller.owner.getDocumentType().groups, false, true, true);
		manufactureTextWidget = new PickerField(controller.owner.getDocumentType().groups, false, true, true);
		quantityTextWidget = new PickerField(controller.owner.getDocumentType().groups, false, true, true);
		serialTextWidget = new PickerField(controller.owner.getDocumentType().groups, false, true, true);

		// Barcode group: type on row 0, the six parts on rows 1 to 6, then the incident and
		// virtual store lookups on rows 7 and 8.
		barcodePanel = new WatermarkedPanel();

		barcodePanel.setLayout(new GridBagLayout());

		final StyledTitledBorder b16 = new StyledTitledBorder(Messages.get("codigoBarras"));
		barcodePanel.add(b16);

		barcodePanel.add(new HelpLabel(Messages.get("tipo")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(barcodeTypeList, new GridBagConstraints(1, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(new HelpLabel(Messages.get("codigo")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// The rows-based and groups-based pickers of each part share cell (1, n), so within a row
		// they overlap unless one of them is hidden.
		barcodePanel.add(barcodeValueWidget.getPanel(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(barcodeTextWidget.getPanel(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(new HelpLabel(Messages.get("lote")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(lotWidget.getPanel(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(lotTextWidget.getPanel(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(new HelpLabel(Messages.get("fechaDeCaducidad")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(expiryWidget.getPanel(), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(expiryTextWidget.getPanel(), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		barcodePanel.add(new HelpLabel(Messages.get("fechaDeFabricacion")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(manufactureWidget.getPanel(), new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(manufactureTextWidget.getPanel(), new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		barcodePanel.add(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(quantityWidget.getPanel(), new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(quantityTextWidget.getPanel(), new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		barcodePanel.add(new HelpLabel(Messages.get("serial")), new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(serialWidget.getPanel(), new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(serialTextWidget.getPanel(), new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		barcodePanel.add(new HelpLabel(Messages.get("creacionesIncidencias")), new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(createIncidentWidget.getPanel(), new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		barcodePanel.add(new HelpLabel(Messages.get("tiendaVirtual")), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		barcodePanel.add(virtualStoreWidget.getPanel(), new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Option boxes for the options group, each wired to the store listener as soon as it is
		// created.
		omitZerosCheckBox = new CheckBoxPanel(Messages.get("omitirCeros"));
		omitZerosCheckBox.addActionHandler(listener);

		convertToLiteralCheckBox = new CheckBoxPanel(Messages.get("convertirEnLiteral"));
		convertToLiteralCheckBox.addActionHandler(listener);

		noRepeatCheckBox = new CheckBoxPanel(Messages.get("noRepetirEnLinea"));
		noRepeatCheckBox.addActionHandler(listener);

		removeCodeCheckBox = new CheckBoxPanel(Messages.get("quitarCodigo"));
		removeCodeCheckBox.addActionHandler(listener);

		allowExpansionCheckBox = new CheckBoxPanel(Messages.get("permitirExpansion"));
		allowExpansionCheckBox.addActionHandler(listener);

		horizontalCheckBox = new CheckBoxPanel(Messages.get("horizontal"));
		horizontalCheckBox.addActionHandler(listener);

		lineBreakCheckBox = new CheckBoxPanel(Messages.get("saltoDeLinea"));
		lineBreakCheckBox.addActionHandler(listener);

		noPrintIfEmptyCheckBox = new CheckBoxPanel(Messages.get("noImprimirSiVacio"));
		noPrintIfEmptyCheckBox.addActionHandler(listener);

		numberFormatCombo = new CodeSearchPanel(NumericFormatItems.getInstance());

		// Options group with 1 pixel insets. Column 0 holds omit zeros, expansion, line break and
		// wrap. Column 1, spanning into 2, holds no-print, literal and no-repeat, with the number
		// format label on row 3. The format lookup spans columns 2 and 3. Column 3 holds
		// horizontal and remove code.
		optionsPanel = new WatermarkedPanel();
		optionsPanel.setLayout(new GridBagLayout());

		optionsPanel.add(new StyledTitledBorder(Messages.get("opciones")));

		optionsPanel.add(omitZerosCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(allowExpansionCheckBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(lineBreakCheckBox, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(wrapAroundCheckBox, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		optionsPanel.add(noPrintIfEmptyCheckBox, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(convertToLiteralCheckBox, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(noRepeatCheckBox, new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		optionsPanel.add(new HelpLabel(Messages.get("formatoNumerico")), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(numberFormatCombo.getPanel(), new GridBagConstraints(2, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		optionsPanel.add(horizontalCheckBox, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		optionsPanel.add(removeCodeCheckBox, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		// Section option boxes: built and wired to the store listener but added to no group in
		// this constructor; nameForController gives them their section aliases.
		fitToPageEndCheckBox = new CheckBoxPanel(Messages.get("ajustarAlFinalDePagina"));
		fitToPageEndCheckBox.addActionHandler(listener);

		pageHeaderCheckBox = new CheckBoxPanel(Messages.get("cabeceraPrimeraPagina"));
		pageHeaderCheckBox.addActionHandler(listener);

		pageFooterCheckBox = new CheckBoxPanel(Messages.get("pieUltimaPagina"));
		pageFooterCheckBox.addActionHandler(listener);

		// Must remain the last statement. It copies widget references, so any widget assigned
		// after this call would leave its alias null.
		nameForController();
	}

	/**
	 * The groups and fields above under the names FontPanelController reads: the same widgets, so
	 * what the controller sets shows in the panel.
	 */
	public WatermarkedPanel sizeGroup, marginsGroup, positionGroup, alignmentGroup, fontGroup, fieldGroup, boxGroup,
			lineGroup, linkGroup, computedGroup, barcodeGroup, printGroup, labelTextGroup;
	/**
	 * Aliases of the numeric fields in the same order as the originals, null until
	 * nameForController runs; lineWidthField and lineHeightField are the X2 and Y2 line fields.
	 */
	public IntegerField widthField, heightField, leftMarginField, rightMarginField, topMarginField, bottomMarginField,
			xField, yField, zField, fontSizeField, borderWidthField, cornerRadiusField, lineWidthField, lineHeightField,
			thicknessField;
	/**
	 * textEditor aliases freeTextArea. alignmentButtons is the very same array object as
	 * alignButtons, so changing an element through either name shows through the other.
	 */
	public TextAreaPanel textEditor;
	public ToggleButtonPanel alignmentButtons[];
	/**
	 * operationCombo is the parameter type list, so its selected index drives the visibility
	 * switch in the constructor; linkCombo and listField both name childLinkList.
	 */
	public ComboField fontFamilyCombo, barcodeTypeCombo, operationCombo, linkCombo;
	/**
	 * hideZeroCheck is the omit-zeros box, and wrapCheck is the line break box rather than the
	 * wrap-around box, which becomes borderCheck.
	 */
	public CheckBoxPanel boldCheck, italicCheck, hideZeroCheck, wrapCheck;
	/**
	 * Parent names map to the rows-based pickers and child names to the groups-based ones; for
	 * example, parentFourthFieldPicker is manufactureWidget and childFourthFieldPicker is
	 * manufactureTextWidget. sourcePicker is the CompanyEntity formula picker.
	 */
	public PickerField parentFieldPicker, parentConditionPicker, childFieldPicker, childConditionPicker,
			parentOperandPicker, parentSecondOperandPicker, childOperandPicker, childSecondOperandPicker,
			parentFirstFieldPicker, parentSecondFieldPicker, parentThirdFieldPicker, parentFourthFieldPicker,
			parentFifthFieldPicker, parentSixthFieldPicker, childFirstFieldPicker, childSecondFieldPicker,
			childThirdFieldPicker, childFourthFieldPicker, childFifthFieldPicker, childSixthFieldPicker, sourcePicker;
	/**
	 * The text field the type handler shows for parameter types 3 and 5.
	 */
	public TextFieldPanel parameterField;
	/**
	 * More of the controller's names: the option boxes of a field or computed element (expansion,
	 * no print if empty, literal, remove code, no repeat, horizontal, surround with ##), the section
	 * options, the colour choosers, the odd/even background group, the operand and constant editors
	 * of a computed element, the incident and virtual store codes of a QR code, the page background
	 * image and line multiplier pickers, and the "assign" boxes of assign mode.
	 */
	public WatermarkedPanel formatGroup, detailGroup, operandPanel, constantPanel;
	/**
	 * constantField is the conditions lookup, fixedNumberField and fixedTextField are the incident
	 * and virtual store lookups, and decimalsField is the number format lookup.
	 */
	public CodeSearchPanel constantField, fixedNumberField, fixedTextField, decimalsField;
	/**
	 * Colour aliases in order: front, back, odd and even choosers.
	 */
	public ColorChooserField foregroundColorEditor, resizeOptionEditor, detailPrimaryEditor, detailSecondaryEditor;
	/**
	 * parentOrderPicker is the background image picker and detailOrderPicker is the line
	 * multiplier picker.
	 */
	public PickerField parentOrderPicker, detailOrderPicker;
	/** The child and parent tables and the link between them, as the link list's listener reads them. */
	public ChoicePickerField sourceSelector, targetSelector;
	/**
	 * Same object as linkCombo.
	 */
	public ComboField listField;
	/**
	 * These names follow the controller, not the labels: thousandsCheck is the expansion box,
	 * assignPositionCheck the alignment 'asignar' box, and assignSizeCheck the colours group's
	 * one.
	 */
	public CheckBoxPanel thousandsCheck, currencyCheck, uppercaseCheck, trimCheck, accumulateCheck, underlineCheck,
			borderCheck, sectionOptionCheck, sectionExtraOptionCheck, footerOptionCheck, assignPositionCheck,
			assignSizeCheck, assignOptionsCheck;

	/**
	 * Points the controller's names at the widgets built above. The field pickers of the parent
	 * table (document rows) and of the child table (line groups) go in pairs: source and print
	 * condition, first and second operand, and the six barcode parts (code, lot, expiry,
	 * manufacture, quantity, serial).
	 */
	private void nameForController() {
		// Group aliases. printGroup is the colours group, detailGroup the background group, and
		// operandPanel and constantPanel the two editors sharing row 3 of the params group.
		sizeGroup = sizePanel;
		marginsGroup = marginPanel;
		positionGroup = positionPanel;
		alignmentGroup = alignPanel;
		fontGroup = fontPanel;
		fieldGroup = fieldPanel;
		boxGroup = borderPanel;
		lineGroup = linesPanel;
		linkGroup = tablePanel;
		computedGroup = paramsPanel;
		barcodeGroup = barcodePanel;
		printGroup = colorsPanel;
		formatGroup = optionsPanel;
		detailGroup = backgroundPanel;
		operandPanel = oddEvenPanel;
		constantPanel = textPanelAlt;
		constantField = conditionsWidget;
		fixedNumberField = createIncidentWidget;
		fixedTextField = virtualStoreWidget;
		foregroundColorEditor = frontColorButton;
		resizeOptionEditor = backColorButton;
		detailPrimaryEditor = oddColorButton;
		detailSecondaryEditor = evenColorButton;
		parentOrderPicker = imageWidget;
		detailOrderPicker = lineCountWidget;
		decimalsField = numberFormatCombo;
		thousandsCheck = allowExpansionCheckBox;
		currencyCheck = noPrintIfEmptyCheckBox;
		uppercaseCheck = convertToLiteralCheckBox;
		trimCheck = removeCodeCheckBox;
		accumulateCheck = noRepeatCheckBox;
		underlineCheck = horizontalCheckBox;
		borderCheck = wrapAroundCheckBox;
		sectionOptionCheck = fitToPageEndCheckBox;
		sectionExtraOptionCheck = pageHeaderCheckBox;
		footerOptionCheck = pageFooterCheckBox;
		assignPositionCheck = alignLeftCheckBox;
		assignSizeCheck = frontColorCaption;
		assignOptionsCheck = fontCheckBox;
		// sourceSelector is the child table and targetSelector the parent table.
		sourceSelector = childTableField;
		targetSelector = parentTableField;
		// childLinkList gets two aliases: listField here and linkCombo further down.
		listField = childLinkList;
		labelTextGroup = textPanel;
		widthField = widthSpinner;
		heightField = heightSpinner;
		leftMarginField = leftMarginSpinner;
		rightMarginField = rightMarginSpinner;
		topMarginField = topMarginSpinner;
		bottomMarginField = bottomMarginSpinner;
		xField = xPositionSpinner;
		yField = yPositionSpinner;
		zField = zPositionSpinner;
		fontSizeField = fontSizeSpinner;
		borderWidthField = borderWidthSpinner;
		cornerRadiusField = borderRadiusSpinner;
		lineWidthField = lineXSpinner;
		lineHeightField = lineYSpinner;
		thicknessField = lineThicknessSpinner;
		textEditor = freeTextArea;
		alignmentButtons = alignButtons;
		fontFamilyCombo = fontChooser;
		barcodeTypeCombo = barcodeTypeList;
		operationCombo = parameterList;
		linkCombo = childLinkList;
		boldCheck = boldCheckBox;
		italicCheck = italicCheckBox;
		hideZeroCheck = omitZerosCheckBox;
		wrapCheck = lineBreakCheckBox;
		// Rows-based pickers take parent names and groups-based ones child names; the pairs line
		// up by barcode part or by role.
		parentFieldPicker = textColorWidget;
		parentConditionPicker = textColorWidget2;
		childFieldPicker = fieldColorWidget;
		childConditionPicker = fieldColorWidget2;
		parentOperandPicker = colorWidgetA;
		parentSecondOperandPicker = colorWidgetB;
		childOperandPicker = colorWidgetC;
		childSecondOperandPicker = colorWidgetD;
		parentFirstFieldPicker = barcodeValueWidget;
		parentSecondFieldPicker = lotWidget;
		parentThirdFieldPicker = expiryWidget;
		parentFourthFieldPicker = manufactureWidget;
		parentFifthFieldPicker = quantityWidget;
		parentSixthFieldPicker = serialWidget;
		childFirstFieldPicker = barcodeTextWidget;
		childSecondFieldPicker = lotTextWidget;
		childThirdFieldPicker = expiryTextWidget;
		childFourthFieldPicker = manufactureTextWidget;
		childFifthFieldPicker = quantityTextWidget;
		childSixthFieldPicker = serialTextWidget;
		sourcePicker = formulaWidget;
		parameterField = spinnerParameterTable;
	}
}

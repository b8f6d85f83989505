/*
 * Lets the user move document lines between two tables, one listing the keys in leftItems and the
 * other the keys in rightItems, either by selecting rows and pressing the arrow buttons or by
 * typing or scanning a reference, batch and quantity that applyInput matches against the lines.
 * Both constructor families query each given line's type, batch text and suffix into four
 * index-aligned vectors (allItems, allTypes, allBatches, allSuffixes), which grow whenever a line
 * is split. A move with a nonzero quantity goes through removeItem or addItem, which lower the
 * stored line's amount in the database and keep the remainder as a new line on the source side.
 * The DocumentLines and PurchaseDocumentLineTable constructors differ only in the header editors
 * they build, and each must call initLayout last because it creates the text fields that the table
 * callbacks and applyInput read.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.theme.ThemeManager;

public class LineSelectionPanel extends WatermarkedPanel {

	/**
	 * Shows the records whose helper key is in leftItems; every change reloads it through a
	 * FilterNode built on context.getHelper() over leftItems.
	 */
	SortableTable leftList;

	SortableTable rightList;

	/**
	 * Keys move between leftItems and rightItems; a line created by a split is added to the side
	 * its source line was on.
	 */
	Vector leftItems;

	Vector rightItems;

	/**
	 * Together with allTypes, allBatches and allSuffixes, forms one record per index i; i is not
	 * an index into leftItems, so the code converts with leftItems.indexOf(allItems.elementAt(i)).
	 */
	Vector allItems;

	Vector allTypes;

	/**
	 * Besides the initial query, applyInput writes a newly assigned batch here and removeItem or
	 * addItem copy the source line's entry for a split-off line.
	 */
	Vector allBatches;

	Vector allSuffixes;

	ImageButton upButton;

	ImageButton downButton;

	TextFieldPanel referenceField;

	TextFieldPanel batchField;

	/**
	 * Bound to item 2 of the line table, the same column removeItem and addItem read as the line
	 * amount; a nonzero value turns a move into a partial move.
	 */
	DecimalEntryField quantityField;

	Section context;

	public ReadPanelWithCodeSearch primaryEditor = null;

	public ComboPanel firstSelector = null;

	public ReadPanelWithCodeSearch secondEditor = null;

	/**
	 * Lets removeItem use a default quantity and lets applyInput assign a batch or suffix to a
	 * line when no line matches exactly.
	 */
	boolean allowSplit;

	/**
	 * Suffix taken from the last parsed barcode; cleared by both table callbacks and at the start
	 * of each non-quantity applyInput, and read by removeItem.
	 */
	String selectedOption = null;

	/**
	 * startValue and endValue come from the last parsed barcode and are used only when applyInput
	 * has to create a new Lot record.
	 */
	CalendarDate startValue;

	CalendarDate endValue;

	/**
	 * Read from the "usar_lotes" cache entry in initLayout; it only decides whether the batch
	 * label and field are laid out.
	 */
	boolean useBatches;

	/**
	 * Builds the panel with no footer reference.
	 */
	public LineSelectionPanel(DocumentLines v, Vector selectedItems,
			boolean startEmpty, boolean allowSplit, ReferenceValue header) {
		this(v, selectedItems, startEmpty, allowSplit, header, null);
	}

	/**
	 * Keeps comment lines by passing omitCommentLines as false.
	 */
	public LineSelectionPanel(DocumentLines v, Vector selectedItems,
			boolean startEmpty, boolean allowSplit_, ReferenceValue header,
			ReferenceValue footer) {
		this(v, selectedItems, startEmpty, allowSplit_, header, footer, false);
	}

	public LineSelectionPanel(final DocumentLines v, Vector selectedItems,
			boolean startEmpty, boolean allowSplit_, ReferenceValue header,
			ReferenceValue footer, boolean omitCommentLines) {
		// Same steps as the PurchaseDocumentLineTable constructor; only the header editors differ.
		allowSplit = allowSplit_;
		// The callback clears the batch field and selectedOption before moving, so removeItem does
		// not apply its default one-unit quantity; a typed quantity still applies. The callback
		// moves each key from leftList.getPageKeys() to the right side.
		leftList = new SortableTable(v, true,
				omitCommentLines ? null : v.getItem(0), (sender, data) -> {
					referenceField.clear();
					batchField.clear();
					selectedOption = null;
					for (LongValue key : (Vector<LongValue>) leftList.getPageKeys()) {
						removeItem(leftItems.indexOf(key));
					}
				}, true);
		leftList.setEditing(false);
		// With startEmpty the left side starts empty and the right side gets a copy of
		// selectedItems; otherwise it is the reverse. The clone keeps later moves from changing
		// the caller's vector.
		if (startEmpty) {
			leftItems = new Vector();
		} else {
			leftItems = (Vector) selectedItems.clone();
		}
		// Mirror of the left callback: each key from rightList.getPageKeys() goes back to the left
		// side through addItem.
		rightList = new SortableTable(v, true,
				omitCommentLines ? null : v.getItem(0), (sender, data) -> {
					referenceField.clear();
					batchField.clear();
					selectedOption = null;
					for (LongValue key : (Vector<LongValue>) rightList.getPageKeys())
						addItem(rightItems.indexOf(key));
				}, true);

		rightList.setEditing(false);
		if (startEmpty) {
			rightItems = (Vector) selectedItems.clone();
		} else {
			rightItems = new Vector();
		}
		// context has to be set before the join list is built, because every condition below reads
		// its fields.
		context = v;
		// The order of these joins fixes each result row: 0 the helper key, 1 item 1, 2 Lot item 0
		// reached through list field item 9, and 3 item 11.
		Vector joins = new Vector();
		joins.add(new FilterCondition(context.getHelper()));
		joins.add(new FilterCondition(context.getItem(1)));
		joins
				.add(new FilterCondition(Lot.getInstance().getItem(0),
						new FilterList((ListField) context.getItem(9),
								true)));
		joins.add(new FilterCondition(context.getItem(11)));
		Vector conditions = new Vector();
		// Restricts the query to selectedItems, so the aligned vectors cover only those lines
		// until a split adds more.
		conditions.add(new FilterNode(new FilterCondition(context.getHelper()),
				selectedItems));
		Vector rows = DatabaseSession.getInstance().queryOrderedFull(context,
				joins, conditions, 0, null, null, false);
		allItems = new Vector();
		allTypes = new Vector();
		allBatches = new Vector();
		allSuffixes = new Vector();
		// Columns 2 and 3 are stored as text so applyInput can compare them with the trimmed batch
		// field and the suffix with equals.
		for (Vector row : (Vector<Vector>) rows) {
			allItems.add((LongValue) row.elementAt(0));
			allTypes.add((LongValue) row.elementAt(1));
			allBatches.add(((Value) row.elementAt(2)).asText());
			allSuffixes.add(((Value) row.elementAt(3)).asText());
		}

		// The header editors exist only when a header reference is given; initLayout checks
		// primaryEditor for null to decide whether to lay them out.
		if (header != null) {
			// The first control of firstSelector gets new CalendarDate(true), primaryEditor shows
			// the header reference on header item 6, and secondEditor shows the footer, which is
			// null when a shorter constructor was used.
			firstSelector = new ComboPanel(new FilterCondition(
					InvoiceListView.getInvoiceView().getItem(1)));
			((BaseField) firstSelector.getControls().firstElement())
					.setValue2(new CalendarDate(true));
			primaryEditor = new ReadPanelWithCodeSearch(new FilterCondition(v
					.getHeader().getItem(6)));
			((BaseField) primaryEditor.getControls().firstElement())
					.setValue2(header);
			// The code search of secondEditor takes its results from an ArticleRowsProvider built
			// on this panel.
			secondEditor = new ReadPanelWithCodeSearch(new FilterCondition(
					InvoiceListView.getInvoiceView().getItem(0)));
			((BaseField) secondEditor.getControls().firstElement())
					.setValue2(footer);
			((CodeSearchPanel) secondEditor.getControls().firstElement())
					.setResultProvider(new ArticleRowsProvider(this));

		}
		// Created before initLayout because the layout places quantityField.getInput().
		quantityField = new DecimalEntryField(new FilterCondition(
				v.getItem(2)));
		// Must run last, since it creates referenceField and batchField and reads leftItems,
		// rightItems and the editors set above.
		initLayout();
	}

	/**
	 * Builds the purchase-side panel with no footer reference.
	 */
	public LineSelectionPanel(final PurchaseDocumentLineTable v,
			Vector selectedItems, boolean startEmpty, boolean allowSplit_,
			ReferenceValue header) {
		this(v, selectedItems, startEmpty, allowSplit_, header, null);
	}

	/**
	 * Keeps comment lines by passing omitCommentLines as false.
	 */
	public LineSelectionPanel(final PurchaseDocumentLineTable v,
			Vector selectedItems, boolean startEmpty, boolean allowSplit_,
			ReferenceValue header, ReferenceValue footer) {
		this(v, selectedItems, startEmpty, allowSplit_, header, footer, false);
	}

	public LineSelectionPanel(final PurchaseDocumentLineTable v,
			Vector selectedItems, boolean startEmpty, boolean allowSplit_,
			ReferenceValue header, ReferenceValue footer,
			boolean omitCommentLines) {
		// Identical to the DocumentLines constructor up to the header block, which here uses
		// PurchaseInvoice fields.
		allowSplit = allowSplit_;
		leftList = new SortableTable(v, true,
				omitCommentLines ? null : v.getItem(0), (sender, data) -> {
					referenceField.clear();
					batchField.clear();
					selectedOption = null;
					for (LongValue key : (Vector<LongValue>) leftList.getPageKeys()) {
						removeItem(leftItems.indexOf(key));
					}
				}, true);
		leftList.setEditing(false);
		if (startEmpty) {
			leftItems = new Vector();
		} else {
			leftItems = (Vector) selectedItems.clone();
		}
		rightList = new SortableTable(v, true,
				omitCommentLines ? null : v.getItem(0), (sender, data) -> {
					referenceField.clear();
					batchField.clear();
					selectedOption = null;
					for (LongValue key : (Vector<LongValue>) rightList.getPageKeys())
						addItem(rightItems.indexOf(key));
				}, true);

		rightList.setEditing(false);
		if (startEmpty) {
			rightItems = (Vector) selectedItems.clone();
		} else {
			rightItems = new Vector();
		}
		context = v;
		Vector joins = new Vector();
		joins.add(new FilterCondition(context.getHelper()));
		joins.add(new FilterCondition(context.getItem(1)));
		joins
				.add(new FilterCondition(Lot.getInstance().getItem(0),
						new FilterList((ListField) context.getItem(9),
								true)));
		joins.add(new FilterCondition(context.getItem(11)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(context.getHelper()),
				selectedItems));
		Vector rows = DatabaseSession.getInstance().queryOrderedFull(context,
				joins, conditions, 0, null, null, false);
		allItems = new Vector();
		allTypes = new Vector();
		allBatches = new Vector();
		allSuffixes = new Vector();
		for (Vector row : (Vector<Vector>) rows) {
			allItems.add((LongValue) row.elementAt(0));
			allTypes.add((LongValue) row.elementAt(1));
			allBatches.add(((Value) row.elementAt(2)).asText());
			allSuffixes.add(((Value) row.elementAt(3)).asText());
		}

		if (header != null) {
			firstSelector = new ComboPanel(new FilterCondition(
					PurchaseInvoice.getInstance().getItem(1)));
			((BaseField) firstSelector.getControls().firstElement())
					.setValue2(new CalendarDate(true));
			primaryEditor = new ReadPanelWithCodeSearch(new FilterCondition(v
					.getHeader().getItem(6)));
			((BaseField) primaryEditor.getControls().firstElement())
					.setValue2(header);
			secondEditor = new ReadPanelWithCodeSearch(new FilterCondition(
					PurchaseInvoice.getInstance().getItem(0)));
			((BaseField) secondEditor.getControls().firstElement())
					.setValue2(footer);
			// Limits the code search of secondEditor to Series records whose item 0 equals the
			// global company from CompanySelector.
			Vector filters = new Vector();
			filters
					.add(new FilterNode(new FilterCondition(Series
							.getInstance().getItem(0)), CompanySelector
							.getGlobalCompany()));
			((CodeSearchPanel) secondEditor.getControls().firstElement())
					.applyFilter(filters);

		}
		quantityField = new DecimalEntryField(new FilterCondition(
				v.getItem(2)));
		initLayout();
	}

	/**
	 * Creates the entry fields, loads both tables, lays them out in one of two arrangements, and
	 * wires the arrow buttons.
	 */
	private void initLayout() {
		useBatches = ((Boolean) ((com.taltetec.G4100.cache.ValueCache.getByName("usar_lotes")).getValue())).booleanValue();

		referenceField = new TextFieldPanel(16);

		referenceField.resetKeyListeners();

		referenceField.addKeyListener7(new ScannerKeyListener(this));

		referenceField.addKeyListener7(new EnterSubmitListener(this));


		// batchField is built even when useBatches is false, because the table callbacks,
		// applyInput and removeItem read and clear it.
		batchField = new TextFieldPanel(16);

		batchField.resetKeyListeners();

		batchField.addKeyListener7(new EnterConfirmListener(this));

		// Each table shows only records whose helper key is in its own key vector; the same
		// two-filter reload follows every move.
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(context.getHelper()),
				leftItems));
		leftList.loadRecords(filters);
		filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(context.getHelper()),
				rightItems));
		rightList.loadRecords(filters);
		setLayout2(new GridBagLayout());
		// The "g4100.panoramica" cache entry chooses between tables side by side with the controls
		// in a middle column, or tables stacked with the controls in a row between them.
		boolean largeLayout = ((Boolean) com.taltetec.G4100.cache.ValueCache
				.getByName("g4100.panoramica").getValue()).booleanValue();
		if (largeLayout) {
			upButton = new ImageButton("flecha_izquierda.png",
					ThemeManager.largeSpacing);
			downButton = new ImageButton("flecha_derecha.png",
					ThemeManager.largeSpacing);

			// The tables span rows 0 to 7 so that the middle column of controls stays between
			// them.
			addChild(leftList.getPanel(), new GridBagConstraints(0, 0, 1, 8,
					1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

			addChild(upButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
			addChild(new HelpLabel(Messages.get("referencia")),
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));

			addChild(referenceField, new GridBagConstraints(1, 2, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
			// Without batches, rows 3 and 4 of the middle column stay empty.
			if (useBatches) {
			addChild(new HelpLabel(Messages.get("lote")),
					new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));

			addChild(batchField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
			}
			
			addChild(new HelpLabel(Messages.get("cantidad")),
					new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
							GridBagConstraints.SOUTH, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));

			addChild(quantityField.getInput(), new GridBagConstraints(1, 6, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

			// Its weighty of 1.0 takes the spare vertical space, which keeps the other controls at
			// the top.
			addChild(downButton, new GridBagConstraints(1, 7, 1, 1, 0.0, 1.0,
					GridBagConstraints.NORTH, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));

			addChild(rightList.getPanel(), new GridBagConstraints(2, 0, 1, 8,
					1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		} else {
			upButton = new ImageButton("flecha_arriba.png",
					ThemeManager.largeSpacing);
			downButton = new ImageButton("flecha_abajo.png",
					ThemeManager.largeSpacing);

			// In the stacked arrangement the left table fills row 0 across five columns, the
			// controls sit in rows 1 and 2, and the right table fills row 3.
			addChild(leftList.getPanel(), new GridBagConstraints(0, 0, 5, 1,
					1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

			addChild(upButton, new GridBagConstraints(0, 1, 1, 2, 1.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
			addChild(new HelpLabel(Messages.get("referencia")),
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));

			addChild(referenceField, new GridBagConstraints(1, 2, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
			if (useBatches) {
			addChild(new HelpLabel(Messages.get("lote")),
					new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));

			addChild(batchField, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
			}
			
			addChild(new HelpLabel(Messages.get("cantidad")),
					new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));

			addChild(quantityField.getInput(), new GridBagConstraints(3, 2, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

			addChild(downButton, new GridBagConstraints(4, 1, 1, 2, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));

			addChild(rightList.getPanel(), new GridBagConstraints(0, 3, 5, 1,
					1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		}
		// The size leaves a margin inside the desktop frame, for example a 1280 by 800 frame with
		// largeSpacing 10 gives 1280 - 20 - 50 = 1210 by 800 - 20 - 50 = 730.
		int width = MainDesktopFrame.getInstance().getWidth()
				- (ThemeManager.largeSpacing * 2) - 50;
		int height = MainDesktopFrame.getInstance().getHeight()
				- (ThemeManager.largeSpacing * 2) - 50;
		setSize2(new Dimension(width, height));
		// When header editors exist, their labels and controls go into one row of six cells inside
		// a separate panel.
		if (primaryEditor != null) {
			WatermarkedPanel input = new WatermarkedPanel();
			input.setLayout2(new GridBagLayout());
			input
					.addChild(
							(ComponentPanel) firstSelector.getLabels()
									.firstElement(), new GridBagConstraints(0,
									0, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));
			input
					.addChild(
							(ComponentPanel) firstSelector.getComponents()
									.firstElement(), new GridBagConstraints(1,
									0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));
			input
					.addChild(
							(ComponentPanel) primaryEditor.getLabels()
									.firstElement(), new GridBagConstraints(2,
									0, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));
			input
					.addChild(
							(ComponentPanel) primaryEditor.getComponents()
									.firstElement(), new GridBagConstraints(3,
									0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));
			
			input
					.addChild(
							(ComponentPanel) secondEditor.getLabels()
									.firstElement(), new GridBagConstraints(4,
									0, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));
			input
					.addChild(
							(ComponentPanel) secondEditor.getComponents()
									.firstElement(), new GridBagConstraints(5,
									0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));
			// gridy 20 places the row below every row used above; in the side-by-side arrangement
			// it starts at column 2.
			addChild(input, new GridBagConstraints(
					largeLayout ? 2 : 0, 20, 3, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					ThemeManager.smallInsets, 0, 0));
		}
		// The up button moves the rows selected in the right table back to the left side.
		upButton.addAction(event -> {
			Vector selected = rightList.getPageKeys();
			// A partial move is allowed for a single line only: a nonzero quantity with several
			// rows selected is refused with an error sound.
			if (quantityField.commitValue().getAmount().longValue() != 0l
					&& selected.size() > 1) {
				SpeechUtil.playSound("mal.wav");
				return;
			}
			if (selected.size() == 1) {
				addItem(rightItems.indexOf(selected.firstElement()));
			} else if (selected.size() > 1) {
				// Several rows move only as whole lines: any entry left in the quantity field
				// stops the move and puts the focus back on that field.
				if (!quantityField.isEmpty()) {
					SpeechUtil.playSound("mal.wav");
					quantityField.selectAll();
					quantityField.focus();
					return;
				}
				// A bulk move only changes the key vectors and reloads; no record in the database
				// changes.
				for (LongValue key : (Vector<LongValue>) selected) {
					int index = rightItems.indexOf(key);
					leftItems.add((LongValue) rightItems.elementAt(index));
					rightItems.removeElementAt(index);
				}
				Vector leftFilters = new Vector();
				leftFilters.add(new FilterNode(new FilterCondition(
						context.getHelper()), leftItems));
				leftList.loadRecords(leftFilters);
				Vector rightFilters = new Vector();
				rightFilters.add(new FilterNode(new FilterCondition(
						context.getHelper()), rightItems));
				rightList.loadRecords(rightFilters);
			}
		});
		// The down button does the same in the other direction, moving rows selected in the left
		// table to the right side.
		downButton.addAction(event -> {
			Vector selected = leftList.getPageKeys();
			if (quantityField.commitValue().getAmount().longValue() != 0l
					&& selected.size() > 1) {
				SpeechUtil.playSound("mal.wav");
				return;
			}
			if (selected.size() == 1) {
				removeItem(leftItems.indexOf(selected.firstElement()));
			} else if (selected.size() > 1) {
				if (!quantityField.isEmpty()) {
					SpeechUtil.playSound("mal.wav");
					quantityField.selectAll();
					quantityField.focus();
					return;
				}
				for (LongValue key : (Vector<LongValue>) selected) {
					int index = leftItems.indexOf(key);
					rightItems.add((LongValue) leftItems.elementAt(index));
					leftItems.removeElementAt(index);
				}
				Vector leftFilters = new Vector();
				leftFilters.add(new FilterNode(new FilterCondition(
						context.getHelper()), leftItems));
				leftList.loadRecords(leftFilters);
				Vector rightFilters = new Vector();
				rightFilters.add(new FilterNode(new FilterCondition(
						context.getHelper()), rightItems));
				rightList.loadRecords(rightFilters);
			}
		});
		// The two mouse adapters are attached only to the arrow buttons.
		upButton.addMouseListener2(new AssignedPaymentsMouseAdapter(this));
		downButton.addMouseListener2(new UnassignedPaymentsMouseAdapter(this));

	}

	/**
	 * Handles one entry from the reference and batch fields. It finds matching lines on the left
	 * side, moves one to the right through removeItem, and plays "ok.wav" and clears the fields on
	 * success. When nothing fits it plays "mal.wav" and shows an error.
	 */
	final void applyInput() {
		String searchQuery = referenceField.getText5().trim();
		// A reference ending in '*' sets the quantity instead of searching.
		if (searchQuery.endsWith("*")) {
			// For example "12*" sets the quantity to 12 * 1000000 = 12000000. A prefix that is not
			// a whole number throws, and the text is then handled as a reference.
			try {
				long qty = Long
						.parseLong(searchQuery.substring(0,
								searchQuery.length() - 1));
				quantityField.setValue2(new DecimalValue(qty * 1000000l, 0));
				referenceField.clear();
				return;
			} catch (Exception e) {
			}

		}

		// filterValue stays null when the reference is empty or unknown; the batch-only path below
		// then runs.
		LongValue filterValue = null;
		selectedOption = null;
		if (!searchQuery.isEmpty()) {
			// Only a result with a non-null header counts as a known article. Its key becomes
			// filterValue, and the quantity, batch text, suffix and dates are taken from it.
			ProfileSettings filters = ArticleLookup
					.parseBarcode(searchQuery);
			if (filters.header != null) {
				// A quantity of zero from the barcode leaves any typed quantity in place.
				if (filters.leftColumn!=null) {
					if (filters.leftColumn.getAmount().longValue()!=0l) {
				quantityField.setValue2(filters.leftColumn);
					}
				}
				if (filters.subtitle!=null)
					batchField.setText7(filters.subtitle);
				startValue=filters.leftBorder;
				endValue=filters.manufactureDate;
				if (filters.footer != null)
					selectedOption = filters.footer;
				filterValue=filters.header.getKey();				
			} else {
				// An unknown article shows the error here but does not return, so a batch typed in
				// the batch field can still match a line below.
				SpeechUtil.playSound("mal.wav");
				referenceField.selectAll2();
				Dialogs.showError(Messages.get("elArticuloNoExiste"));
			}
		}

		// Read after barcode parsing, so a batch taken from the barcode counts here.
		String batchFilter = batchField.getText5().trim();
		if (filterValue != null) {
			Vector results = new Vector();
			// Collects indices into leftItems, not into the aligned vectors, of lines with this
			// article, and also the typed batch and the barcode suffix when those are present.
			for (int i = 0; i < allTypes.size(); i++) {
				if (((LongValue) allTypes.elementAt(i)).equals(filterValue)) {
					if ((batchFilter.isEmpty() || ((String) allBatches
							.elementAt(i)).equals(batchFilter))) {
						if (selectedOption == null
								|| ((String) allSuffixes.elementAt(i))
										.equals(selectedOption)) {
							int q = leftItems.indexOf(allItems.elementAt(i));
							if (q > -1) {
								results.add(q);
							}
						}
					}
				}
			}
			// One match is taken directly; several matches are also resolved directly to the first
			// one when a batch or suffix narrowed them. For example, two lines of the same article
			// with no batch and no suffix go to the picker instead.
			if (results.size() == 1
					|| (results.size() > 1 && (!batchFilter.isEmpty() || selectedOption != null))) {
				// When removeItem refuses, for example because the quantity exceeds the line, the
				// fields keep their text so the entry can be corrected.
				if (!removeItem(((Integer) results.firstElement()).intValue()))
					return;
				referenceField.clear();
				batchField.clear();
				SpeechUtil.playSound("ok.wav");
				return;
			} else if (results.size() > 1) {
				Vector rows = new Vector();

				for (Integer index : (Vector<Integer>) results)
					rows.add((LongValue) leftItems.elementAt(index));

				Vector filters = new Vector();
				filters.add(new FilterNode(new FilterCondition(
						context.getHelper()), rows));

				// The picker lists only the matching lines. A chosen record counts only when its
				// getValue6() is positive and its key is among the matches.
				ReferenceValue bestValue = RecordSearchDialog
						.pickFichaIn(context, filters);
				if (bestValue != null && bestValue.getValue6() > 0) {
					for (Integer index : (Vector<Integer>) results) {
						if (((LongValue) leftItems.elementAt(index))
								.equals(bestValue.getKey())) {
							if (!removeItem(index))
								return;
							referenceField.clear();
							batchField.clear();
							SpeechUtil.playSound("ok.wav");
							return;
						}
					}
				}
			} else {
				// No line matched exactly, so an existing line of the article may be given the
				// scanned batch or suffix. This is done only with allowSplit and for these four
				// line tables.
				if (allowSplit
						&& (context instanceof PresupuestosLineasView
								|| context instanceof PedidosLineasView || context instanceof PurchaseBudgetLineTable|| context instanceof PurchaseOrderLineTable)) {
					int q = -1, j = 0;

					// Finds the first left-side line of the article whose suffix is empty or equal
					// to the scanned one. q indexes the aligned vectors and j indexes leftItems.
					for (int i = 0; i < allTypes.size(); i++) {
						if (((LongValue) allTypes.elementAt(i))
								.equals(filterValue)) {
							if (selectedOption == null
									|| ((String)allSuffixes.elementAt(i)).isEmpty()||((String) allSuffixes
											.elementAt(i)).equals(selectedOption)) {
								j = leftItems.indexOf(allItems.elementAt(i));
								if (j > -1) {
									q = i;
									break;
								}
							}
						}
					}
					if (q != -1) {
						Vector fields = new Vector();
						Vector filters = new Vector();
						// The old values are kept so the cache can be restored if removeItem
						// refuses.
						String oldBatch = (String) allBatches.elementAt(q);
						String oldSuffix = (String) allSuffixes.elementAt(q);
						if (!batchFilter.isEmpty()) {							
							// Looks up the Lot key for this article and batch text.
							LongValue batchValue = ArticleLookup
									.findLotByUsage(filterValue, batchFilter, false);
							// With no usable Lot key, firstRecord is called on the Lot table with
							// these four fields, and its key is used as the batch.
							if (batchValue == null
									|| batchValue.getValue5() < 1) {
								Vector newFields = new Vector();
								newFields.add(Lot.getInstance().getItem(0));
								newFields.add(Lot.getInstance().getItem(5));
								newFields.add(Lot.getInstance().getItem(6));
								newFields.add(Lot.getInstance().getItem(3));
					
								Vector newValues = new Vector();

								// The values follow the field order: batch text to item 0,
								// endValue to item 5, startValue to item 6, and the article to
								// item 3. A missing date becomes new CalendarDate(false).
								newValues.add(new TextValue(batchFilter));								
								if (endValue==null)
								newValues.add(new CalendarDate(false));
							else
								newValues.add(endValue);
							if (startValue==null)
								newValues.add(new CalendarDate(false));
							else
								newValues.add(startValue);
							newValues.add(filterValue);
							
							batchValue = DatabaseSession
									.getInstance().firstRecord(
											Lot.getInstance(), newFields,
											newValues, true);
							}							
							// A line that already has a batch is changed only after the user
							// confirms; declining leaves everything untouched.
							if (!((String) allBatches.elementAt(q)).isEmpty()) {
								if (Dialogs
										.confirmMessage(Messages
												.get("existeUnaLineaConLoteDistintoCambiar")) != JOptionPane.YES_OPTION) {
									return;
								}
							}
							fields.add(context.getItem(9));
							filters.add(batchValue);
							// The cache is updated before removeItem so that, if it splits the
							// line, the new line copies the new batch from its origin entry.
							allBatches.setElementAt(batchFilter, q);
						}
						// A suffix is written only to a line that has none, never over an existing
						// one.
						if (selectedOption != null && ((String) allSuffixes.elementAt(q)).isEmpty()) {
							fields.add(context.getItem(11));
							filters.add(new TextValue(selectedOption));
							allSuffixes.setElementAt(selectedOption, q);
						}
						// The key is taken before removeItem moves it out of leftItems.
						LongValue line = (LongValue) leftItems.elementAt(j);
						// If allItems grows during removeItem, the line was split, and the new
						// line is allItems.lastElement().
						int known = allItems.size();
						// On refusal the cached batch and suffix go back to the values the line
						// still has in the database.
						if (!removeItem(j)) {
							allBatches.setElementAt(oldBatch, q);
							allSuffixes.setElementAt(oldSuffix, q);
							return;
						}
						// Both lines are updated because the split-off line was created from
						// column values read before this update, so it would otherwise keep the
						// old batch and suffix.
						if (fields.size() > 0){
						DatabaseSession.getInstance().updateLinks(context,
								line, fields,
								filters);
						if (allItems.size() > known)
							DatabaseSession.getInstance().updateLinks(context,
									(LongValue) allItems.lastElement(), fields, filters);
						}
						referenceField.clear();
						batchField.clear();
						SpeechUtil.playSound("ok.wav");
						return;
					}
				}
			}
		} else if (!batchFilter.isEmpty()) {
			// Batch-only search: every left-side line with this exact batch text counts, whatever
			// its article.
			Vector results = new Vector();
			for (int i = 0; i < allTypes.size(); i++) {
				if (((String) allBatches.elementAt(i)).equals(batchFilter)) {
					int q = leftItems.indexOf(allItems.elementAt(i));
					if (q > -1) {
						results.add(q);
					}
				}
			}
			if (results.size() == 1) {
				if (!removeItem(((Integer) results.firstElement()).intValue()))
					return;
				referenceField.clear();
				batchField.clear();
				SpeechUtil.playSound("ok.wav");
				return;
			} else if (results.size() > 1) {
				Vector rows = new Vector();
				for (Integer index : (Vector<Integer>) results)
					rows.add((LongValue) leftItems.elementAt(index));

				Vector filters = new Vector();
				filters.add(new FilterNode(new FilterCondition(
						context.getHelper()), rows));

				ReferenceValue bestValue = RecordSearchDialog
						.pickFichaIn(context, filters);
				if (bestValue != null && bestValue.getValue6() > 0) {
					for (Integer index : (Vector<Integer>) results) {
						if (((LongValue) leftItems.elementAt(index))
								.equals(bestValue.getKey())) {
							if (!removeItem(index))
								return;
							referenceField.clear();
							batchField.clear();
							SpeechUtil.playSound("ok.wav");
							return;
						}
					}
				}
			}

		}
		// Reached on every unmatched case, including a cancelled picker. The error dialog is
		// skipped when both fields were empty.
		SpeechUtil.playSound("mal.wav");
		referenceField.selectAll2();
		batchField.selectAll2();
		if (!searchQuery.isEmpty() || !batchFilter.isEmpty()) {
			Dialogs.showError(Messages.get("elArticuloNoExiste"));
		}

	}

	/**
	 * Moves rightItems[q] to the left side, mirroring removeItem. There is no default quantity and
	 * nothing is returned; an index outside rightItems does nothing.
	 */
	private void addItem(int q) {
		if (rightItems.size() > q && q > -1) {
			// A nonzero quantity moves only that amount of the line: the stored line is reduced to
			// the quantity and the rest stays on the right as a new line.
			if (quantityField.commitValue().getAmount().longValue() != 0l) {
				LongValue v = (LongValue) rightItems.elementAt(q);
				Vector joins = new Vector();
				for (Field field : context.getItems())
					joins.add(new FilterCondition(field));
				// Reads every field of the line; column 2 is the stored amount, compared with the
				// quantity's raw amount.
				Vector rs = DatabaseSession.getInstance().queryByAgent(context,
						joins, v);

				long amount = ((Long) ((Value) rs.elementAt(2)).getValue())
						.longValue();
				// For example an amount of 5000000 and a quantity of 2000000 leave a new line of
				// 3000000 on the right, while the original is set to 2000000 and moves. Equal
				// amounts move the whole line, and a larger quantity is refused.
				if (amount > 0 && quantityField.commitValue().getAmount() > 0) {
					if (amount > quantityField.commitValue().getAmount()) {
						((DecimalValue) rs.elementAt(2))
								.subtract(quantityField.commitValue());
						LongValue newItem = DatabaseSession
								.getInstance().firstRecord(
										context,
										context.getItems(),
										rs, true);
						// The remainder stays on the source side, and its type, batch and suffix
						// are copied into the aligned vectors so later scans can find it.
						rightItems.add(newItem);
						allItems.add(newItem);
						allTypes.add(((ReferenceValue) rs.elementAt(1))
								.getKey());
						int origin = allItems.indexOf(v);
						allBatches.add(origin > -1 ? allBatches.elementAt(origin) : "");
						allSuffixes.add(origin > -1 ? allSuffixes.elementAt(origin) : "");

						Vector fields = new Vector();
						fields.add(context.getItem(2));
						Vector values = new Vector();
						values.add(quantityField.commitValue());
						DatabaseSession.getInstance().updateLinks(context, v,
								fields, values);
					} else if (amount < quantityField.commitValue().getAmount()) {
						SpeechUtil.playSound("mal.wav");
						return;
					}
				} else if (amount < 0
						&& quantityField.commitValue().getAmount() < 0) {
					if (amount < quantityField.commitValue().getAmount()) {
						((DecimalValue) rs.elementAt(2))
								.subtract(quantityField.commitValue());
						LongValue newItem = DatabaseSession
								.getInstance().firstRecord(
										context,
										context.getItems(),
										rs, true);
						rightItems.add(newItem);
						allItems.add(newItem);
						allTypes.add(((ReferenceValue) rs.elementAt(1))
								.getKey());
						int origin = allItems.indexOf(v);
						allBatches.add(origin > -1 ? allBatches.elementAt(origin) : "");
						allSuffixes.add(origin > -1 ? allSuffixes.elementAt(origin) : "");

						Vector fields = new Vector();
						fields.add(context.getItem(2));
						Vector values = new Vector();
						values.add(quantityField.commitValue());
						DatabaseSession.getInstance().updateLinks(context, v,
								fields, values);
					} else if (amount > quantityField.commitValue().getAmount()) {
						SpeechUtil.playSound("mal.wav");
						return;
					}
				} else if (amount != 0) {
					SpeechUtil.playSound("mal.wav");
					return;
				}
				// The quantity is cleared only after a successful check, so a refused move keeps
				// it for correction.
				quantityField.clear2();
			}
			leftItems.add((LongValue) rightItems.elementAt(q));
			rightItems.removeElementAt(q);
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(context.getHelper()),
					leftItems));
			leftList.loadRecords(filters);
			filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(context.getHelper()),
					rightItems));
			rightList.loadRecords(filters);
		}
	}

	/**
	 * Moves leftItems[q] to the right side and returns true, or returns false when q is outside
	 * leftItems or the quantity does not fit the line. The split rules are the same as in addItem.
	 */
	private boolean removeItem(int q) {
		if (leftItems.size() > q && q > -1) {
			String batchFilter = batchField.getText5().trim();
			DecimalValue qty = quantityField.commitValue();
			// With allowSplit, an empty quantity field and a batch or suffix present, one unit is
			// moved, the same raw amount that "1*" would set.
			if (allowSplit && quantityField.isEmpty()
					&& (!batchFilter.isEmpty() || selectedOption != null)) {
				qty = new DecimalValue(1000000l, 0);
			}
			if (qty.getAmount().longValue() != 0l) {
				LongValue v = (LongValue) leftItems.elementAt(q);
				Vector joins = new Vector();
				for (Field field : context.getItems())
					joins.add(new FilterCondition(field));
				Vector rs = DatabaseSession.getInstance().queryByAgent(context,
						joins, v);
				long amount = ((Long) ((Value) rs.elementAt(2)).getValue())
						.longValue();
				// For example, amount 5000000 and qty 1000000 leave a new 4000000 line on the left
				// and send the original, now 1000000, to the right.
				if (amount > 0 && qty.getAmount() > 0) {
					if (amount > qty.getAmount()) {
						((DecimalValue) rs.elementAt(2)).subtract(qty);
						LongValue newItem = DatabaseSession
								.getInstance().firstRecord(
										context,
										context.getItems(),
										rs, true);
						// The new key is appended at the end, so q still points at the original
						// line when it is moved below.
						leftItems.add(newItem);
						allItems.add(newItem);
						allTypes.add(((ReferenceValue) rs.elementAt(1))
								.getKey());
						// Looks up the source line's cached batch and suffix; a line not in
						// allItems gets empty strings.
						int origin = allItems.indexOf(v);
						allBatches.add(origin > -1 ? allBatches.elementAt(origin) : "");
						allSuffixes.add(origin > -1 ? allSuffixes.elementAt(origin) : "");

						Vector fields = new Vector();
						fields.add(context.getItem(2));
						Vector values = new Vector();
						values.add(qty);
						DatabaseSession.getInstance().updateLinks(context, v,
								fields, values);
					} else if (amount < qty.getAmount()) {
						SpeechUtil.playSound("mal.wav");
						return false;
					}
				} else if (amount < 0 && qty.getAmount() < 0) {
					if (amount < qty.getAmount()) {
						((DecimalValue) rs.elementAt(2)).subtract(qty);
						LongValue newItem = DatabaseSession
								.getInstance().firstRecord(
										context,
										context.getItems(),
										rs, true);
						leftItems.add(newItem);
						allItems.add(newItem);
						allTypes.add(((ReferenceValue) rs.elementAt(1))
								.getKey());
						int origin = allItems.indexOf(v);
						allBatches.add(origin > -1 ? allBatches.elementAt(origin) : "");
						allSuffixes.add(origin > -1 ? allSuffixes.elementAt(origin) : "");

						Vector fields = new Vector();
						fields.add(context.getItem(2));
						Vector values = new Vector();
						values.add(qty);
						DatabaseSession.getInstance().updateLinks(context, v,
								fields, values);
					} else if (amount > qty.getAmount()) {
						SpeechUtil.playSound("mal.wav");
						return false;
					}
				} else if (amount != 0) {
					SpeechUtil.playSound("mal.wav");
					return false;
				}
				quantityField.clear2();
			}
			// Both tables are reloaded after every single move, so their row order comes from the
			// loaded records and not from the vectors.
			rightItems.add((LongValue) leftItems.elementAt(q));
			leftItems.removeElementAt(q);
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(context.getHelper()),
					leftItems));
			leftList.loadRecords(filters);
			filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(context.getHelper()),
					rightItems));
			rightList.loadRecords(filters);
			return true;
		}
		return false;
	}

	/**
	 * Returns the live vector, so later moves change what the caller holds.
	 */
	public Vector getRightItems() {
		return rightItems;
	}

	public Vector getLeftItems() {
		return leftItems;
	}

	/**
	 * Stores the given vector itself, puts every known line not in it on the left in allItems
	 * order, and reloads both tables.
	 */
	public void setRightItems(Vector rightItems) {
		this.rightItems = rightItems;
		leftItems = new Vector();
		for (LongValue item : (Vector<LongValue>) allItems) {
			if (!this.rightItems.contains(item)) {
				leftItems.add(item);
			}
		}
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(context.getHelper()),
				leftItems));
		leftList.loadRecords(filters);
		filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(context.getHelper()),
				this.rightItems));
		rightList.loadRecords(filters);
	}

	/**
	 * Focus goes to the reference field, where scanned or typed entries arrive.
	 */
	@Override
	public void focus() {
		referenceField.focus();
	}

}

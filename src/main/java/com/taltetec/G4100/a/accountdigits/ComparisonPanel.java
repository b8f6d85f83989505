/*
 * Builds a two-column Swing view that loads rows from two data sources, lets the user choose key
 * columns on each side, and marks which rows of one side match rows of the other. Any change in
 * either DataSourcePanel runs refreshPanels. That method switches each column between numeric
 * key-index fields, used when the source has no section, and column pickers plus a SortableTable,
 * used when it has one. The run button calls computeComparison, which reduces every row to an id
 * followed by its key values, groups equal rows with sameRow, and puts matched groups into an
 * equal-count bucket or an unequal-count bucket. The buckets set the row colours, and the radio
 * options keep all rows, only the equal-count matches, or everything else.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.sync.DataSourcePanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SplitPanel;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

public class ComparisonPanel {

	WatermarkedPanel mainPanel;
	WatermarkedPanel leftColumn, rightColumn;
	WatermarkedPanel leftFilterPanel, rightFilterPanel, optionsPanel;
	WatermarkedPanel leftResultPanel, rightResultPanel;
	SplitPanel splitPane;
	ToolBarPanel toolBar;
	ToggleButtonPanel tableToggle;
	ImageButton runButton;
	PickerField leftExtraColumn1, leftExtraColumn2, leftExtraColumn3,
	rightExtraColumn1, rightExtraColumn2, rightExtraColumn3;
	IntegerField leftKeySelector1, leftKeySelector2, leftKeySelector3,
	rightKeySelector1, rightKeySelector2, rightKeySelector3;
	RadioButtonField allRadio;
	RadioButtonField equalRadio;
	RadioButtonField differentRadio;
	SortableTable leftResult, rightResult;

	/**
	 * Created when the field is declared so that it exists before the constructor body registers
	 * its change listener.
	 */
	DataSourcePanel leftSource = new DataSourcePanel();
	DataSourcePanel rightSource;


	/**
	 * Opens the panel with no preselected left section and no preloaded left preview data.
	 */
	public ComparisonPanel() {
		this(null, null);
	}

	/**
	 * Every widget is built before setState and refreshPanels run at the end, because
	 * refreshPanels reads the key fields, pickers and result panels. The change listeners are
	 * registered first, but nothing is built yet at that point for them to act on.
	 */
	public ComparisonPanel(Section preselectedLeft, Vector preloadedLeft) {
		leftSource.setChangeListener(e -> refreshPanels());

		rightSource = new DataSourcePanel();
		rightSource.setChangeListener(e -> refreshPanels());

		splitPane = new SplitPanel(1);

		leftColumn = new WatermarkedPanel();
		rightColumn = new WatermarkedPanel();

		toolBar = new ToolBarPanel(0);
		leftFilterPanel = new WatermarkedPanel();
		rightFilterPanel = new WatermarkedPanel();
		optionsPanel = new WatermarkedPanel();

		leftResultPanel = new WatermarkedPanel();
		rightResultPanel = new WatermarkedPanel();

		// The columns and filter panels use GridBagLayout so their parts stack in rows 0, 1 and 2.
		// The result panels use BorderLayout so one table can fill the centre.
		leftColumn.setPanelLayout(new GridBagLayout());
		rightColumn.setPanelLayout(new GridBagLayout());
		leftFilterPanel.setPanelLayout(new GridBagLayout());
		rightFilterPanel.setPanelLayout(new GridBagLayout());
		leftResultPanel.setPanelLayout(new BorderLayout());
		rightResultPanel.setPanelLayout(new BorderLayout());

		leftFilterPanel.setPanelBorder(
				new StyledTitledBorder(Messages.get("identificacion")));
		rightFilterPanel.setPanelBorder(
				new StyledTitledBorder(Messages.get("identificacion")));
		optionsPanel.setPanelBorder(
				new StyledTitledBorder(Messages.get("opciones")));

		leftColumn.addChild(
				leftSource.getPanel(),
				new GridBagConstraints(
						0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		rightColumn.addChild(
				rightSource.getPanel(),
				new GridBagConstraints(
						0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		leftColumn.addChild(
				leftFilterPanel,
				new GridBagConstraints(
						0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		rightColumn.addChild(
				rightFilterPanel,
				new GridBagConstraints(
						0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		// Only the result panels get a vertical weight of 1, so extra height goes to the tables
		// and not to the source or filter rows.
		leftColumn.addChild(
				leftResultPanel,
				new GridBagConstraints(
						0, 2, 1, 1, 0.5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		rightColumn.addChild(
				rightResultPanel,
				new GridBagConstraints(
						0, 2, 1, 1, 0.5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		// When toggled on, this hides the options, both source panels and both filter panels,
		// leaving only the toolbar and the two result tables visible.
		tableToggle = new ToggleButtonPanel("tabla.png", ThemeManager.largeSpacing);
		tableToggle.addSelectionListener(e -> {
			optionsPanel.setShown(! tableToggle.isToggled());
			leftSource.getPanel().setShown(! tableToggle.isToggled());
			rightSource.getPanel().setShown(! tableToggle.isToggled());
			leftFilterPanel.setShown(! tableToggle.isToggled());
			rightFilterPanel.setShown(! tableToggle.isToggled());
		});
		tableToggle.setHint(Messages.get("vistaTabla"));

		// The button's click is the only path into computeComparison.
		runButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
		runButton.addClickListener(e -> computeComparison());
		runButton.setTooltip(Messages.get("ejecutar"));

		toolBar.addChild(tableToggle);
		toolBar.addSeparator();
		toolBar.addChild(runButton);

		mainPanel = new WatermarkedPanel();
		mainPanel.setPanelLayout(new GridBagLayout());

		mainPanel.addChild(
				toolBar,
				new GridBagConstraints(
						0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.addChild(
				optionsPanel,
				new GridBagConstraints(
						0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The split pane is the only child of the main panel with a vertical weight, so it takes
		// all the leftover height below the toolbar and the options.
		mainPanel.addChild(
				splitPane,
				new GridBagConstraints(
						0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// These hold column positions into the raw rows. They are read only when a side has no
		// section, and that is also the only time refreshPanels shows them.
		leftKeySelector1 = new IntegerField(3);
		leftKeySelector2 = new IntegerField(3);
		leftKeySelector3 = new IntegerField(3);
		rightKeySelector1 = new IntegerField(3);
		rightKeySelector2 = new IntegerField(3);
		rightKeySelector3 = new IntegerField(3);

		leftExtraColumn1 = new PickerField(null, false, true);
		leftExtraColumn2 = new PickerField(null, false, true);
		leftExtraColumn3 = new PickerField(null, false, true);
		rightExtraColumn1 = new PickerField(null, false, true);
		rightExtraColumn2 = new PickerField(null, false, true);
		rightExtraColumn3 = new PickerField(null, false, true);

		// Rows 0 to 2 hold the column pickers and rows 3 to 5 hold the key-index fields.
		// refreshPanels shows only one of these two sets at a time.
		leftFilterPanel.addChild(
				leftExtraColumn1.getContainer(),
				new GridBagConstraints(
						0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		leftFilterPanel.addChild(
				leftExtraColumn2.getContainer(),
				new GridBagConstraints(
						0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		leftFilterPanel.addChild(
				leftExtraColumn3.getContainer(),
				new GridBagConstraints(
						0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		leftFilterPanel.addChild(
				leftKeySelector1.getInput(),
				new GridBagConstraints(
						0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		leftFilterPanel.addChild(
				leftKeySelector2.getInput(),
				new GridBagConstraints(
						0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		leftFilterPanel.addChild(
				leftKeySelector3.getInput(),
				new GridBagConstraints(
						0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		rightFilterPanel.addChild(
				rightExtraColumn1.getContainer(),
				new GridBagConstraints(
						0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		rightFilterPanel.addChild(
				rightExtraColumn2.getContainer(),
				new GridBagConstraints(
						0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		rightFilterPanel.addChild(
				rightExtraColumn3.getContainer(),
				new GridBagConstraints(
						0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		rightFilterPanel.addChild(
				rightKeySelector1.getInput(),
				new GridBagConstraints(
						0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		rightFilterPanel.addChild(
				rightKeySelector2.getInput(),
				new GridBagConstraints(
						0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		rightFilterPanel.addChild(
				rightKeySelector3.getInput(),
				new GridBagConstraints(
						0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// The divider starts at the middle, and a resize weight of 0.5 shares any later change in
		// width equally between the two columns.
		splitPane.setLeftComponent2(leftColumn);
		splitPane.setRightComponent2(rightColumn);
		splitPane.splitPane().setDividerLocation(0.5);
		splitPane.splitPane().setResizeWeight(0.5);

		allRadio = new RadioButtonField(Messages.get("todos"));
		equalRadio = new RadioButtonField(Messages.get("iguales"));
		differentRadio = new RadioButtonField(Messages.get("distintos"));
		// The ButtonGroup makes the three options mutually exclusive. Only the equal and different
		// options change the output; the all option applies no extra filtering.
		ButtonGroup group = new ButtonGroup();
		group.add(allRadio.getRadioButton());
		group.add(equalRadio.getRadioButton());
		group.add(differentRadio.getRadioButton());
		allRadio.setChecked(true);

		optionsPanel.addChild(allRadio);
		optionsPanel.addChild(equalRadio);
		optionsPanel.addChild(differentRadio);

		// This preselects the left source from the section's caption before the first refresh, so
		// that refresh already sees the section.
		if (preselectedLeft != null)
			leftSource.setState("8@@" + preselectedLeft.getCaption());

		// This call sets up the initial visibility of the key fields and pickers for both sides,
		// and the result tables for sides that have a section.
		refreshPanels();

		if (preloadedLeft != null)
			leftSource.setPreviewData(preloadedLeft);
	}

	public WatermarkedPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Called on every source change. It throws away any earlier SortableTable or comparison table
	 * on each side and rebuilds the side from its current source.
	 */
	private void refreshPanels() {		
		Section left = leftSource.getSource();
		// A side without a section has only raw data, which is addressed by column position, so
		// the position fields are shown and the column pickers are hidden.
		if(left == null) {
			leftKeySelector1.getInput().setShown(true);
			leftKeySelector2.getInput().setShown(true);
			leftKeySelector3.getInput().setShown(true);

			leftExtraColumn1.getContainer().setShown(false);
			leftExtraColumn2.getContainer().setShown(false);
			leftExtraColumn3.getContainer().setShown(false);

			leftResultPanel.removeAllChildren();
		} else {
			leftKeySelector1.getInput().setShown(false);
			leftKeySelector2.getInput().setShown(false);
			leftKeySelector3.getInput().setShown(false);
			
			leftExtraColumn1.setSource(left, false);
			leftExtraColumn2.setSource(left, false);
			leftExtraColumn3.setSource(left, false);

			leftExtraColumn1.getContainer().setShown(true);
			leftExtraColumn2.getContainer().setShown(true);
			leftExtraColumn3.getContainer().setShown(true);

			// A fresh table is built for the new section with automatic loading turned off. Its
			// rows arrive only when computeComparison calls loadRecords.
			leftResult = new SortableTable(left, false, null, false);
			leftResult.setAutoLoad(false);
			leftResultPanel.removeAllChildren();
			leftResultPanel.addChild(leftResult.getPanel(), BorderLayout.CENTER);
		}

		Section right = rightSource.getSource();
		if(right == null) {
			rightKeySelector1.getInput().setShown(true);
			rightKeySelector2.getInput().setShown(true);
			rightKeySelector3.getInput().setShown(true);

			rightExtraColumn1.getContainer().setShown(false);
			rightExtraColumn2.getContainer().setShown(false);
			rightExtraColumn3.getContainer().setShown(false);

			rightResultPanel.removeAllChildren();
		} else {
			rightKeySelector1.getInput().setShown(false);
			rightKeySelector2.getInput().setShown(false);
			rightKeySelector3.getInput().setShown(false);
			
			rightExtraColumn1.setSource(right, false);
			rightExtraColumn2.setSource(right, false);
			rightExtraColumn3.setSource(right, false);

			rightExtraColumn1.getContainer().setShown(true);
			rightExtraColumn2.getContainer().setShown(true);
			rightExtraColumn3.getContainer().setShown(true);

			rightResult = new SortableTable(right, false, null, false);
			rightResult.setAutoLoad(false);
			rightResultPanel.removeAllChildren();
			rightResultPanel.addChild(rightResult.getPanel(), BorderLayout.CENTER);
		}

		// The redraw is queued on the event thread so it runs after the children have been
		// swapped.
		SwingUtilities.invokeLater(() -> getMainPanel().getPanel().updateUI());
	}

	/**
	 * Builds key vectors for both sides, matches them, and then shows each side's rows filtered by
	 * the chosen option. Each side follows one of two paths: a section side is queried and shown
	 * through its SortableTable, and a raw-data side is numbered, trimmed and shown in a
	 * DataTablePanel2.
	 */
	private void computeComparison() {
		Vector<Vector<Value>> l = null;
		Vector<Vector<Value>> lUnmodified = null;
		DataTablePanel2 leftResultTable = null;

		Section left = leftSource.getSource();
		// With no section, the raw rows are taken as they are. lUnmodified is non-null only on
		// this path, and later steps use that to pick the display path.
		if(left == null) {
			lUnmodified = leftSource.getData();
		} else {
			// The section helper condition goes first, followed by only the pickers that have a
			// selection. The query's result rows are used directly as key vectors, so each one
			// must start with a LongValue id for the casts made during matching.
			Vector<FilterNode> leftPreview = leftSource.getPreviewData();
			Vector conditions1 = new Vector();
			conditions1.add(new FilterCondition(left.getHelper() ));
			if(leftExtraColumn1.getSelected() != null)
				conditions1.add(leftExtraColumn1.getSelected());
			if(leftExtraColumn2.getSelected() != null)
				conditions1.add(leftExtraColumn2.getSelected());
			if(leftExtraColumn3.getSelected() != null)
				conditions1.add(leftExtraColumn3.getSelected());

			l = DatabaseSession.getInstance().queryFromStart(left, conditions1, leftPreview);
		}

		// Each raw row has a 1-based number inserted at index 0, so key position 1 refers to the
		// row's original first column. For example, a row [x, y] becomes [1, x, y].
		if(lUnmodified != null && lUnmodified.size() > 0) {
			// prepend a row number column
			for(int j = 0; j < lUnmodified.size(); j++)
				lUnmodified.elementAt(j).insertElementAt(new LongValue(j + 1), 0);

			// The column headers are just the positions 0, 1, 2 and so on, counted from the first
			// row after numbering.
			Vector<String> columnNames = new Vector<String>();
			for(int j = 0; j < lUnmodified.firstElement().size(); j++)
				columnNames.add(String.valueOf(j));
			leftResultTable = new DataTablePanel2(columnNames, 1);
			leftResultTable.setSortColumn(0);	
			leftResultPanel.removeAllChildren();
			leftResultPanel.addChild(leftResultTable, BorderLayout.CENTER);

			// A key position of 0 or one beyond a row's length is skipped for that row. As a
			// result, two rows can end up with key vectors of different lengths.
			int ki1 = leftKeySelector1.readNumber().intValue();
			int ki2 = leftKeySelector2.readNumber().intValue();
			int ki3 = leftKeySelector3.readNumber().intValue();

			// The id counter starts at 1 and goes up once per row, just as the inserted row
			// numbers do. This lets each key vector's id be matched back to the row it came from.
			// For example, key positions 2, 0 and 0 on the row [3, p, q] give the vector [3, q].
			l = new Vector<Vector<Value>>();
			long id = 1;
			for(Vector<Value> row : lUnmodified) {
				l.add(new Vector<Value>());
				l.lastElement().add(new LongValue(id++));
				if(ki1 > 0 && ki1 < row.size())
					l.lastElement().add(row.elementAt(ki1));
				if(ki2 > 0 && ki2 < row.size())
					l.lastElement().add(row.elementAt(ki2));
				if(ki3 > 0 && ki3 < row.size())
					l.lastElement().add(row.elementAt(ki3));
			}
		}

		Vector<Vector<Value>> r = null;
		Vector<Vector<Value>> rUnmodified = null;
		DataTablePanel2 rightResultTable = null;

		Section right = rightSource.getSource();
		if(right == null) {
			rUnmodified = rightSource.getData();
		} else {
			Vector<FilterNode> rightPreview = rightSource.getPreviewData();
			Vector conditions2 = new Vector();
			conditions2.add(new FilterCondition(right.getHelper() ));
			if(rightExtraColumn1.getSelected() != null)
				conditions2.add(rightExtraColumn1.getSelected());
			if(rightExtraColumn2.getSelected() != null)
				conditions2.add(rightExtraColumn2.getSelected());
			if(rightExtraColumn3.getSelected() != null)
				conditions2.add(rightExtraColumn3.getSelected());

			r = DatabaseSession.getInstance().queryFromStart(right, conditions2, rightPreview);
		}

		// This mirrors the left raw-data path: it numbers the rows, builds the table, and reduces
		// each row to an id plus the chosen key values.
		if(rUnmodified != null && rUnmodified.size() > 0) {
			for(int j = 0; j < rUnmodified.size(); j++)
				rUnmodified.elementAt(j).insertElementAt(new LongValue(j + 1), 0);
			Vector<String> columnNames = new Vector<String>();
			for(int j = 0; j < rUnmodified.firstElement().size(); j++)
				columnNames.add(String.valueOf(j));
			rightResultTable = new DataTablePanel2(columnNames, 1);
			rightResultTable.setSortColumn(0);	
			rightResultPanel.removeAllChildren();
			rightResultPanel.addChild(rightResultTable, BorderLayout.CENTER);

			int ki1 = rightKeySelector1.readNumber().intValue();
			int ki2 = rightKeySelector2.readNumber().intValue();
			int ki3 = rightKeySelector3.readNumber().intValue();

			r = new Vector<Vector<Value>>();
			long id = 1;
			for(Vector<Value> row : rUnmodified) {
				r.add(new Vector<Value>());
				r.lastElement().add(new LongValue(id++));
				if(ki1 > 0 && ki1 < row.size())
					r.lastElement().add(row.elementAt(ki1));
				if(ki2 > 0 && ki2 < row.size())
					r.lastElement().add(row.elementAt(ki2));
				if(ki3 > 0 && ki3 < row.size())
					r.lastElement().add(row.elementAt(ki3));
			}
		}

		// The bucket vectors stay null unless matching runs, and the null values are passed on to
		// the tables unchanged.
		Vector<Vector<LongValue>> rowNumbers = null;
		Vector<Vector<LongValue>> rowNumbers2 = null;
		Vector<Color> rowColors = null;
		Vector<Color> rowTextColors = null;
		// These collect the ids of rows in equal-count matches, which are the rows that the equal
		// and different options keep or drop.
		Vector<LongValue> lFound = new Vector<LongValue>();
		Vector<LongValue> rFound = new Vector<LongValue>();
		// Matching needs at least two rows on each side, and a first row that holds at least one
		// key after its id.
		if(l != null && r != null && l.size() > 1 && r.size() > 1
				&& l.firstElement().size() > 1 && r.firstElement().size() > 1) {
			rowNumbers = new Vector<Vector<LongValue>>();
			rowNumbers.add(new Vector<LongValue>());	//rows matched the same number of times on both sides
			rowNumbers.add(new Vector<LongValue>());	//rows matched a different number of times
			rowNumbers2 = new Vector<Vector<LongValue>>();
			rowNumbers2.add(new Vector<LongValue>());
			rowNumbers2.add(new Vector<LongValue>());
			// A right row claimed by one left group is never counted again for a later left group.
			HashSet<Integer> lDone = new HashSet<Integer>();
			HashSet<Integer> rDone = new HashSet<Integer>();
			// Each left row not yet grouped starts a group that holds it and every later left row
			// equal to it. For example, left keys [A, A, B] against right keys [A, B, B] give
			// group A with 2 left rows and 1 right row, and group B with 1 left row and 2 right
			// rows, so both go to bucket 1. Left keys [A, B] against right keys [B, A] put both
			// groups in bucket 0.
			for(int j = 0; j < l.size(); j++) {
				if(lDone.contains(j))
					continue;
				lDone.add(j);
				int lRepetitions = 1;
				Vector<LongValue> lRow = new Vector<LongValue>();
				lRow.add((LongValue) l.elementAt(j).elementAt(0));
				for(int k = j + 1; k < l.size(); k++) {
					if(lDone.contains(k))
						continue;
					if(sameRow(l.elementAt(j), l.elementAt(k))) {
						lRepetitions++;
						lDone.add(k);
						lRow.add((LongValue) l.elementAt(k).elementAt(0));
					}
				}
				// The right rows are compared with the group's first left row, and that row goes
				// first in sameRow, so its key count sets how many columns are compared.
				int rRepetitions = 0;
				Vector<LongValue> rRow = new Vector<LongValue>();
				for(int k = 0; k < r.size(); k++) {
					if(rDone.contains(k))
						continue;
					if(sameRow(l.elementAt(j), r.elementAt(k))) {
						rRepetitions++;
						rDone.add(k);
						rRow.add((LongValue) r.elementAt(k).elementAt(0));
					}
				}
				// A left group with no right match is put in neither bucket.
				if(rRepetitions > 0) {
					if(lRepetitions == rRepetitions) {
						rowNumbers.elementAt(0).addAll(lRow);
						rowNumbers2.elementAt(0).addAll(rRow);
						lFound.addAll(lRow);
						rFound.addAll(rRow);
					} else {
						rowNumbers.elementAt(1).addAll(lRow);
						rowNumbers2.elementAt(1).addAll(rRow);
					}
				}
			}
			// There is one background colour and one text colour for each bucket, in bucket order:
			// green text for equal counts and yellow text for unequal counts.
			rowColors = new Vector<Color>();
			rowColors.add(Color.black);
			rowColors.add(Color.black);
			rowTextColors = new Vector<Color>();
			rowTextColors.add(Color.green);
			rowTextColors.add(Color.yellow);
		}

		if(lUnmodified == null) {
			Vector<FilterNode> leftFilters = leftSource.getPreviewData();
			// The equal option adds a filter on the found ids. The different option adds a filter
			// on the same ids with a third argument of true. The all option adds neither filter.
			if(equalRadio.isChecked())
				leftFilters.add(new FilterNode( new FilterCondition(left.getHelper()), lFound));
			else if(differentRadio.isChecked())
				leftFilters.add(new FilterNode( new FilterCondition(left.getHelper()),
						lFound, true));
			// If matching did not run, rowNumbers is null and the table receives null row data.
			leftResult.loadRecords(leftFilters);
			leftResult.setRowData(rowNumbers, rowColors, rowTextColors);
		} else {
			// The rows are scanned backwards so that removing one does not shift the rows still to
			// be checked. contains compares using equals, and the ids in lFound are separate
			// LongValue objects that carry the same numbers as the inserted row numbers.
			if(equalRadio.isChecked()) {
				for(int j = lUnmodified.size() - 1; j >= 0; j--)
					if(! lFound.contains(lUnmodified.get(j).get(0)))
						lUnmodified.removeElementAt(j);
			}
			if(differentRadio.isChecked()) {
				for(int j = lUnmodified.size() - 1; j >= 0; j--)
					if(lFound.contains(lUnmodified.get(j).get(0)))
						lUnmodified.removeElementAt(j);
			}
			// The table is null when the raw data was empty, and then nothing is shown for this
			// side.
			if(leftResultTable != null) {
				leftResultTable.setRows(lUnmodified);
				leftResultTable.setRowColors(rowNumbers, rowColors, rowTextColors);
			}
		}
		// The right side is shown in the same way as the left, using rowNumbers2 and rFound.
		if(rUnmodified == null) {
			Vector<FilterNode> rightFilters = rightSource.getPreviewData();
			if(equalRadio.isChecked())
				rightFilters.add(new FilterNode( new FilterCondition(right.getHelper()), rFound));
			else if(differentRadio.isChecked())
				rightFilters.add(new FilterNode( new FilterCondition(right.getHelper()), rFound, true));
			rightResult.loadRecords(rightFilters);
			rightResult.setRowData(rowNumbers2, rowColors, rowTextColors);
		} else{
			if(equalRadio.isChecked()) {
				for(int j = rUnmodified.size() - 1; j >= 0; j--)
					if(! rFound.contains(rUnmodified.get(j).get(0)))
						rUnmodified.removeElementAt(j);
			}
			if(differentRadio.isChecked()) {
				for(int j = rUnmodified.size() - 1; j >= 0; j--)
					if(rFound.contains(rUnmodified.get(j).get(0)))
						rUnmodified.removeElementAt(j);
			}
			if(rightResultTable != null) {
				rightResultTable.setRows(rUnmodified);
				rightResultTable.setRowColors(rowNumbers2, rowColors, rowTextColors);
			}
		}
	}

	// Compares the key columns from index 1 on; text is also matched against decimal and currency values.
	private boolean sameRow(Vector<Value> row1, Vector<Value> row2) {
		// The loop runs over row1's length only. If row2 is shorter, the index access throws, the
		// exception is caught, and the rows count as different.
		for(int k = 1; k < row1.size(); k++) {
			try {
				// An exact equals or a case-insensitive text match accepts the column. For
				// example, the texts abc and ABC match.
				if(row1.elementAt(k).equals(row2.elementAt(k))
						|| row1.elementAt(k).asText().equalsIgnoreCase(row2.elementAt(k).asText()))
					continue;

				// When text meets a decimal value, the text is parsed with 6 fractional digits and
				// compared with the decimal. When text meets a currency value, the text is parsed
				// with 2 fractional digits. Each of the two orders is checked.
				if(row1.elementAt(k) instanceof DecimalValue && row2.elementAt(k) instanceof TextValue) {
					DecimalValue d = FixedPointMath.parseMicros(row2.elementAt(k).asText(), 6);
					if(row1.elementAt(k).equals(d))
						continue;
				}
				if(row1.elementAt(k) instanceof CurrencyValue && row2.elementAt(k) instanceof TextValue) {
					CurrencyValue d = FixedPointMath.parseCents(row2.elementAt(k).asText(), 2);
					if(row1.elementAt(k).equals(d))
						continue;
				}

				if(row2.elementAt(k) instanceof DecimalValue && row1.elementAt(k) instanceof TextValue) {
					DecimalValue d = FixedPointMath.parseMicros(row1.elementAt(k).asText(), 6);
					if(row2.elementAt(k).equals(d))
						continue;
				}
				if(row2.elementAt(k) instanceof CurrencyValue && row1.elementAt(k) instanceof TextValue) {
					CurrencyValue d = FixedPointMath.parseCents(row1.elementAt(k).asText(), 2);
					if(row2.elementAt(k).equals(d))
						continue;
				}

			} catch(Exception e) {}

			// This line is reached when no rule accepted the column, or when a check threw. A
			// single failing key column rejects the whole row.
			return false;
		}

		// Rows with no key columns after the id also reach this line and count as equal.
		return true;
	}
}

/*
 * Builds a cross-tabulated report over one Section. mainSlot and an optional thirdSlot give the
 * row keys, secondSlot and an optional fourthSlot give the column keys, and the aggregates chosen
 * in the grid fill the cells. buildReport queries the distinct keys and zero-fills a table. It
 * then runs one grouped query per aggregate and drops each result into its row and column, merges
 * cells under the thresholds into an others row or column, applies rolling windows and converts
 * values into percentages when asked. The fields it sets (columns, rows, detailRows, rowLabels,
 * headers, criteria) are what getCellCriteria later reads to turn a clicked cell back into filter
 * nodes, so buildReport must run first. One constructor rebuilds every slot, menu and filter from
 * a saved distribution record, and saveSettings writes the same fields back.
 */
package com.taltetec.G4100.report2;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.MultipleDistributionDef;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SavedDistributionFilter;
import com.taltetec.G4100.tables.SavedDistributionResults;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VistaDistribucionesGuardadas;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.FractionValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.PairValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.AggregatePanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Collections;
import java.util.Vector;

import javax.swing.SortOrder;

public class ReportPresenter {
	/**
	 * Panel that shows the five slot components and the filter panel, and supplies the values
	 * buildReport reads: bucket widths A to D for the four grouping slots, the row threshold
	 * (getDecimalsA), the column threshold (getDecimalsB), the display mode index and the chosen
	 * aggregates. initModels creates it last because it embeds every other component.
	 */
	AggregatePanel grid;
	/**
	 * Filter panel whose current filter rows form the base criteria of every query. Any change it
	 * reports is forwarded to owner.onFilterChanged.
	 */
	FilterPanel totals;

	public Section section = null;
	/**
	 * Sorted row keys and column keys from the last buildReport. Each entry is a Value, or a
	 * FractionValue pair when a second row or second column slot is in use. detailRows stays null
	 * when no column slot is chosen, and getCellCriteria relies on that.
	 */
	Vector rows, detailRows;
	/**
	 * Grouping expressions in the order the aggregate queries return them: row column, optional
	 * second row column, optional column, optional second column. Numeric slots with a positive
	 * width appear here wrapped in their bucket operation, not as the raw slot selection.
	 */
	public Vector columns;
	/**
	 * rowLabels holds the label of each final table row, with null for the merged others row.
	 * headers holds one label per data column, with null for the merged others column. headers is
	 * offset by one from the column headings because it has no entry for the label column.
	 */
	Vector rowLabels, headers;
	/**
	 * Tree rows offered by the five aggregate menus and the grouping slots. Each list comes from
	 * its own section query, so no two menus share one vector.
	 */
	Vector primaryKeys, secondaryKeys, filterKeys, sortKeysA, sortKeysB, totalKeys;
	/**
	 * grouped is true when the row column's operation kind is 9 or 16, and hasSecondGroup likewise
	 * for the column slot. Both switch on the rolling-window sums at the end of buildReport and
	 * the window criteria in getCellCriteria.
	 */
	boolean grouped = false, hasSecondGroup = false;
	SelectionMenu primaryGrouper, secondaryGrouper, tertiaryGrouper, quaternaryGrouper, quinaryGrouper;
	PickerField mainSlot, secondSlot, thirdSlot, fourthSlot, fifthSlot;
	/**
	 * Only the saved-distribution constructor sets this; getTitle uses its description when it is
	 * present.
	 */
	ReferenceValue summaryRow = null;
	PivotReport owner;
	/**
	 * Criteria of the last buildReport: the filter rows plus any fifth-slot selection.
	 * getCellCriteria starts every cell drill-down from a copy of this list.
	 */
	Vector criteria;
	String titleOne = "", titleTwo = "", titleThree = "";
	int rowLimit = 0;
	/**
	 * First value of each view row linked to the loaded saved distribution, in ascending key
	 * order.
	 */
	Vector names = new Vector();
	/**
	 * Reset at the start of each buildReport. hasDetail is set when a column slot is used,
	 * hasPrimary for a second row column and hasSecondary for a second column. Together they fix
	 * where each value sits in an aggregate result record.
	 */
	boolean hasDetail, hasPrimary, hasSecondary;
	DatabaseSession service;
	public int selectedRow = -1;
	public int selectedColumn = -1;

	/**
	 * Builds the models for the given section; mainSlot starts on whatever findDataCell picks.
	 */
	public ReportPresenter(PivotReport aPivotReport, Section source) {

		super();

		service = DatabaseSession.getInstance();

		owner = aPivotReport;
		section = source;

		initModels();
	}

	public ReportPresenter(PivotReport aPivotReport, Section source, Field initialColumn) {

		super();

		service = DatabaseSession.getInstance();

		owner = aPivotReport;
		section = source;

		initModels();

		// Replaces the default that initModels picked through findDataCell.
		mainSlot.setSelected(new FilterCondition(initialColumn));
	}

	/**
	 * Same as the plain constructor, except that the filter panel is preloaded with parentTree and
	 * then currentTree before any report is built.
	 */
	public ReportPresenter(PivotReport aPivotReport, Section source, Vector parentTree, Vector currentTree) {

		super();

		service = DatabaseSession.getInstance();

		owner = aPivotReport;
		section = source;

		initModels();

		totals.loadRows(parentTree);
		totals.updateFirstGroup(currentTree);
	}

	/**
	 * Restores a report from the saved distribution record whose key is savedDistribution, using
	 * aService instead of the shared session instance. When the record query returns nothing, the
	 * constructor does no more, so section and every model stay null.
	 */
	public ReportPresenter(DatabaseSession aService, PivotReport aPivotReport, LongValue savedDistribution, Vector currentTree) {

		super();

		owner = aPivotReport;

		service = aService;

		// The order of this list fixes the index of each value in summarySeries. 0 is the section
		// caption, 1 the main column, 2 the column slot, 3 and 4 the row and column thresholds,
		// and 5 and 6 the formats of the main and column slots. 7 and 8 are the auxiliary and name
		// fields, 9 and 10 the fifth slot and its format, and 11 to 13 the titles. 14 is the row
		// limit, 15 the display mode, 16 and 17 widths A and B, 18 and 19 the third slot and its
		// format, 20 width C, 21 and 22 the fourth slot and its format, and 23 width D.
		Vector summaryFields = new Vector();
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(1)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(2)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(3)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(4)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(5)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(6)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(7)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getAuxiliaryField()));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getNameField()));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(9)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(10)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(11)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(12)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(13)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(14)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(15)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(20)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(21)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(22)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(24)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(26)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(23)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(25)));
		summaryFields.add(new FilterCondition(SavedDistributionTable.getInstance().getField(27)));

		// Read as one flat record: each element is the Value for the field at the same position in
		// summaryFields.
		Vector summarySeries = service.queryByAgent(SavedDistributionTable.getInstance(), summaryFields, savedDistribution);

		if (summarySeries != null && summarySeries.size() > 0) {

			// Picks the session section whose caption equals the saved caption. initModels runs
			// only for that match, so every slot used below depends on one being found.
			for (Section aSection : (Vector<Section>) service.sessionHelper.getSections()) {

				if (aSection != null) {

					if (aSection.getCaption().equals(((Value) summarySeries.firstElement()).asText())) {

						section = aSection;

						initModels();

						break;
					}
				}
			}

			// A saved format of 0, or any value outside 1 to 9, leaves the column unwrapped.
			// saveSettings writes the inverse of the switch below: kind 6 as 1, 7 as 2, 9 as 3, 10
			// as 4, 11 as 5, 15 as 7, 16 as 8, 17 as 9, and 13 or any other kind as 6.
			int summaryFKLabelFormat = ((IntValue) summarySeries.elementAt(5)).getInteger();
			// Resolves the saved column text back into a condition on this section.
			FilterCondition firstSlot = new FilterCondition(section, (TextValue) summarySeries.elementAt(1));

			// CodeField columns skip the switch. They get a kind 12 wrapper whose left input is
			// the saved format number itself, and saveSettings writes that input back unchanged.
			if (firstSlot.column instanceof CodeField) {

				Cell2 cell = new Cell2(12);

				cell.leftOutput = firstSlot;
				cell.leftInput = new IntValue(summaryFKLabelFormat);

				firstSlot = new FilterCondition(cell);
			}
			else {

				// Example: a saved format of 3 wraps the column in a kind 9 cell. buildReport then
				// treats the rows as grouped, with a twelve-row rolling window.
				switch (summaryFKLabelFormat) {

				case 1:

					Cell2 cell = new Cell2(6);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 2:

					cell = new Cell2(7);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 3:

					cell = new Cell2(9);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 4:

					cell = new Cell2(10);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 5:

					cell = new Cell2(11);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 6:

					cell = new Cell2(13);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 7:

					cell = new Cell2(15);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 8:

					cell = new Cell2(16);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;

				case 9:

					cell = new Cell2(17);

					cell.leftOutput = firstSlot;
					firstSlot = new FilterCondition(cell);

					break;
				}
			}

			mainSlot.setSelected(firstSlot);

			// Empty saved text means the column slot was empty when saved. The slot then stays
			// unselected, and the grid is left in check mode further down.
			if (((Value) summarySeries.elementAt(2)).asText().length() > 0) {

				summaryFKLabelFormat = ((IntValue) summarySeries.elementAt(6)).getInteger();

				FilterCondition secondSlotA = new FilterCondition(section, (TextValue) summarySeries.elementAt(2));

				if (secondSlotA.column instanceof CodeField) {

					Cell2 cell = new Cell2(12);

					cell.leftOutput = secondSlotA;
					cell.leftInput = new IntValue(summaryFKLabelFormat);

					secondSlotA = new FilterCondition(cell);
				}
				else {

					switch (summaryFKLabelFormat) {

					case 1:

						Cell2 cell = new Cell2(6);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 2:

						cell = new Cell2(7);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 3:

						cell = new Cell2(9);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 4:

						cell = new Cell2(10);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 5:

						cell = new Cell2(11);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 6:

						cell = new Cell2(13);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 7:

						cell = new Cell2(15);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 8:

						cell = new Cell2(16);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;

					case 9:

						cell = new Cell2(17);

						cell.leftOutput = secondSlotA;
						secondSlotA = new FilterCondition(cell);

						break;
					}
				}

				secondSlot.setSelected(secondSlotA);
			}

			// Third slot, the second row column, restored from indexes 18 and 19 in the same way.
			if (((Value) summarySeries.elementAt(18)).asText().length() > 0) {

				summaryFKLabelFormat = ((IntValue) summarySeries.elementAt(19)).getInteger();

				FilterCondition thirdSlotA = new FilterCondition(section, (TextValue) summarySeries.elementAt(18));

				if (thirdSlotA.column instanceof CodeField) {

					Cell2 cell = new Cell2(12);

					cell.leftOutput = thirdSlotA;
					cell.leftInput = new IntValue(summaryFKLabelFormat);

					thirdSlotA = new FilterCondition(cell);
				}
				else {

					switch (summaryFKLabelFormat) {

					case 1:

						Cell2 cell = new Cell2(6);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 2:

						cell = new Cell2(7);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 3:

						cell = new Cell2(9);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 4:

						cell = new Cell2(10);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 5:

						cell = new Cell2(11);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 6:

						cell = new Cell2(13);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 7:

						cell = new Cell2(15);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 8:

						cell = new Cell2(16);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;

					case 9:

						cell = new Cell2(17);

						cell.leftOutput = thirdSlotA;
						thirdSlotA = new FilterCondition(cell);

						break;
					}
				}

				thirdSlot.setSelected(thirdSlotA);
			}

			// Fourth slot, the second column, restored from indexes 21 and 22.
			if (((Value) summarySeries.elementAt(21)).asText().length() > 0) {

				summaryFKLabelFormat = ((IntValue) summarySeries.elementAt(22)).getInteger();

				FilterCondition fourthSlotA = new FilterCondition(section, (TextValue) summarySeries.elementAt(21));

				if (fourthSlotA.column instanceof CodeField) {

					Cell2 cell = new Cell2(12);

					cell.leftOutput = fourthSlotA;
					cell.leftInput = new IntValue(summaryFKLabelFormat);

					fourthSlotA = new FilterCondition(cell);
				}
				else {

					switch (summaryFKLabelFormat) {

					case 1:

						Cell2 cell = new Cell2(6);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 2:

						cell = new Cell2(7);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 3:

						cell = new Cell2(9);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 4:

						cell = new Cell2(10);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 5:

						cell = new Cell2(11);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 6:

						cell = new Cell2(13);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 7:

						cell = new Cell2(15);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 8:

						cell = new Cell2(16);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;

					case 9:

						cell = new Cell2(17);

						cell.leftOutput = fourthSlotA;
						fourthSlotA = new FilterCondition(cell);

						break;
					}
				}

				fourthSlot.setSelected(fourthSlotA);
			}

			// Fifth slot, restored from indexes 9 and 10. buildReport adds the SelectionPanel's
			// picked values for this column to its criteria.
			if (((Value) summarySeries.elementAt(9)).asText().length() > 0) {

				summaryFKLabelFormat = ((IntValue) summarySeries.elementAt(10)).getInteger();

				FilterCondition fifthSlotA = new FilterCondition(section, (TextValue) summarySeries.elementAt(9));

				if (fifthSlotA.column instanceof CodeField) {

					Cell2 cell = new Cell2(12);

					cell.leftOutput = fifthSlotA;
					cell.leftInput = new IntValue(summaryFKLabelFormat);

					fifthSlotA = new FilterCondition(cell);
				}
				else {

					switch (summaryFKLabelFormat) {

					case 1:

						Cell2 cell = new Cell2(6);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 2:

						cell = new Cell2(7);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 3:

						cell = new Cell2(9);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 4:

						cell = new Cell2(10);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 5:

						cell = new Cell2(11);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 6:

						cell = new Cell2(13);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 7:

						cell = new Cell2(15);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 8:

						cell = new Cell2(16);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;

					case 9:

						cell = new Cell2(17);

						cell.leftOutput = fifthSlotA;
						fifthSlotA = new FilterCondition(cell);

						break;
					}
				}

				fifthSlot.setSelected(fifthSlotA);
			}

			// The titles and row limit are kept in fields; the cast of the row limit requires the
			// stored value to be an Integer.
			titleOne = ((Value) summarySeries.elementAt(11)).asText();
			titleTwo = ((Value) summarySeries.elementAt(12)).asText();
			titleThree = ((Value) summarySeries.elementAt(13)).asText();
			rowLimit = (Integer) (((Value) summarySeries.elementAt(14)).getValue());

			// Widths A, B, C and D belong to the main, column, third and fourth slots, matching
			// the grid value buildReport uses for each slot.
			grid.setSelectedOption(((Integer) (((Value) summarySeries.elementAt(15)).getValue())).intValue());
			grid.setValueA((CurrencyValue) summarySeries.elementAt(16));
			grid.setValueB((CurrencyValue) summarySeries.elementAt(17));
			grid.setValueC((CurrencyValue) summarySeries.elementAt(20));
			grid.setValueD((CurrencyValue) summarySeries.elementAt(23));

			// Indexes 3 and 4 become the thresholds that getDecimalsA and getDecimalsB return.
			grid.setDecimalsA((IntValue) summarySeries.elementAt(3));
			grid.setDecimalsB((IntValue) summarySeries.elementAt(4));

			// Each saved filter row holds three values, matching the three per row that
			// saveSettings writes from collectFilterRows. They are read back in ascending key
			// order.
			Vector topLabels = new Vector();
			topLabels.add(new FilterCondition(SavedDistributionFilter.getInstance().getField(1)));
			topLabels.add(new FilterCondition(SavedDistributionFilter.getInstance().getField(2)));
			topLabels.add(new FilterCondition(SavedDistributionFilter.getInstance().getField(3)));

			Vector topCriteria = new Vector();
			topCriteria.add(new FilterNode(new FilterCondition(SavedDistributionFilter.getInstance().getField(0)), savedDistribution));

			Vector firstGroup = service.queryFirstSorted(SavedDistributionFilter.getInstance(), topLabels, topCriteria, 0, new FilterCondition(SavedDistributionFilter.getInstance().getKeyField()), SortOrder.ASCENDING);

			totals.loadRows(firstGroup);

			// Criteria passed in by the caller are appended after the saved ones, and the combined
			// list is applied back to the panel.
			if (currentTree != null) {

				Vector treeRows = totals.getCurrentFilter();
				treeRows.addAll(currentTree);
				totals.applyFilterRows(treeRows);
			}

			// Each saved aggregate row holds a code and a column text. Code 0 is a count and
			// becomes a null entry; codes 1 to 5 become kinds 4, 5, 18, 8 and 20, the inverse of
			// the mapping saveSettings writes. Each column also goes to the list for its menu, so
			// reopening a menu shows the saved choices.
			Vector aggLabels = new Vector();
			aggLabels.add(new FilterCondition(SavedDistributionResults.getInstance().getField(1)));
			aggLabels.add(new FilterCondition(SavedDistributionResults.getInstance().getField(2)));

			Vector aggCriteria = new Vector();
			aggCriteria.add(new FilterNode(new FilterCondition(SavedDistributionResults.getInstance().getField(0)), savedDistribution));

			Vector aggregateFilters = service.queryFirstSorted(SavedDistributionResults.getInstance(), aggLabels, aggCriteria, 0, new FilterCondition(SavedDistributionResults.getInstance().getKeyField()), SortOrder.ASCENDING);

			Vector initialAggs = new Vector();
			Vector list1 = new Vector();
			Vector list2 = new Vector();
			Vector list5 = new Vector();
			Vector list3 = new Vector();
			Vector list4 = new Vector();

			for (Vector aggregateFilter : (Vector<Vector>) aggregateFilters) {

				if (((IntValue) aggregateFilter.elementAt(0)).getInteger().intValue() == 0) {

					initialAggs.add(null);
				}

				if (((IntValue) aggregateFilter.elementAt(0)).getInteger().intValue() == 1) {

					FilterCondition aggregated = new FilterCondition(section, (TextValue) aggregateFilter.elementAt(1));

					if (aggregated != null) {

						Cell2 operation = new Cell2(4);
						operation.leftOutput = aggregated;
						initialAggs.add(operation);

						list1.add(aggregated);
					}
				}

				if (((IntValue) aggregateFilter.elementAt(0)).getInteger().intValue() == 2) {

					FilterCondition aggregated = new FilterCondition(section, (TextValue) aggregateFilter.elementAt(1));

					if (aggregated != null) {

						Cell2 operation = new Cell2(5);
						operation.leftOutput = aggregated;
						initialAggs.add(operation);

						list2.add(aggregated);
					}
				}

				if (((IntValue) aggregateFilter.elementAt(0)).getInteger().intValue() == 3) {

					FilterCondition aggregated = new FilterCondition(section, (TextValue) aggregateFilter.elementAt(1));

					if (aggregated != null) {

						Cell2 operation = new Cell2(18);
						operation.leftOutput = aggregated;
						initialAggs.add(operation);

						list3.add(aggregated);
					}
				}

				if (((IntValue) aggregateFilter.elementAt(0)).getInteger().intValue() == 4) {

					FilterCondition aggregated = new FilterCondition(section, (TextValue) aggregateFilter.elementAt(1));

					if (aggregated != null) {

						Cell2 operation = new Cell2(8);
						operation.leftOutput = aggregated;
						initialAggs.add(operation);

						list4.add(aggregated);
					}
				}

				if (((IntValue) aggregateFilter.elementAt(0)).getInteger().intValue() == 5) {

					FilterCondition aggregated = new FilterCondition(section, (TextValue) aggregateFilter.elementAt(1));

					if (aggregated != null) {

						Cell2 operation = new Cell2(20);
						operation.leftOutput = aggregated;
						initialAggs.add(operation);

						list5.add(aggregated);
					}
				}
			}

			// A column saved with code 1 returns to primaryGrouper, 2 to secondaryGrouper, 3 to
			// tertiaryGrouper, 4 to quaternaryGrouper and 5 to quinaryGrouper.
			primaryGrouper.setSelected(list1);
			primaryGrouper.setItems(primaryKeys);

			secondaryGrouper.setSelected(list2);
			secondaryGrouper.setItems(secondaryKeys);

			quinaryGrouper.setSelected(list5);
			quinaryGrouper.setItems(totalKeys);

			tertiaryGrouper.setSelected(list3);
			tertiaryGrouper.setItems(sortKeysA);

			quaternaryGrouper.setSelected(list4);
			quaternaryGrouper.setItems(sortKeysB);

			grid.setAggregates(initialAggs);
			// Same rule as the secondSlot listener in initModels: the grid is in check mode only
			// while the column slot is empty.
			grid.setCheckMode(secondSlot.getSelected() == null);

			// Built from the record key plus the auxiliary and name values at indexes 7 and 8;
			// getTitle shows its description.
			summaryRow = new ReferenceValue(savedDistribution, (NumericValue) summarySeries.elementAt(7), (TextValue) summarySeries.elementAt(8));

			Vector viewLabels = new Vector();
			viewLabels.add(new FilterCondition(VistaDistribucionesGuardadas.lookup().getField(1)));

			Vector viewCriteria = new Vector();
			viewCriteria.add(new FilterNode(new FilterCondition(VistaDistribucionesGuardadas.lookup().getField(0)), savedDistribution));

			Vector viewResults = service.queryFirstSorted(VistaDistribucionesGuardadas.lookup(), viewLabels, viewCriteria, 0, new FilterCondition(VistaDistribucionesGuardadas.lookup().getKeyField()), SortOrder.ASCENDING);

			for (Vector viewResult : (Vector<Vector>) viewResults) {

				names.add(((Value) viewResult.firstElement()).asText());
			}
		}
	}

	/**
	 * Depth-first search for a default row column. It returns the first direct item whose
	 * condition is on a ListField not sourced from Images; failing that, it recurses in order into
	 * each item for which hasValue is true. It returns null if the tree holds no such field.
	 */
	private FilterCondition findDataCell(Vector rows) {

		FilterCondition result = null;

		for (FilterItem row : (Vector<FilterItem>) rows) {

			// Direct children are checked before any descent, so a match at a shallower level wins
			// over one deeper in an earlier branch.
			if (row.condition != null && row.condition.column instanceof ListField && !((ListField) row.condition.column).getSource().equals(Images.getInstance())) {

				return row.condition;
			}
		}

		for (FilterItem row : (Vector<FilterItem>) rows) {

			if (row.hasValue()) {

				result = findDataCell(row.getItems());

				if (result != null) {

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Builds all menus, slots, the filter panel and the grid for the current section. Every
	 * constructor that finds a section calls it once, and the slot, menu and grid fields stay null
	 * until it runs.
	 */
	private void initModels() {

		// Fields hidden from the primary and secondary aggregate menus.
		Vector excluded = new Vector();
		excluded.add(PersonaTable.getInstance().getField(5));
		excluded.add(Articles.getInstance().getField(16));
		excluded.add(Articles.getInstance().getField(36));
		excluded.add(new JoinField(null, "", "", null, 6));

		primaryKeys = section.getFilteredTreeRows(true, null, excluded);
		secondaryKeys = section.getFilteredTreeRows(true, null, excluded);

		// The list keeps growing, so the remaining three menus hide these three fields on top of
		// the first four.
		excluded.add(BudgetDocument.getInstance().getField(1));
		excluded.add(BudgetDocument.getInstance().getField(54));
		excluded.add(PurchaseInvoice.getInstance().getField(49));

		totalKeys = section.getFilteredTreeRows(true, null, excluded);
		sortKeysA = section.getFilteredTreeRows(true, null, excluded);
		sortKeysB = section.getFilteredTreeRows(true, null, excluded);
		filterKeys = section.getTreeRows(true);

		primaryGrouper = new SelectionMenu(primaryKeys, new SumFieldsListener(this), true);
		secondaryGrouper = new SelectionMenu(secondaryKeys, new MeanFieldsListener(this), true);
		quinaryGrouper = new SelectionMenu(totalKeys, new MedianFieldsListener(this), true);
		tertiaryGrouper = new SelectionMenu(sortKeysA, new MinimumFieldsListener(this), true);
		quaternaryGrouper = new SelectionMenu(sortKeysB, new MaximumFieldsListener(this), true);

		// Only mainSlot is built with false. The report code never checks mainSlot for an empty
		// selection, while every other slot is checked for null.
		mainSlot = new PickerField(filterKeys, false);
		mainSlot.setSelected(findDataCell(filterKeys));

		secondSlot = new PickerField(filterKeys, true);
		// Keeps check mode on exactly while the column slot is empty. The lambda reads grid only
		// when an event fires, after the grid exists.
		secondSlot.addActionListener(event -> grid.setCheckMode(secondSlot.getSelected() == null));

		thirdSlot = new PickerField(filterKeys, true);
		fourthSlot = new PickerField(filterKeys, true);

		// The fifth slot gets a fresh tree list of its own. Changing it only marks the owner as
		// out of date; nothing is rebuilt here.
		fifthSlot = new PickerField(section.getTreeRows(true), true);
		fifthSlot.addActionListener(event -> owner.setUpToDate(false));

		totals = new FilterPanel(section);
		totals.addActionListener(event -> owner.onFilterChanged());

		// Built last because it embeds the component of every slot and of the filter panel.
		grid = new AggregatePanel(this, mainSlot.getComponent(), secondSlot.getComponent(), thirdSlot.getComponent(), fourthSlot.getComponent(), fifthSlot.getComponent(), totals.getComponent());
	}

	public void refresh() {

		owner.refresh();
	}

	/**
	 * Builds the table for the current slot and aggregate choices and returns it with its headings
	 * and total row. It also rewrites every field that getCellCriteria reads, so it must run
	 * before any cell is resolved. A null selection skips the fifth-slot restriction.
	 */
	public ReportColumns buildReport(SelectionPanel selection) {

		// These flags survive from the previous call and steer every later index calculation, so
		// they are cleared first.
		hasSecondary = false;
		hasPrimary = false;
		hasDetail = false;
		boolean isCalcInterval = false;
		grouped = false;
		detailRows = null;

		Vector otherRows = new Vector();
		Vector otherColumns = new Vector();

		// The base filter comes first, then the fifth slot's picked values from the
		// SelectionPanel, added only when both a panel and a fifth column exist.
		criteria = new Vector();
		criteria.addAll(totals.getCurrentFilter());
		if (selection != null && fifthSlot.getSelected() != null) {

			criteria.addAll(selection.getSelectionFor(fifthSlot.getSelected()));
		}

		columns = new Vector();
		FilterCondition mainColumn = mainSlot.getSelected();
		// Numeric columns with a positive width A are bucketed: a kind 1 cell pairs the column
		// with the width, and a kind 19 cell wraps that cell as its peer. Rows then come back as
		// IntValue bucket numbers, which the label step further down turns into from-to pairs.
		if (mainColumn.column instanceof RelationField || mainColumn.column instanceof NumberField || mainColumn.column instanceof DecimalField || mainColumn.column instanceof JoinField) {
			if (grid.getValueA().getCents() > 0) {
				Cell2 unitOperation = new Cell2(1);
				unitOperation.leftOutput = mainColumn;
				unitOperation.rightInput = grid.getValueA();
				Cell2 rangeOperation = new Cell2(19);
				rangeOperation.leftPeer = unitOperation;
				columns.add(new FilterCondition(rangeOperation));
			}
			else {
				columns.add(mainColumn);
			}
		}
		else {
			columns.add(mainColumn);
		}

		// grouped marks kinds 9 and 16, which get rolling windows. isCalcInterval marks every kind
		// whose row keys may be gap-filled.
		if (((FilterCondition) columns.lastElement()).operation != null) {

			if (((FilterCondition) columns.lastElement()).operation.kind == 9 || ((FilterCondition) columns.lastElement()).operation.kind == 16) {

				grouped = true;
			}

			if (((FilterCondition) columns.lastElement()).operation.kind == 10 ||
				((FilterCondition) columns.lastElement()).operation.kind == 6 ||
				((FilterCondition) columns.lastElement()).operation.kind == 7 ||
				((FilterCondition) columns.lastElement()).operation.kind == 9 ||
				((FilterCondition) columns.lastElement()).operation.kind == 13 ||
				((FilterCondition) columns.lastElement()).operation.kind == 15 ||
				((FilterCondition) columns.lastElement()).operation.kind == 16) {
				isCalcInterval = true;
			}
		}

		String primaryLabel = null;

		// A second row column is used only when the first is not grouped and the second is not
		// itself of kind 9 or 16. Otherwise it is ignored and hasPrimary stays false.
		if (!grouped && thirdSlot.getSelected() != null) {

			FilterCondition rowSecondColumn = thirdSlot.getSelected();
			if (rowSecondColumn.operation == null || rowSecondColumn.operation.kind != 9 && rowSecondColumn.operation.kind != 16) {
				if (rowSecondColumn.column instanceof RelationField || rowSecondColumn.column instanceof NumberField || rowSecondColumn.column instanceof DecimalField || rowSecondColumn.column instanceof JoinField) {
					if (grid.getValueC().getCents() > 0) {
						Cell2 unitOperation = new Cell2(1);
						unitOperation.leftOutput = rowSecondColumn;
						unitOperation.rightInput = grid.getValueC();
						Cell2 rangeOperation = new Cell2(19);
						rangeOperation.leftPeer = unitOperation;
						columns.add(new FilterCondition(rangeOperation));
					}
					else {
						columns.add(rowSecondColumn);
					}
				}
				else {
					columns.add(rowSecondColumn);
				}

				primaryLabel = rowSecondColumn.toLabel();
				hasPrimary = true;
			}
		}

		// Builds one query label list for all row columns. fkLabelRequests holds one flag per
		// entry of columns, true when an extra caption value follows that column. Example: an
		// IdField column with a matching caption field adds four values per record: id, auxiliary,
		// name and caption.
		Vector primaryLabels = new Vector();
		Vector fkLabelRequests = new Vector();

		for (FilterCondition column : (Vector<FilterCondition>) columns) {

			fkLabelRequests.add(false);
			primaryLabels.add(column);

			if (column.column instanceof IdField && column.column.getOwner() instanceof AttachmentBaseTable) {

				primaryLabels.add(new FilterCondition(((AttachmentBaseTable) column.column.getOwner()).getAuxiliaryField()));
				primaryLabels.add(new FilterCondition(((AttachmentBaseTable) column.column.getOwner()).getNameField()));

				for (Field aKeyField : (Vector<Field>) column.column.getOwner().getFields()) {

					// The caption field is the owner field whose label equals the label of the
					// option cached for that table. Only the first match is used.
					if (aKeyField.getLabel().equals(ValueCache.getValueOf(ValueCache.getOptionsFor((AttachmentBaseTable) column.column.getOwner())).getLabel())) {

						primaryLabels.add(new FilterCondition(aKeyField));
						// Replaces this column's false flag with true, so the flags stay aligned
						// with columns.
						fkLabelRequests.removeElementAt(fkLabelRequests.size() - 1);
						fkLabelRequests.add(true);
						break;
					}
				}
			}
		}

		// Values in each record follow the order of primaryLabels, so the index t below must
		// advance exactly as that list was built.
		Vector tableResults = service.queryBasic(section, primaryLabels, criteria);

		rows = new Vector();

		for (Vector tableResult : (Vector<Vector>) tableResults) {

			// With a second row column, each row key becomes a FractionValue of both values; the
			// placement step later builds the same pair to compare against it.
			if (hasPrimary) {

				int t = 0;
				Value primaryValue, secondaryValue;

				if (((FilterCondition) columns.get(0)).column instanceof IdField) {

					// An IdField key becomes a ReferenceValue from three consecutive values; when
					// its flag is set, the caption is a fourth.
					primaryValue = new ReferenceValue((LongValue) tableResult.get(t++), (NumericValue) tableResult.get(t++), (TextValue) tableResult.get(t++));

					if ((Boolean) (fkLabelRequests.get(0))) {

						((ReferenceValue) primaryValue).caption = (Value) tableResult.get(t++);
					}
				}
				else {

					primaryValue = (Value) tableResult.get(t++);
				}

				if (((FilterCondition) columns.get(1)).column instanceof IdField) {

					secondaryValue = new ReferenceValue((LongValue) tableResult.get(t++), (NumericValue) tableResult.get(t++), (TextValue) tableResult.get(t++));

					if ((Boolean) (fkLabelRequests.get(1))) {

						((ReferenceValue) secondaryValue).caption = (Value) tableResult.get(t++);
					}
				}
				else {

					secondaryValue = (Value) tableResult.get(t++);
				}

				rows.add(new FractionValue(primaryValue, secondaryValue));
				continue;
			}

			if (((FilterCondition) columns.get(0)).column instanceof IdField) {

				rows.add(new ReferenceValue((LongValue) tableResult.get(0), (NumericValue) tableResult.get(1), (TextValue) tableResult.get(2)));

				if ((Boolean) (fkLabelRequests.get(0))) {

					((ReferenceValue) rows.lastElement()).caption = (Value) tableResult.get(3);
				}
				continue;
			}

			rows.add((Value) tableResult.get(0));
		}

		// Natural ordering of the Values. This order is kept for the table rows, and an others row
		// is appended after them.
		Collections.sort(rows);

		// fill the periods that have no data between the first and the last row
		try {

			// Gaps are filled only for kinds in isCalcInterval, only without a second row column,
			// and only when the rows are grouped or the row threshold is 0. Any exception, such as
			// a cast of a non-date key or too few rows, abandons the fill and leaves the rows as
			// queried.
			if (isCalcInterval && !hasPrimary && (grouped || grid.getDecimalsA().getInteger().intValue() == 0)) {

				// Kind 13 keys are IntValues; each value from 0 to 23 that is missing is added.
				if (((FilterCondition) columns.lastElement()).operation.kind == 13) {

					for (int hour = 0; hour < 24; hour++) {

						if (!rows.contains(new IntValue(hour))) {

							rows.add(new IntValue(hour));
						}
					}
				}
				else {

					CalendarDate first = (CalendarDate) rows.firstElement();
					CalendarDate last = (CalendarDate) rows.lastElement();

					// A leading key printing as 0000-00-00 is skipped, and the walk starts from
					// the second key.
					if (first.toSqlString().equals("0000-00-00")) {

						first = (CalendarDate) rows.elementAt(1);
					}

					// The step depends on the kind: kind 10 advances by nextDay, kind 11 to the
					// next month, kind 7 to the next year and kinds 15 and 16 by nextWeek; the
					// else branch steps kinds 9 and 6 by nextMonthDate. Each walk stops when the
					// date equals last, which is already present.
					if (((FilterCondition) columns.lastElement()).operation.kind != 9 &&
						((FilterCondition) columns.lastElement()).operation.kind != 6) {

						if (((FilterCondition) columns.lastElement()).operation.kind == 10) {

							for (CalendarDate date = first; !date.equals(last); date = date.nextDay()) {

								if (!rows.contains(date)) {

									rows.add(date);
								}
							}
						}
						else if (((FilterCondition) columns.lastElement()).operation.kind == 11) {

							for (CalendarDate date = first; !date.equals(last); date = new CalendarDate(String.valueOf(date.nextMonth().getMonth()), 3)) {

								if (!rows.contains(date)) {

									rows.add(date);
								}
							}
						}
						else if (((FilterCondition) columns.lastElement()).operation.kind == 11) {

							for (CalendarDate date = first; !date.equals(last); date = new CalendarDate(String.valueOf(date.addDays(1).getWeekday()), 5)) {

								if (!rows.contains(date)) {

									rows.add(date);
								}
							}
						}
						else if (((FilterCondition) columns.lastElement()).operation.kind == 7) {

							for (CalendarDate date = first; !date.equals(last); date = new CalendarDate(String.valueOf(date.nextYear().getYear()), 2)) {

								if (!rows.contains(date)) {

									rows.add(date);
								}
							}
						}
						else if (((FilterCondition) columns.lastElement()).operation.kind == 16 || ((FilterCondition) columns.lastElement()).operation.kind == 15) {

							for (CalendarDate date = first; !date.equals(last); date = date.nextWeek()) {

								if (!rows.contains(date)) {

									rows.add(date);
								}
							}
						}
					}
					else {

						for (CalendarDate date = first; !date.equals(last); date = date.nextMonthDate()) {

							if (!rows.contains(date)) {

								rows.add(date);
							}
						}
					}
				}

				// Added keys were appended at the end, so the list is sorted again.
				Collections.sort(rows);
			}
		}
		catch (Exception e) {

		}

		Vector aggregates = new Vector();
		Vector aggregateLabels = new Vector();
		String secondaryLabel = null;

		// Column slot: built like the row column, but with width B. It is appended after the row
		// columns, so its values follow theirs in every result record.
		if (secondSlot.getSelected() != null) {

			FilterCondition detailColumn = secondSlot.getSelected();

			if (detailColumn.column instanceof RelationField || detailColumn.column instanceof NumberField || detailColumn.column instanceof DecimalField || detailColumn.column instanceof JoinField) {
				if (grid.getValueB().getCents() > 0) {
					Cell2 unitOperation = new Cell2(1);
					unitOperation.leftOutput = detailColumn;
					unitOperation.rightInput = grid.getValueB();
					Cell2 rangeOperation = new Cell2(19);
					rangeOperation.leftPeer = unitOperation;
					columns.add(new FilterCondition(rangeOperation));
				}
				else {
					columns.add(detailColumn);
				}
			}
			else {
				columns.add(detailColumn);
			}

			// Kind 9 or 16 on the column switches on column rolling windows and blocks a second
			// column.
			hasSecondGroup = ((FilterCondition) columns.lastElement()).operation != null
					&& (((FilterCondition) columns.lastElement()).operation.kind == 9 || ((FilterCondition) columns.lastElement()).operation.kind == 16);

			Vector secondaryLabels = new Vector();
			secondaryLabels.add((FilterCondition) columns.lastElement());

			// Flags are rebuilt for the column query: index 0 for the column, index 1 for the
			// second column.
			fkLabelRequests.clear();
			fkLabelRequests.add(false);
			if (((FilterCondition) columns.lastElement()).column instanceof IdField) {

				secondaryLabels.add(new FilterCondition(((AttachmentBaseTable) ((FilterCondition) columns.lastElement()).column.getOwner()).getAuxiliaryField()));
				secondaryLabels.add(new FilterCondition(((AttachmentBaseTable) ((FilterCondition) columns.lastElement()).column.getOwner()).getNameField()));

				for (Field aKeyField : (Vector<Field>) ((FilterCondition) columns.lastElement()).column.getOwner().getFields()) {

					if (aKeyField.getLabel().equals(ValueCache.getValueOf(ValueCache.getOptionsFor((AttachmentBaseTable) ((FilterCondition) columns.lastElement()).column.getOwner())).getLabel())) {

						secondaryLabels.add(new FilterCondition(aKeyField));
						fkLabelRequests.removeElementAt(fkLabelRequests.size() - 1);
						fkLabelRequests.add(true);
						break;
					}
				}
			}

			// A second column is used only when the first column is not grouped and the second is
			// not itself of kind 9 or 16. Its bucket width is D.
			if (!hasSecondGroup && fourthSlot.getSelected() != null) {

				fkLabelRequests.add(false);

				FilterCondition detailSecondColumn = fourthSlot.getSelected();

				if (detailSecondColumn.operation == null || detailSecondColumn.operation.kind != 9 && detailSecondColumn.operation.kind != 16) {
					if (detailSecondColumn.column instanceof RelationField || detailSecondColumn.column instanceof NumberField || detailSecondColumn.column instanceof DecimalField || detailSecondColumn.column instanceof JoinField) {
						if (grid.getValueD().getCents() > 0) {
							Cell2 unitOperation = new Cell2(1);
							unitOperation.leftOutput = detailSecondColumn;
							unitOperation.rightInput = grid.getValueD();
							Cell2 rangeOperation = new Cell2(19);
							rangeOperation.leftPeer = unitOperation;
							columns.add(new FilterCondition(rangeOperation));
						}
						else {
							columns.add(detailSecondColumn);
						}
					}
					else {
						columns.add(detailSecondColumn);
					}

					secondaryLabel = detailSecondColumn.toLabel();
					hasSecondary = true;

					secondaryLabels.add((FilterCondition) columns.lastElement());
					if (((FilterCondition) columns.lastElement()).column instanceof IdField) {

						secondaryLabels.add(new FilterCondition(((AttachmentBaseTable) ((FilterCondition) columns.lastElement()).column.getOwner()).getAuxiliaryField()));
						secondaryLabels.add(new FilterCondition(((AttachmentBaseTable) ((FilterCondition) columns.lastElement()).column.getOwner()).getNameField()));

						for (Field aKeyField : (Vector<Field>) ((FilterCondition) columns.lastElement()).column.getOwner().getFields()) {

							if (aKeyField.getLabel().equals(ValueCache.getValueOf(ValueCache.getOptionsFor((AttachmentBaseTable) ((FilterCondition) columns.lastElement()).column.getOwner())).getLabel())) {

								secondaryLabels.add(new FilterCondition(aKeyField));
								fkLabelRequests.removeElementAt(fkLabelRequests.size() - 1);
								fkLabelRequests.add(true);
								break;
							}
						}
					}
				}
			}

			// Uses the same criteria as the row query, so row keys and column keys come from the
			// same records.
			Vector secondaryResults = service.queryBasic(section, secondaryLabels, criteria);
			detailRows = new Vector();

			for (Vector secondaryResult : (Vector<Vector>) secondaryResults) {

				if (hasSecondary) {

					int t = 0;
					Value primaryValue, secondaryValue;

					// The last two entries of columns are the column and the second column.
					if (((FilterCondition) columns.get(columns.size() - 2)).column instanceof IdField) {

						primaryValue = new ReferenceValue((LongValue) secondaryResult.get(t++), (NumericValue) secondaryResult.get(t++), (TextValue) secondaryResult.get(t++));

						if ((Boolean) (fkLabelRequests.get(0))) {

							((ReferenceValue) primaryValue).caption = (Value) secondaryResult.get(t++);
						}
					}
					else {

						primaryValue = (Value) secondaryResult.get(t++);
					}

					if (((FilterCondition) columns.get(columns.size() - 1)).column instanceof IdField) {

						secondaryValue = new ReferenceValue((LongValue) secondaryResult.get(t++), (NumericValue) secondaryResult.get(t++), (TextValue) secondaryResult.get(t++));

						if ((Boolean) (fkLabelRequests.get(1))) {

							((ReferenceValue) secondaryValue).caption = (Value) secondaryResult.get(t++);
						}
					}
					else {

						secondaryValue = (Value) secondaryResult.get(t++);
					}

					detailRows.add(new FractionValue(primaryValue, secondaryValue));
					continue;
				}

				if (((FilterCondition) columns.get(columns.size() - 1)).column instanceof IdField) {

					detailRows.add(new ReferenceValue((LongValue) secondaryResult.get(0), (NumericValue) secondaryResult.get(1), (TextValue) secondaryResult.get(2)));

					if ((Boolean) (fkLabelRequests.get(0))) {

						((ReferenceValue) detailRows.lastElement()).caption = (Value) secondaryResult.get(3);
					}
					continue;
				}

				detailRows.add((Value) secondaryResult.get(0));
			}

			Collections.sort(detailRows);
			// Gap filling for columns runs only when they are grouped: kind 9 steps by
			// nextMonthDate and the other kind by nextWeek. A leading 0000-00-00 key is skipped,
			// which requires a second key.
			if (hasSecondGroup && detailRows.size() > 0) {

				CalendarDate first = (CalendarDate) detailRows.firstElement();
				CalendarDate last = (CalendarDate) detailRows.lastElement();

				if (first.toSqlString().equals("0000-00-00")) {

					first = (CalendarDate) detailRows.elementAt(1);
				}

				if (((FilterCondition) columns.lastElement()).operation.kind == 9) {

					for (CalendarDate date = first; !date.equals(last); date = date.nextMonthDate()) {

						if (!detailRows.contains(date)) {

							detailRows.add(date);
						}
					}
				}
				else {

					for (CalendarDate date = first; !date.equals(last); date = date.nextWeek()) {

						if (!detailRows.contains(date)) {

							detailRows.add(date);
						}
					}
				}

				Collections.sort(detailRows);
			}

			// With a column slot, only the one selected aggregate is shown, spread across the
			// column keys.
			hasDetail = true;
			aggregates.add(grid.getSelectedAggregate());
		}
		else {

			hasSecondGroup = false;
			// Without a column slot, each checked aggregate becomes one value column; a null entry
			// means a count.
			aggregates = grid.getCheckedAggregates();

			for (Cell2 aChecked : (Vector<Cell2>) aggregates) {
				if (aChecked == null) {

					aggregateLabels.add(Messages.get("contar"));
					continue;
				}

				String agString;

				// Message key chosen by kind. Any kind other than 4, 5, 18 and 20 takes maximoDe1,
				// which covers kind 8.
				switch (aChecked.kind) {

				case 4:

					agString = "sumaDe1";

					break;

				case 5:

					agString = "mediaDe1";

					break;

				case 18:

					agString = "minimoDe1";

					break;

				case 20:

					agString = "medianaDe1";

					break;

				default:

					agString = "maximoDe1";

					break;
				}

				aggregateLabels.add(Messages.format(agString, new String[] { aChecked.leftOutput.toLabel() }));
			}
		}

		// The label column's heading joins the row, second row, column and second column labels
		// with " / ". IdField slots show the owning table's display name instead of the column
		// label.
		Vector columnHeadings = new Vector();

		headers = new Vector();

		String mainColumnHeading = "";

		if (mainSlot.getSelected().column instanceof IdField) {

			mainColumnHeading = mainColumnHeading + mainSlot.getSelected().column.getOwner().getDisplayName(1);
		}
		else {

			mainColumnHeading = mainColumnHeading + mainSlot.getSelected().toLabel();
		}

		if (primaryLabel != null) {
			mainColumnHeading += " / " + primaryLabel;
		}

		if (secondSlot.getSelected() != null) {

			if (secondSlot.getSelected().column instanceof IdField) {

				mainColumnHeading += " / " + secondSlot.getSelected().column.getOwner().getDisplayName(1);
			}
			else {

				mainColumnHeading += " / " + secondSlot.getSelected().toLabel();
			}

			if (secondaryLabel != null) {
				mainColumnHeading += " / " + secondaryLabel;
			}
		}

		columnHeadings.add(mainColumnHeading);

		// Each column key becomes a header. Bucket numbers turn into from-to pairs, pairs of keys
		// stay pairs, and each heading is the header's text.
		if (hasDetail) {

			for (int d = 0; d < detailRows.size(); d++) {

				Value lab = (Value) detailRows.elementAt(d);

				if (lab instanceof FractionValue) {

					lab = ((FractionValue) lab).first;
				}

				Value lab2;

				FilterCondition detailColumn = secondSlot.getSelected();

				if (!(detailColumn.column instanceof RelationField) && !(detailColumn.column instanceof NumberField) && !(detailColumn.column instanceof DecimalField) && !(detailColumn.column instanceof JoinField)
					|| grid.getValueB().getCents() <= 0L) {

					lab2 = lab;
				}
				else {

					CurrencyValue unit = grid.getValueB();

					IntValue bucket = (IntValue) lab;

					int dec = 0;

					// Decimals are shown only when the width is not a whole unit. Example: a width
					// of 250 cents gives dec 2, and bucket 3 spans 750 to 1000 cents, shown as
					// 7.50 to 10.00.
					if (unit.getCents().longValue() % 100L != 0L) {
						dec = 2;
					}

					CurrencyValue from = FixedPointMath.fromCents(bucket.getInteger().intValue() * unit.getCents().longValue(), dec);
					CurrencyValue to = FixedPointMath.fromCents(from.getCents().longValue() + unit.getCents().longValue(), dec);

					lab2 = new PairValue(from, to);
				}

				lab = (Value) detailRows.elementAt(d);

				if (lab instanceof FractionValue) {

					Value secondPart = ((FractionValue) lab).second;

					FilterCondition detailSecondColumn = fourthSlot.getSelected();

					Value lab3;

					if (!(detailSecondColumn.column instanceof RelationField) && !(detailSecondColumn.column instanceof NumberField) && !(detailSecondColumn.column instanceof DecimalField) && !(detailSecondColumn.column instanceof JoinField)
						|| grid.getValueD().getCents() <= 0L) {

						lab3 = secondPart;
					}
					else {

						CurrencyValue unit = grid.getValueD();

						IntValue bucket = (IntValue) secondPart;

						int dec = 0;

						if (unit.getCents().longValue() % 100L != 0L) {
							dec = 2;
						}

						CurrencyValue from = FixedPointMath.fromCents(bucket.getInteger().intValue() * unit.getCents().longValue(), dec);
						CurrencyValue to = FixedPointMath.fromCents(from.getCents().longValue() + unit.getCents().longValue(), dec);

						lab3 = new PairValue(from, to);
					}

					headers.add(new FractionValue(lab2, lab3));
				}
				else {

					headers.add(lab2);
				}

				columnHeadings.add(((Value) headers.lastElement()).asText());
			}

			// A total column is added only for counts and kind 4. The placement step later adds
			// into it at index detailRows.size() + 1.
			if (aggregates.firstElement() == null ||
				((Cell2) aggregates.firstElement()).kind == 4) {

				columnHeadings.add(Messages.get("total"));
			}
		}
		else {

			columnHeadings.addAll(aggregateLabels);
		}

		// One vector per row key: the label at index 0, then one zero cell per column key plus the
		// optional total. Without a column slot, there is one zero cell per aggregate instead.
		Vector tableRows = new Vector();

		for (int r = 0; r < rows.size(); r++) {

			tableRows.add(new Vector());

			Value lab = (Value) rows.elementAt(r);

			if (lab instanceof FractionValue) {

				lab = ((FractionValue) lab).first;
			}

			Value lab2;

			// Bucketed rows use width A for the main part and width C for the second row part.
			FilterCondition rowColumn = mainSlot.getSelected();

			if (!(rowColumn.column instanceof RelationField) && !(rowColumn.column instanceof NumberField) && !(rowColumn.column instanceof DecimalField) && !(rowColumn.column instanceof JoinField)
				|| grid.getValueA().getCents() <= 0L) {

				lab2 = lab;
			}
			else {

				CurrencyValue unit = grid.getValueA();

				IntValue bucket = (IntValue) lab;

				int dec = 0;

				if (unit.getCents().longValue() % 100L != 0L) {
					dec = 2;
				}

				CurrencyValue from = FixedPointMath.fromCents(bucket.getInteger().intValue() * unit.getCents().longValue(), dec);
				CurrencyValue to = FixedPointMath.fromCents(from.getCents().longValue() + unit.getCents().longValue(), dec);

				lab2 = new PairValue(from, to);
			}

			lab = (Value) rows.elementAt(r);

			if (lab instanceof FractionValue) {

				Value secondPart = ((FractionValue) lab).second;

				FilterCondition rowSecondColumn = thirdSlot.getSelected();

				Value lab3;

				if (!(rowSecondColumn.column instanceof RelationField) && !(rowSecondColumn.column instanceof NumberField) && !(rowSecondColumn.column instanceof DecimalField) && !(rowSecondColumn.column instanceof JoinField)
					|| grid.getValueC().getCents() <= 0L) {

					lab3 = secondPart;
				}
				else {

					CurrencyValue unit = grid.getValueC();

					IntValue bucket = (IntValue) secondPart;

					int dec = 0;

					if (unit.getCents().longValue() % 100L != 0L) {
						dec = 2;
					}

					CurrencyValue from = FixedPointMath.fromCents(bucket.getInteger().intValue() * unit.getCents().longValue(), dec);
					CurrencyValue to = FixedPointMath.fromCents(from.getCents().longValue() + unit.getCents().longValue(), dec);

					lab3 = new PairValue(from, to);
				}

				((Vector) tableRows.lastElement()).add(new FractionValue(lab2, lab3));
			}
			else {

				((Vector) tableRows.lastElement()).add(lab2);
			}

			if (hasDetail) {

				for (int d = 0; d < detailRows.size(); d++) {

					Value h = new IntValue(0);

					if (aggregates.firstElement() != null && grid.getSelectedOptionIndex() != 3) {

						// Cells for an aggregate start as DecimalValues with the aggregate's
						// required height, and counts (and every cell in mode 3, which writes 1
						// or 0) start as IntValue. The later adds cast by this type.
						h = new DecimalValue(0L, ((Cell2) aggregates.firstElement()).getRequiredHeight());
					}

					((Vector) tableRows.lastElement()).add(h);
				}

				if (aggregates.firstElement() == null || ((Cell2) aggregates.firstElement()).kind == 4) {

					Value t = new IntValue(0);

					if (aggregates.firstElement() != null && grid.getSelectedOptionIndex() != 3) {

						t = new DecimalValue(0L, ((Cell2) aggregates.firstElement()).getRequiredHeight());
					}

					((Vector) tableRows.lastElement()).add(t);
				}
			}
			else {

				// Without a column slot every aggregate gets its own cell: counts start as
				// IntValue and the others as DecimalValue, whatever the display mode.
				for (int aggregateIndex = 0; aggregateIndex < aggregates.size(); aggregateIndex++) {

					Value t = new IntValue(0);

					if (aggregates.elementAt(aggregateIndex) != null) {

						t = new DecimalValue(0L, ((Cell2) aggregates.elementAt(aggregateIndex)).getRequiredHeight());
					}

					((Vector) tableRows.lastElement()).add(t);
				}
			}
		}

		// Modes 1 and 2 convert the cells into percentages at the end; mode 3 writes 1 or 0 into
		// each cell.
		int displayMode = grid.getSelectedOptionIndex();

		// Total row: index 0 is blank so it sits under the labels. Kinds 18, 8, 5 and 20 get empty
		// text and are never summed; counts and the other kinds get a zero cell that the totals
		// loop fills.
		Vector rowTotals = new Vector();
		rowTotals.add(new TextValue(""));

		if (hasDetail) {

			for (int d = 0; d < detailRows.size(); d++) {

				if (aggregates.firstElement() != null &&
					(((Cell2) aggregates.firstElement()).kind == 18 ||
					 ((Cell2) aggregates.firstElement()).kind == 8 ||
					 ((Cell2) aggregates.firstElement()).kind == 5 ||
					 ((Cell2) aggregates.firstElement()).kind == 20)) {

					rowTotals.add(new TextValue(""));
				}
				else {

					Value h = new IntValue(0);

					if (aggregates.firstElement() != null && displayMode != 3) {

						h = new DecimalValue(0L, ((Cell2) aggregates.firstElement()).getRequiredHeight());
					}

					rowTotals.add(h);
				}
			}

			if (aggregates.firstElement() == null || ((Cell2) aggregates.firstElement()).kind == 4) {

				Value t = new IntValue(0);

				if (aggregates.firstElement() != null && displayMode != 3) {

					t = new DecimalValue(0L, ((Cell2) aggregates.firstElement()).getRequiredHeight());
				}

				rowTotals.add(t);
			}
		}
		else {

			for (int aggregateIndex = 0; aggregateIndex < aggregates.size(); aggregateIndex++) {

				if (aggregates.elementAt(aggregateIndex) != null &&
					(((Cell2) aggregates.elementAt(aggregateIndex)).kind == 18 ||
					 ((Cell2) aggregates.elementAt(aggregateIndex)).kind == 8 ||
					 ((Cell2) aggregates.elementAt(aggregateIndex)).kind == 5 ||
					 ((Cell2) aggregates.elementAt(aggregateIndex)).kind == 20)) {

					rowTotals.add(new TextValue(""));
				}
				else {

					Value t = new IntValue(0);

					if (aggregates.elementAt(aggregateIndex) != null && displayMode != 3) {

						t = new DecimalValue(0L, ((Cell2) aggregates.elementAt(aggregateIndex)).getRequiredHeight());
					}

					rowTotals.add(t);
				}
			}
		}

		for (int aggregateIndex = 0; aggregateIndex < aggregates.size(); aggregateIndex++) {

			Vector cellCriteria = criteria;

			// When the criteria need parameters, the matching record keys are fetched first, and
			// the aggregate query filters on that key list instead.
			if (FilterNode.anyRequiresParam(criteria)) {

				Vector keys = service.queryKeys(section, criteria);

				cellCriteria = new Vector();
				cellCriteria.add(new FilterNode(new FilterCondition(section.getKeyField()), keys));
			}

			Vector resultRows;

			if (aggregates.elementAt(aggregateIndex) != null && ((Cell2) aggregates.elementAt(aggregateIndex)).kind == 20) {

				// the median is read as the middle record of every group
				resultRows = service.queryByOperation(section, (Cell2) null, columns, cellCriteria);

				// Median: the null-operation query returns each group's grouping values followed
				// by an Integer, used here as the group's size. For each group, its grouping
				// values are added as criteria, and one record is read at offset (size - 1) / 2,
				// sorted ascending on the aggregated column. Example: size 5 gives offset 2, the
				// third of five; size 4 gives offset 1, the lower middle.
				for (Vector t : (Vector<Vector>) resultRows) {

					// A clone per group keeps one group's extra nodes out of the shared criteria
					// list.
					Vector cc = (Vector) cellCriteria.clone();

					for (int k = 0; k < columns.size(); k++) {

						cc.add(new FilterNode((FilterCondition) columns.elementAt(k), (Value) t.elementAt(k)));
					}

					Vector order = new Vector();
					order.add(((Cell2) aggregates.elementAt(aggregateIndex)).leftOutput);
					Vector sortDirection = new Vector();
					sortDirection.add(SortOrder.ASCENDING);

					Vector lookupResult = service.queryPaged(section, order, cc,
							(((Integer) ((Value) t.elementAt(t.size() - 1)).getValue()).intValue() - 1) / 2, 1, order, sortDirection, false, false, false);

					if (lookupResult.size() > 0) {

						// The group's last value is replaced by the middle record's value, so the
						// placement step treats it like any other aggregate result.
						t.setElementAt((Value) (((Vector) lookupResult.firstElement()).firstElement()), t.size() - 1);
					}
				}
			}
			else {

				resultRows = service.queryByOperation(section, (Cell2) aggregates.elementAt(aggregateIndex), columns, cellCriteria);
			}

			// Positions in each result record: the row column at 0, then, when present, the second
			// row column, the column and the second column, then the value. Example: a second row
			// column plus a column slot, with no second column, give positions 1 and 2 and the
			// value at 3.
			int currentTreeColumn = 0;
			int currentDetailColumn = -1;
			int currentColumn = -1;
			int currentSecondaryTreeColumn = -1;

			int i = 1;

			if (hasPrimary) {
				currentColumn = i++;
			}

			if (hasDetail) {
				currentDetailColumn = i++;
			}

			if (hasSecondary) {
				currentSecondaryTreeColumn = i++;
			}

			int currentValueColumn = i;

			for (int t = 0; t < resultRows.size(); t++) {

				Vector result = (Vector) resultRows.elementAt(t);

				int r2 = -1;
				int r3 = -1;

				// Finds this record's row key. TextValue keys compare with matches and other keys
				// with equals; with a second row column, a pair is built from both values for the
				// comparison. A record with no matching key leaves r2 at -1 and is dropped.
				for (int r = 0; r < rows.size(); r++) {

					if (rows.elementAt(r) instanceof TextValue) {

						if (((TextValue) rows.elementAt(r)).matches(result.elementAt(currentTreeColumn))) {

							r2 = r;
							break;
						}
					}
					else if (currentColumn == -1) {

						if (((Value) rows.elementAt(r)).equals(result.elementAt(currentTreeColumn))) {

							r2 = r;
							break;
						}
					}
					else if (((Value) rows.elementAt(r)).equals(
							new FractionValue((Value) result.elementAt(currentTreeColumn), (Value) result.elementAt(currentColumn)))) {

						r2 = r;
						break;
					}
				}

				// The same search among the column keys, using the column and second column
				// positions.
				if (hasDetail) {

					for (int k = 0; k < detailRows.size(); k++) {

						if (detailRows.elementAt(k) instanceof TextValue) {

							if (((TextValue) detailRows.elementAt(k)).matches(result.elementAt(currentDetailColumn))) {

								r3 = k;
								break;
							}
						}
						else if (currentSecondaryTreeColumn == -1) {

							if (((Value) detailRows.elementAt(k)).equals(result.elementAt(currentDetailColumn))) {

								r3 = k;
								break;
							}
						}
						else if (((Value) detailRows.elementAt(k)).equals(
								new FractionValue((Value) result.elementAt(currentDetailColumn), (Value) result.elementAt(currentSecondaryTreeColumn)))) {

							r3 = k;
							break;
						}
					}
				}

				Object cellValue = result.elementAt(currentValueColumn);

				// Without a column match, the value goes to the aggregate's own cell, 1 +
				// aggregateIndex. In mode 3, non-date values become 1 when nonzero and 0
				// otherwise.
				if (r2 > -1 && r3 == -1) {

					if (displayMode == 3 &&
						!(cellValue instanceof CalendarDate) &&
						!(cellValue instanceof DateTime) &&
						!(cellValue instanceof TimeOfDay)) {

						if (((Number) ((Value) cellValue).getValue()).longValue() != 0L) {

							((Vector) tableRows.elementAt(r2)).setElementAt(new IntValue(1), 1 + aggregateIndex);
						}
						else {

							((Vector) tableRows.elementAt(r2)).setElementAt(new IntValue(0), 1 + aggregateIndex);
						}
					}
					else {

						((Vector) tableRows.elementAt(r2)).setElementAt((Value) cellValue, 1 + aggregateIndex);
					}
				}
				else if (r2 > -1) {

					// Dates and times are copied as they are and are never added to the row total.
					if (!(cellValue instanceof CalendarDate) &&
						!(cellValue instanceof DateTime) &&
						!(cellValue instanceof TimeOfDay)) {

						// Mode 3 writes 1 or 0, and each nonzero cell adds 1 to the row's total
						// cell.
						if (displayMode == 3) {

							if (((Number) ((Value) cellValue).getValue()).longValue() != 0L) {

								((Vector) tableRows.elementAt(r2)).setElementAt(new IntValue(1), r3 + 1);
								((IntValue) (((Vector) tableRows.elementAt(r2)).elementAt(detailRows.size() + 1))).add(new IntValue(1));
							}
							else {

								((Vector) tableRows.elementAt(r2)).setElementAt(new IntValue(0), r3 + 1);
							}
						}
						else {

							((Vector) tableRows.elementAt(r2)).setElementAt((Value) cellValue, r3 + 1);

							// Values are added to the row total only for kind 4 and for counts,
							// the two cases that have a total column.
							if (aggregates.firstElement() != null) {

								if (((Cell2) aggregates.firstElement()).kind == 4) {

									((DecimalValue) (((Vector) tableRows.elementAt(r2)).elementAt(detailRows.size() + 1))).add((DecimalValue) cellValue);
								}
							}
							else {

								((IntValue) (((Vector) tableRows.elementAt(r2)).elementAt(detailRows.size() + 1))).add((IntValue) cellValue);
							}
						}
					}
					else {

						((Vector) tableRows.elementAt(r2)).setElementAt((Value) cellValue, r3 + 1);
					}
				}
			}
		}

		// Column totals sum each column over all rows. A count column whose total is below the
		// column threshold is marked for merging, but only with a column slot and no column
		// windows, and never the last cell, which holds the row total.
		for (int x = 1; x < rowTotals.size(); x++) {

			if (rowTotals.elementAt(x) instanceof DecimalValue) {

				for (int y = 0; y < tableRows.size(); y++) {

					((DecimalValue) rowTotals.elementAt(x)).add((DecimalValue) (((Vector) tableRows.elementAt(y)).elementAt(x)));
				}
			}
			else if (rowTotals.elementAt(x) instanceof IntValue) {

				for (int y = 0; y < tableRows.size(); y++) {

					((IntValue) rowTotals.elementAt(x)).add((IntValue) (((Vector) tableRows.elementAt(y)).elementAt(x)));
				}

				if (hasDetail && !hasSecondGroup && x < rowTotals.size() - 1
					&& ((Value) rowTotals.elementAt(x)).compareTo(grid.getDecimalsB()) < 0) {

					otherColumns.add(Integer.valueOf(x));
				}
			}
		}

		// columns below the threshold are merged into one "others" column
		if (otherColumns.size() > 0) {

			Vector otherValues = null;
			Value otherTotal = null;

			// Marked columns are handled from the highest index down, so each removal leaves the
			// pending lower indexes valid. The first column handled seeds the others column, and
			// later ones are added into it. headers has no label entry, hence index - 1.
			for (int i = otherColumns.size() - 1; i >= 0; i--) {

				int index = ((Integer) otherColumns.elementAt(i)).intValue();

				columnHeadings.removeElementAt(index);
				headers.removeElementAt(index - 1);

				if (otherValues == null) {

					otherValues = new Vector();
					otherTotal = (Value) rowTotals.elementAt(index);

					for (int r = 0; r < tableRows.size(); r++) {

						otherValues.add((Value) ((Vector) tableRows.elementAt(r)).elementAt(index));
						((Vector) tableRows.elementAt(r)).removeElementAt(index);
					}
				}
				else if (aggregates.firstElement() != null) {

					for (int r = 0; r < tableRows.size(); r++) {

						((DecimalValue) otherValues.elementAt(r)).add((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(index));
						((Vector) tableRows.elementAt(r)).removeElementAt(index);
					}

					((DecimalValue) otherTotal).add((DecimalValue) rowTotals.elementAt(index));
				}
				else {

					for (int r = 0; r < tableRows.size(); r++) {

						((IntValue) otherValues.elementAt(r)).add((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(index));
						((Vector) tableRows.elementAt(r)).removeElementAt(index);
					}

					((IntValue) otherTotal).add((IntValue) rowTotals.elementAt(index));
				}

				rowTotals.removeElementAt(index);
			}

			// The others column goes after the remaining data columns and, with a column slot,
			// before the last one, the total. The null added to headers makes getCellCriteria
			// return null for it.
			int position = ((Vector) tableRows.elementAt(0)).size();

			if (hasDetail) {
				position--;
			}

			columnHeadings.insertElementAt("- " + Messages.get("otros").toUpperCase() + " -", position);
			headers.add(null);

			for (int r = 0; r < tableRows.size(); r++) {

				((Vector) tableRows.elementAt(r)).insertElementAt((Value) otherValues.elementAt(r), position);
			}

			rowTotals.insertElementAt(otherTotal, position);
		}

		// rows below the threshold are merged into one "others" row
		if (!grouped) {

			// Only ungrouped rows are merged. With a column slot, a row is merged when its last
			// cell, the total, is an IntValue below the row threshold; without one, when any
			// IntValue cell is below it. Example: threshold 5 and row totals 2, 10 and 3 merge the
			// first and third rows into one others row holding 5, placed after the row holding 10.
			if (hasDetail) {

				for (int r = 0; r < tableRows.size(); r++) {

					if (((Vector) tableRows.elementAt(r)).lastElement() instanceof IntValue
						&& ((IntValue) ((Vector) tableRows.elementAt(r)).lastElement()).compareWith(grid.getDecimalsA()) < 0) {

						otherRows.add(Integer.valueOf(r));
					}
				}
			}
			else {

				for (int r = 0; r < tableRows.size(); r++) {

					for (int c = 1; c < ((Vector) tableRows.elementAt(r)).size(); c++) {

						if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof IntValue
							&& ((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).compareWith(grid.getDecimalsA()) < 0) {

							otherRows.add(Integer.valueOf(r));
							break;
						}
					}
				}
			}

			if (otherRows.size() > 0) {

				Vector otherRow = null;

				// Processed from the highest index down: the first row met is relabelled as the
				// others row and the rest are added into it. Each row is removed, and the others
				// row is appended last.
				for (int i = otherRows.size() - 1; i >= 0; i--) {

					int index = ((Integer) otherRows.elementAt(i)).intValue();

					if (otherRow == null) {

						otherRow = (Vector) tableRows.elementAt(index);
						otherRow.setElementAt(new TextValue("- " + Messages.get("otros").toUpperCase() + " -"), 0);
					}
					else {

						for (int c = 1; c < ((Vector) tableRows.elementAt(index)).size(); c++) {

							if (otherRow.elementAt(c) instanceof DecimalValue) {

								((DecimalValue) otherRow.elementAt(c)).add((DecimalValue) ((Vector) tableRows.elementAt(index)).elementAt(c));
							}
							else {

								((IntValue) otherRow.elementAt(c)).add((IntValue) ((Vector) tableRows.elementAt(index)).elementAt(c));
							}
						}
					}

					tableRows.removeElementAt(index);
				}

				tableRows.add(otherRow);
			}
		}

		// Labels for every row except the appended others row, which gets a null label.
		rowLabels = new Vector();

		for (int r = 0; r < tableRows.size() - (otherRows.size() > 0 ? 1 : 0); r++) {

			rowLabels.add((Value) ((Vector) tableRows.elementAt(r)).elementAt(0));
		}

		if (otherRows.size() > 0) {

			rowLabels.add(null);
		}

		// cumulative rows: each period adds the previous eleven months or fifty-one weeks
		if (grouped) {

			if (((FilterCondition) columns.firstElement()).operation.kind == 9) {

				// Rows are walked from the last back to index 11, so each row adds earlier rows
				// that have not been accumulated yet. Example: row 11 becomes the sum of rows 0 to
				// 11, and row 12 the sum of rows 1 to 12.
				for (int r = tableRows.size() - 1; r >= 11; r--) {

					for (int c = 1; c < ((Vector) tableRows.elementAt(r)).size(); c++) {

						for (int previous = r - 11; previous < r; previous++) {

							if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof DecimalValue) {

								((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((DecimalValue) ((Vector) tableRows.elementAt(previous)).elementAt(c));
							}
							else {

								((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((IntValue) ((Vector) tableRows.elementAt(previous)).elementAt(c));
							}
						}
					}
				}

				// The first eleven rows have no full twelve-row window, so they are dropped
				// together with their labels. This keeps rowLabels aligned with
				// tableRows. Example: fourteen monthly rows leave three rows, and each
				// of them is the sum of twelve months.
				for (int i = 0; i < 11 && tableRows.size() > 0; i++) {

					tableRows.removeElementAt(0);
					rowLabels.removeElementAt(0);
				}
			}
			else {

				// The other grouped kind uses a 52-row window: each row from index 51 adds the 51
				// rows before it, and the first 51 rows are dropped afterwards.
				for (int r = tableRows.size() - 1; r >= 51; r--) {

					for (int c = 1; c < ((Vector) tableRows.elementAt(r)).size(); c++) {

						for (int previous = r - 51; previous < r; previous++) {

							if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof DecimalValue) {

								((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((DecimalValue) ((Vector) tableRows.elementAt(previous)).elementAt(c));
							}
							else {

								((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((IntValue) ((Vector) tableRows.elementAt(previous)).elementAt(c));
							}
						}
					}
				}

				for (int i = 0; i < 51 && tableRows.size() > 0; i++) {

					tableRows.removeElementAt(0);
					rowLabels.removeElementAt(0);
				}
			}
		}

		// cumulative columns, same as the rows above
		if (hasSecondGroup) {

			if (((FilterCondition) columns.lastElement()).operation.kind == 9) {

				// Same windows across columns. Index 0 is the label, so column 12 is the first
				// with eleven earlier data columns; walking from the right means each cell adds
				// predecessors that are still unaccumulated.
				for (int r = 0; r < tableRows.size(); r++) {

					for (int c = ((Vector) tableRows.elementAt(r)).size() - 1; c >= 12; c--) {

						for (int previous = c - 11; previous < c; previous++) {

							if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof DecimalValue) {

								((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(previous));
							}
							else {

								((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(previous));
							}
						}
					}
				}

				// The total row gets the same window.
				for (int c = rowTotals.size() - 1; c >= 12; c--) {

					for (int previous = c - 11; previous < c; previous++) {

						if (rowTotals.elementAt(c) instanceof DecimalValue) {

							((DecimalValue) rowTotals.elementAt(c)).add((DecimalValue) rowTotals.elementAt(previous));
						}
						else {

							((IntValue) rowTotals.elementAt(c)).add((IntValue) rowTotals.elementAt(previous));
						}
					}
				}

				// The first eleven data columns are dropped from every row, the total row and the
				// headings. headers has no label entry, so its index 0 is the one removed.
				for (int i = 0; i < 11 && tableRows.size() > 0 && ((Vector) tableRows.elementAt(0)).size() > 1; i++) {

					for (int r = 0; r < tableRows.size(); r++) {

						((Vector) tableRows.elementAt(r)).removeElementAt(1);
					}

					rowTotals.removeElementAt(1);
					columnHeadings.removeElementAt(1);
					headers.removeElementAt(0);
				}
			}
			else {

				// The other grouped kind uses 52-column windows, with column 52 as the first
				// complete one, and drops 51 columns.
				for (int r = 0; r < tableRows.size(); r++) {

					for (int c = ((Vector) tableRows.elementAt(r)).size() - 1; c >= 52; c--) {

						for (int previous = c - 51; previous < c; previous++) {

							if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof DecimalValue) {

								((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((DecimalValue) ((Vector) tableRows.elementAt(r)).elementAt(previous));
							}
							else {

								((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(c)).add((IntValue) ((Vector) tableRows.elementAt(r)).elementAt(previous));
							}
						}
					}
				}

				for (int c = rowTotals.size() - 1; c >= 52; c--) {

					for (int previous = c - 51; previous < c; previous++) {

						if (rowTotals.elementAt(c) instanceof DecimalValue) {

							((DecimalValue) rowTotals.elementAt(c)).add((DecimalValue) rowTotals.elementAt(previous));
						}
						else {

							((IntValue) rowTotals.elementAt(c)).add((IntValue) rowTotals.elementAt(previous));
						}
					}
				}

				for (int i = 0; i < 51 && tableRows.size() > 0 && ((Vector) tableRows.elementAt(0)).size() > 1; i++) {

					for (int r = 0; r < tableRows.size(); r++) {

						((Vector) tableRows.elementAt(r)).removeElementAt(1);
					}

					rowTotals.removeElementAt(1);
					columnHeadings.removeElementAt(1);
					headers.removeElementAt(0);
				}
			}
		}

		// percentages with two decimals: 1 = of the column total, 2 = of the row total
		if (displayMode == 1) {

			// Mode 1: each cell becomes its share of its column total, in hundredths of a percent,
			// and the total row becomes 100.00.
			for (int c = 1; c < rowTotals.size(); c++) {

				long total;

				if (rowTotals.elementAt(c) instanceof DecimalValue) {

					total = (Long) ((Value) rowTotals.elementAt(c)).getValue();
				}
				else {

					total = ((Integer) ((Value) rowTotals.elementAt(c)).getValue()).intValue();
				}

				for (int r = 0; r < tableRows.size(); r++) {

					long scaled;

					if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof DecimalValue) {

						scaled = (Long) ((Value) ((Vector) tableRows.elementAt(r)).elementAt(c)).getValue() * 100000L;
					}
					else {

						scaled = ((Integer) ((Value) ((Vector) tableRows.elementAt(r)).elementAt(c)).getValue()).intValue() * 100000L;
					}

					long percent;

					try {

						// Example: a value of 1 and a total of 3 give 100000 / 3 = 33333, plus 5
						// is 33338, divided by 10 is 3333, shown as 33.33. A zero total throws
						// ArithmeticException and gives 0.
						percent = (scaled / total + 5L) / 10L;
					}
					catch (Exception e) {

						percent = 0L;
					}

					((Vector) tableRows.elementAt(r)).setElementAt(new CurrencyValue(percent, 2), c);
				}

				rowTotals.setElementAt(new CurrencyValue(10000L, 2), c);
			}
		}
		else if (displayMode == 2) {

			// Mode 2: each row's cells become shares of that row's last cell, the total column,
			// which is then set to 100.00.
			for (int r = 0; r < tableRows.size(); r++) {

				long total;

				if (((Vector) tableRows.elementAt(r)).lastElement() instanceof DecimalValue) {

					total = (Long) ((Value) ((Vector) tableRows.elementAt(r)).lastElement()).getValue();
				}
				else {

					total = ((Integer) ((Value) ((Vector) tableRows.elementAt(r)).lastElement()).getValue()).intValue();
				}

				for (int c = 1; c < rowTotals.size() - 1; c++) {

					long scaled;

					if (((Vector) tableRows.elementAt(r)).elementAt(c) instanceof DecimalValue) {

						scaled = (Long) ((Value) ((Vector) tableRows.elementAt(r)).elementAt(c)).getValue() * 100000L;
					}
					else {

						scaled = ((Integer) ((Value) ((Vector) tableRows.elementAt(r)).elementAt(c)).getValue()).intValue() * 100000L;
					}

					long percent;

					try {

						percent = (scaled / total + 5L) / 10L;
					}
					catch (Exception e) {

						percent = 0L;
					}

					((Vector) tableRows.elementAt(r)).setElementAt(new CurrencyValue(percent, 2), c);
				}

				((Vector) tableRows.elementAt(r)).setElementAt(new CurrencyValue(10000L, 2), ((Vector) tableRows.elementAt(r)).size() - 1);
			}

			// The total row is converted the same way, against its own last cell.
			long total;

			if (rowTotals.lastElement() instanceof DecimalValue) {

				total = (Long) ((Value) rowTotals.lastElement()).getValue();
			}
			else {

				total = ((Integer) ((Value) rowTotals.lastElement()).getValue()).intValue();
			}

			for (int c = 1; c < rowTotals.size() - 1; c++) {

				long scaled;

				if (rowTotals.elementAt(c) instanceof DecimalValue) {

					scaled = (Long) ((Value) rowTotals.elementAt(c)).getValue() * 100000L;
				}
				else {

					scaled = ((Integer) ((Value) rowTotals.elementAt(c)).getValue()).intValue() * 100000L;
				}

				long percent;

				try {

					percent = (scaled / total + 5L) / 10L;
				}
				catch (Exception e) {

					percent = 0L;
				}

				rowTotals.setElementAt(new CurrencyValue(percent, 2), c);
			}

			rowTotals.setElementAt(new CurrencyValue(10000L, 2), rowTotals.size() - 1);
		}

		return new ReportColumns(this, columnHeadings, tableRows, rowTotals);
	}

	/**
	 * True for display modes 1 and 2, the two in which buildReport converts cells into
	 * percentages.
	 */
	public boolean isPercentMode() {

		return (grid.getSelectedOptionIndex() == 1 || grid.getSelectedOptionIndex() == 2);
	}

	/**
	 * Writes the current settings into the saved distribution record and replaces its filter and
	 * aggregate rows; a null record does nothing. The field numbers match the indexes the
	 * restoring constructor reads, and subtitleLine3 goes to field 14, which is read back as the
	 * row limit.
	 */
	public void saveSettings(ReferenceValue savedDistribution, TextValue reportTitle, TextValue subtitleLine1, TextValue subtitleLine2, IntValue subtitleLine3) {

		if (savedDistribution != null) {

			Vector fields = new Vector();
			Vector data = new Vector();

			// Field 8 is always written as false.
			fields.add(SavedDistributionTable.getInstance().getField(8));
			data.add(new BooleanValue(false));

			fields.add(SavedDistributionTable.getInstance().getField(1));
			data.add(new TextValue(section.getCaption()));

			// Slots hold the unwrapped selection. Bucket widths are saved separately in fields 20,
			// 21, 26 and 27, and buildReport rewraps the column on each run.
			FilterCondition mainColumn = mainSlot.getSelected();

			// A condition without a column is an operation: the column it wraps is saved as text,
			// and its kind as a format code that the constructor maps back. A plain column is
			// saved with format 0.
			if (mainColumn.column == null) {

				fields.add(SavedDistributionTable.getInstance().getField(2));
				data.add(mainColumn.operation.leftOutput.toValue());

				fields.add(SavedDistributionTable.getInstance().getField(6));
				if (mainColumn.operation.leftOutput.column instanceof CodeField) {
					data.add(mainColumn.operation.leftInput);
				}
				else if (mainColumn.operation.kind == 9) {
					data.add(new IntValue(3));
				}
				else if (mainColumn.operation.kind == 7) {
					data.add(new IntValue(2));
				}
				else if (mainColumn.operation.kind == 6) {
					data.add(new IntValue(1));
				}
				else if (mainColumn.operation.kind == 10) {
					data.add(new IntValue(4));
				}
				else if (mainColumn.operation.kind == 11) {
					data.add(new IntValue(5));
				}
				else if (mainColumn.operation.kind == 15) {
					data.add(new IntValue(7));
				}
				else if (mainColumn.operation.kind == 16) {
					data.add(new IntValue(8));
				}
				else if (mainColumn.operation.kind == 17) {
					data.add(new IntValue(9));
				}
				else {
					data.add(new IntValue(6));
				}
			}
			else {

				fields.add(SavedDistributionTable.getInstance().getField(2));
				data.add(mainColumn.toValue());

				fields.add(SavedDistributionTable.getInstance().getField(6));
				data.add(new IntValue(0));
			}

			fields.add(SavedDistributionTable.getInstance().getField(20));
			data.add(grid.getValueA());

			if (secondSlot.getSelected() != null) {

				FilterCondition detailColumn = secondSlot.getSelected();

				if (detailColumn.column == null) {

					fields.add(SavedDistributionTable.getInstance().getField(3));
					data.add(detailColumn.operation.leftOutput.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(7));
					if (detailColumn.operation.leftOutput.column instanceof CodeField) {
						data.add(detailColumn.operation.leftInput);
					}
					else if (detailColumn.operation.kind == 9) {
						data.add(new IntValue(3));
					}
					else if (detailColumn.operation.kind == 7) {
						data.add(new IntValue(2));
					}
					else if (detailColumn.operation.kind == 6) {
						data.add(new IntValue(1));
					}
					else if (detailColumn.operation.kind == 10) {
						data.add(new IntValue(4));
					}
					else if (detailColumn.operation.kind == 11) {
						data.add(new IntValue(5));
					}
					else if (detailColumn.operation.kind == 15) {
						data.add(new IntValue(7));
					}
					else if (detailColumn.operation.kind == 16) {
						data.add(new IntValue(8));
					}
					else if (detailColumn.operation.kind == 17) {
						data.add(new IntValue(9));
					}
					else {
						data.add(new IntValue(6));
					}
				}
				else {

					fields.add(SavedDistributionTable.getInstance().getField(3));
					data.add(detailColumn.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(7));
					data.add(new IntValue(0));
				}
			}
			else {

				// Empty text and format 0 make the constructor leave this slot unselected.
				fields.add(SavedDistributionTable.getInstance().getField(3));
				data.add(new TextValue(""));

				fields.add(SavedDistributionTable.getInstance().getField(7));
				data.add(new IntValue(0));
			}

			fields.add(SavedDistributionTable.getInstance().getField(21));
			data.add(grid.getValueB());

			if (thirdSlot.getSelected() != null) {

				FilterCondition rowSecondColumn = thirdSlot.getSelected();

				if (rowSecondColumn.column == null) {

					fields.add(SavedDistributionTable.getInstance().getField(22));
					data.add(rowSecondColumn.operation.leftOutput.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(24));
					if (rowSecondColumn.operation.leftOutput.column instanceof CodeField) {
						data.add(rowSecondColumn.operation.leftInput);
					}
					else if (rowSecondColumn.operation.kind == 9) {
						data.add(new IntValue(3));
					}
					else if (rowSecondColumn.operation.kind == 7) {
						data.add(new IntValue(2));
					}
					else if (rowSecondColumn.operation.kind == 6) {
						data.add(new IntValue(1));
					}
					else if (rowSecondColumn.operation.kind == 10) {
						data.add(new IntValue(4));
					}
					else if (rowSecondColumn.operation.kind == 11) {
						data.add(new IntValue(5));
					}
					else if (rowSecondColumn.operation.kind == 15) {
						data.add(new IntValue(7));
					}
					else if (rowSecondColumn.operation.kind == 16) {
						data.add(new IntValue(8));
					}
					else if (rowSecondColumn.operation.kind == 17) {
						data.add(new IntValue(9));
					}
					else {
						data.add(new IntValue(6));
					}
				}
				else {

					fields.add(SavedDistributionTable.getInstance().getField(22));
					data.add(rowSecondColumn.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(24));
					data.add(new IntValue(0));
				}
			}
			else {
				fields.add(SavedDistributionTable.getInstance().getField(22));
				data.add(new TextValue(""));

				fields.add(SavedDistributionTable.getInstance().getField(24));
				data.add(new IntValue(0));
			}

			fields.add(SavedDistributionTable.getInstance().getField(26));
			data.add(grid.getValueC());

			if (fourthSlot.getSelected() != null) {

				FilterCondition detailSecondColumn = fourthSlot.getSelected();

				if (detailSecondColumn.column == null) {

					fields.add(SavedDistributionTable.getInstance().getField(23));
					data.add(detailSecondColumn.operation.leftOutput.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(25));
					if (detailSecondColumn.operation.leftOutput.column instanceof CodeField) {
						data.add(detailSecondColumn.operation.leftInput);
					}
					else if (detailSecondColumn.operation.kind == 9) {
						data.add(new IntValue(3));
					}
					else if (detailSecondColumn.operation.kind == 7) {
						data.add(new IntValue(2));
					}
					else if (detailSecondColumn.operation.kind == 6) {
						data.add(new IntValue(1));
					}
					else if (detailSecondColumn.operation.kind == 10) {
						data.add(new IntValue(4));
					}
					else if (detailSecondColumn.operation.kind == 11) {
						data.add(new IntValue(5));
					}
					else if (detailSecondColumn.operation.kind == 15) {
						data.add(new IntValue(7));
					}
					else if (detailSecondColumn.operation.kind == 16) {
						data.add(new IntValue(8));
					}
					else if (detailSecondColumn.operation.kind == 17) {
						data.add(new IntValue(9));
					}
					else {
						data.add(new IntValue(6));
					}
				}
				else {

					fields.add(SavedDistributionTable.getInstance().getField(23));
					data.add(detailSecondColumn.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(25));
					data.add(new IntValue(0));
				}
			}
			else {

				fields.add(SavedDistributionTable.getInstance().getField(23));
				data.add(new TextValue(""));

				fields.add(SavedDistributionTable.getInstance().getField(25));
				data.add(new IntValue(0));
			}

			fields.add(SavedDistributionTable.getInstance().getField(27));
			data.add(grid.getValueD());

			if (fifthSlot.getSelected() != null) {

				FilterCondition selectionColumn = fifthSlot.getSelected();

				if (selectionColumn.column == null) {

					fields.add(SavedDistributionTable.getInstance().getField(9));
					data.add(selectionColumn.operation.leftOutput.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(10));
					if (selectionColumn.operation.leftOutput.column instanceof CodeField) {
						data.add(selectionColumn.operation.leftInput);
					}
					else if (selectionColumn.operation.kind == 9) {
						data.add(new IntValue(3));
					}
					else if (selectionColumn.operation.kind == 7) {
						data.add(new IntValue(2));
					}
					else if (selectionColumn.operation.kind == 6) {
						data.add(new IntValue(1));
					}
					else if (selectionColumn.operation.kind == 10) {
						data.add(new IntValue(4));
					}
					else if (selectionColumn.operation.kind == 11) {
						data.add(new IntValue(5));
					}
					else if (selectionColumn.operation.kind == 15) {
						data.add(new IntValue(7));
					}
					else if (selectionColumn.operation.kind == 16) {
						data.add(new IntValue(8));
					}
					else if (selectionColumn.operation.kind == 17) {
						data.add(new IntValue(9));
					}
					else {
						data.add(new IntValue(6));
					}
				}
				else {

					fields.add(SavedDistributionTable.getInstance().getField(9));
					data.add(selectionColumn.toValue());

					fields.add(SavedDistributionTable.getInstance().getField(10));
					data.add(new IntValue(0));
				}
			}
			else {

				fields.add(SavedDistributionTable.getInstance().getField(9));
				data.add(new TextValue(""));

				fields.add(SavedDistributionTable.getInstance().getField(10));
				data.add(new IntValue(0));
			}

			fields.add(SavedDistributionTable.getInstance().getField(4));
			data.add(grid.getDecimalsA());

			fields.add(SavedDistributionTable.getInstance().getField(5));
			data.add(grid.getDecimalsB());

			fields.add(SavedDistributionTable.getInstance().getField(11));
			data.add(reportTitle);

			fields.add(SavedDistributionTable.getInstance().getField(12));
			data.add(subtitleLine1);

			fields.add(SavedDistributionTable.getInstance().getField(13));
			data.add(subtitleLine2);

			fields.add(SavedDistributionTable.getInstance().getField(14));
			data.add(subtitleLine3);

			fields.add(SavedDistributionTable.getInstance().getField(15));
			data.add(new IntValue(grid.getSelectedOptionIndex()));

			// fields and data are parallel lists; each value is written to the field at the same
			// position.
			service.updateRecord(SavedDistributionTable.getInstance(), savedDistribution.getKey(), fields, data);

			// The old filter and aggregate rows for this record are removed before new ones are
			// written, so the stored rows match the current panel and grid.
			Vector criteria = new Vector();
			criteria.add(new FilterNode(new FilterCondition(SavedDistributionFilter.getInstance().getField(0)), savedDistribution));
			service.removeRecords(SavedDistributionFilter.getInstance(), criteria);

			Vector criteria2 = new Vector();
			criteria2.add(new FilterNode(new FilterCondition(SavedDistributionResults.getInstance().getField(0)), savedDistribution));
			service.removeRecords(SavedDistributionResults.getInstance(), criteria2);

			// One SavedDistributionFilter record per filter row, holding the three values the
			// constructor reads back.
			for (Vector group : (Vector<Vector>) totals.collectFilterRows()) {
				Vector sfields = new Vector();
				Vector sdata = new Vector();

				sfields.add(SavedDistributionFilter.getInstance().getField(0));
				sdata.add(savedDistribution);

				sfields.add(SavedDistributionFilter.getInstance().getField(1));
				sdata.add((Value) group.elementAt(0));

				sfields.add(SavedDistributionFilter.getInstance().getField(2));
				sdata.add((Value) group.elementAt(1));

				sfields.add(SavedDistributionFilter.getInstance().getField(3));
				sdata.add((Value) group.elementAt(2));

				service.firstRecord(SavedDistributionFilter.getInstance(), sfields, sdata, false);
			}

			Vector sfields = new Vector();
			sfields.add(SavedDistributionResults.getInstance().getField(0));
			sfields.add(SavedDistributionResults.getInstance().getField(1));
			sfields.add(SavedDistributionResults.getInstance().getField(2));

			// With a column slot, only the selected aggregate is stored, matching buildReport;
			// otherwise each checked aggregate is stored. Codes: null as 0, kind 4 as 1, 5 as 2,
			// 18 as 3, 8 as 4, 20 as 5, and any other kind as 1.
			if (secondSlot.getSelected() != null) {

				Vector sdata = new Vector();

				Cell2 agg = grid.getSelectedAggregate();

				if (agg == null) {

					sdata.add(savedDistribution);
					sdata.add(new IntValue(0));
					sdata.add(new TextValue(""));
				}
				else {
					sdata.add(savedDistribution);

					int alg = 1;

					switch (agg.kind) {

					case 4:

						alg = 1;

						break;

					case 5:

						alg = 2;

						break;

					case 8:

						alg = 4;

						break;

					case 18:

						alg = 3;

						break;

					case 20:

						alg = 5;

						break;

					default:

						break;
					}

					sdata.add(new IntValue(alg));
					sdata.add(agg.leftOutput.toValue());
				}

				service.firstRecord(SavedDistributionResults.getInstance(), sfields, sdata, false);
			}
			else {

				for (Cell2 agg : (Vector<Cell2>) grid.getCheckedAggregates()) {

					Vector sdata = new Vector();

					if (agg == null) {

						sdata.add(savedDistribution);
						sdata.add(new IntValue(0));
						sdata.add(new TextValue(""));
					}
					else {
						sdata.add(savedDistribution);

						int alg = 1;

						switch (agg.kind) {

						case 4:

							alg = 1;

							break;

						case 5:

							alg = 2;

							break;

						case 8:

							alg = 4;

							break;

						case 18:

							alg = 3;

							break;

						case 20:

							alg = 5;

							break;

						default:

							break;
						}

						sdata.add(new IntValue(alg));
						sdata.add(agg.leftOutput.toValue());
					}

					service.firstRecord(SavedDistributionResults.getInstance(), sfields, sdata, false);
				}
			}

			// MultipleDistributionDef rows linked to this record are deleted after the save.
			Vector criteria3 = new Vector();
			criteria3.add(new FilterNode(new FilterCondition(MultipleDistributionDef.getInstance().getField(0)), savedDistribution));
			service.removeRecords(MultipleDistributionDef.getInstance(), criteria3);
		}
	}

	public WatermarkedPanel getGrid() {

		return grid;
	}

	/**
	 * Recursively finds the type 3 nodes on boundColumn (buildCriteria uses type 3 for lower
	 * bounds) and raises each one below date2 to date2. It returns true if any such node exists,
	 * so the caller adds a new bound only when none does. A bound already later than date2 is
	 * kept.
	 */
	private boolean applyLowerBound(Vector caps, FilterCondition boundColumn, CalendarDate date2) {

		boolean result = false;

		for (FilterNode cap : (Vector<FilterNode>) caps) {

			if (cap.expression != null && cap.expression.equals(boundColumn) && cap.type == 3) {

				if (cap.value.compareTo(date2) < 0) {

					cap.value = date2;
				}

				result = true;
			}

			if (cap.children != null && cap.children.size() > 0 && applyLowerBound(cap.children, boundColumn, date2)) {

				result = true;
			}
		}

		return result;
	}

	/**
	 * Mirror of applyLowerBound for type 4 upper bounds: each one after date2 is lowered to date2.
	 */
	private boolean applyUpperBound(Vector caps, FilterCondition boundColumn, CalendarDate date2) {

		boolean result = false;

		for (FilterNode cap : (Vector<FilterNode>) caps) {

			if (cap.expression != null && cap.expression.equals(boundColumn) && cap.type == 4) {

				if (cap.value.compareTo(date2) > 0) {

					cap.value = date2;
				}

				result = true;
			}

			if (cap.children != null && cap.children.size() > 0 && applyUpperBound(cap.children, boundColumn, date2)) {

				result = true;
			}
		}

		return result;
	}

	/**
	 * Turns one row or column key back into filter nodes on the column it was grouped by. Type 3
	 * and 4 nodes hold the from and to bounds, type 5 a text range and type 0 the key itself.
	 * Returns null for operation kinds it cannot map.
	 */
	private Vector buildCriteria(FilterCondition column, Value position) {

		Vector result = new Vector();

		if (column.operation != null) {

			// Kind 6 keys cover their month, kind 15 the seven days starting at the key, kind 7
			// their year and kind 10 the single day.
			if (column.operation.kind == 6) {

				CalendarDate from = ((CalendarDate) position).startOfMonth();
				CalendarDate to = ((CalendarDate) position).endOfMonth();

				result.add(new FilterNode(column.operation.leftOutput, from, 3));
				result.add(new FilterNode(column.operation.leftOutput, to, 4));
			}
			else if (column.operation.kind == 15) {

				CalendarDate from = ((CalendarDate) position).addDays(0);
				CalendarDate to = ((CalendarDate) position).addDays(6);

				result.add(new FilterNode(column.operation.leftOutput, from, 3));
				result.add(new FilterNode(column.operation.leftOutput, to, 4));
			}
			else if (column.operation.kind == 7) {

				CalendarDate from = ((CalendarDate) position).startOfYear();
				CalendarDate to = ((CalendarDate) position).endOfYear();

				result.add(new FilterNode(column.operation.leftOutput, from, 3));
				result.add(new FilterNode(column.operation.leftOutput, to, 4));
			}
			else if (column.operation.kind == 10) {

				result.add(new FilterNode(column.operation.leftOutput, position, 3));
				result.add(new FilterNode(column.operation.leftOutput, position, 4));
			}
			else if (column.operation.kind == 12) {

				// Kind 12: the lengths in the CodeField's codes are summed, and the range runs
				// from the key to the key padded with '9' to that total length.
				int count = 0;

				for (Integer aC2 : (Vector<Integer>) ((CodeField) column.operation.leftOutput.column).codes) {

					count += aC2.intValue();
				}

				String secondRange = position.asText() + "-" + TextUtils.truncateAndPad(position.asText(), count, count, '9');

				result.add(new FilterNode(column.operation.leftOutput, new TextValue(secondRange), 5));
			}
			else {

				// Kind 19 keys are the from-to pairs built by the bucket labels.
				if (column.operation.kind != 19) {
					return null;
				}

				Value v1 = ((PairValue) position).first;
				Value v2 = ((PairValue) position).second;

				Field rangeField = column.operation.leftPeer.leftOutput.column;

				double pd = Double.parseDouble(v1.asText());
				double sd = Double.parseDouble(v2.asText());

				Value prim, sec;

				// The upper bound is the to value minus the field's smallest step, so the next
				// bucket's start is excluded. Example: for a NumberField with 2 decimals, the pair
				// 7.50 to 10.00 gives 750 and 999 cents, so 7.50 to 9.99. A RelationField
				// subtracts 1, and DecimalField and JoinField subtract in millionths according to
				// precision.
				if (rangeField instanceof RelationField) {

					prim = new IntValue((int) pd);
					sec = new IntValue((int) sd - 1);
				}
				else if (rangeField instanceof NumberField) {

					int precision = ((NumberField) rangeField).getDecimals();
					prim = FixedPointMath.fromCents(Math.round(pd * 100.0), precision);
					sec = FixedPointMath.fromCents(Math.round(sd * 100.0) - 100 / (int) Math.pow(10.0, precision), precision);
				}
				else if (rangeField instanceof DecimalField) {

					int precision = ((DecimalField) rangeField).getPrecision();
					prim = FixedPointMath.fromMicros(Math.round(pd * 1E06), precision);
					sec = FixedPointMath.fromMicros(Math.round(sd * 1E06) - 1000000 / (int) Math.pow(10.0, precision), precision);
				}
				else if (rangeField instanceof JoinField) {

					int precision = ((JoinField) rangeField).getPosition();
					prim = FixedPointMath.fromMicros(Math.round(pd * 1E06), precision);
					sec = FixedPointMath.fromMicros(Math.round(sd * 1E06) - 1000000 / (int) Math.pow(10.0, precision), precision);
				}
				else {

					sec = null;
					prim = null;
				}

				result.add(new FilterNode(column.operation.leftPeer.leftOutput, prim, 3));
				result.add(new FilterNode(column.operation.leftPeer.leftOutput, sec, 4));
			}
		}
		else {

			result.add(new FilterNode(column, position, 0));
		}

		return result;
	}

	/**
	 * Returns the criteria that select the records behind one cell of the last built table: the
	 * saved criteria plus the row and column restrictions. Column 0, the label column, and the
	 * others row or column return null, as do combinations it cannot express and any failure while
	 * converting keys. A row of -1 adds no row restriction.
	 */
	public Vector getCellCriteria(int row, int column) {

		if (column == 0) {

			return null;
		}

		// Works on the list from FilterNode.copyAll, whose nodes applyLowerBound and
		// applyUpperBound may change in place.
		Vector cridRows = FilterNode.copyAll(criteria);

		if (rows != null) {

			// month-of-year rows crossed with year columns or the reverse
			boolean isMultiCategory = false;

			if (row > -1) {

				if (rowLabels.elementAt(row) == null) {

					return null;
				}

				// Grouped rows hold window sums, so the row restricts to the whole window. For
				// kind 9 the window runs from the month after the same month a year earlier to the
				// end of the labelled month; otherwise from 51 weeks before the key to six days
				// after it. Existing bounds on the same field are tightened, not duplicated.
				if (grouped) {

					Value rowLabel = (Value) rowLabels.elementAt(row);
					if (rowLabel instanceof CalendarDate) {

						CalendarDate from, to;

						if (((FilterCondition) columns.firstElement()).operation.kind == 9) {

							from = ((CalendarDate) rowLabel).previousYear().nextMonth();
							to = ((CalendarDate) rowLabel).endOfMonth();
						}
						else {

							from = ((CalendarDate) rowLabel).addWeeks(-51);
							to = ((CalendarDate) rowLabel).addDays(6);
						}

						if (!applyLowerBound(cridRows, ((FilterCondition) columns.elementAt(0)).operation.leftOutput, from)) {

							cridRows.add(new FilterNode(((FilterCondition) columns.elementAt(0)).operation.leftOutput, from, 3));
						}

						if (!applyUpperBound(cridRows, ((FilterCondition) columns.elementAt(0)).operation.leftOutput, to)) {

							cridRows.add(new FilterNode(((FilterCondition) columns.elementAt(0)).operation.leftOutput, to, 4));
						}
					}
				}
				else {

					// Rows keyed by kind 11 or kind 7 are resolved together with the column below,
					// so only the second row key is added here.
					try {

						if (((FilterCondition) columns.elementAt(0)).operation != null
							&& (((FilterCondition) columns.elementAt(0)).operation.kind == 11
							|| ((FilterCondition) columns.elementAt(0)).operation.kind == 7)) {

							isMultiCategory = true;

							if (hasPrimary) {

								cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(1), ((FractionValue) rowLabels.elementAt(row)).second));
							}
						}
						else if (hasPrimary) {

							cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(0), ((FractionValue) rowLabels.elementAt(row)).first));
							cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(1), ((FractionValue) rowLabels.elementAt(row)).second));
						}
						else {

							cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(0), (Value) rowLabels.elementAt(row)));
						}
					}
					catch (Exception e) {

						return null;
					}
				}
			}

			// The column restriction applies only to data columns, not to the total column. i is
			// the index of the column slot in columns, and cL that of the second column.
			if (detailRows != null && column - 1 < detailRows.size()) {

				if (headers.size() < column || headers.elementAt(column - 1) == null) {

					return null;
				}

				int i = hasPrimary ? 2 : 1;
				int cL = i + 1;

				if (!hasSecondGroup) {

					try {

						if (!isMultiCategory) {

							if (hasSecondary) {

								cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(i), ((FractionValue) headers.elementAt(column - 1)).first));
								cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(cL), ((FractionValue) headers.elementAt(column - 1)).second));
								return cridRows;
							}

							cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(i), (Value) headers.elementAt(column - 1)));
							return cridRows;
						}

						// For kind 11 or kind 7 rows, the column must also be kind 11 or 7 on the
						// same field; otherwise the cell cannot be expressed and null is returned.
						if (((FilterCondition) columns.elementAt(i)).operation == null
							|| ((FilterCondition) columns.elementAt(i)).operation.kind != 11
							&& ((FilterCondition) columns.elementAt(i)).operation.kind != 7
							|| !((FilterCondition) columns.elementAt(0)).operation.leftOutput.equals(((FilterCondition) columns.get(i)).operation.leftOutput)) {

							return null;
						}

						if (hasSecondary) {

							cridRows.addAll(buildCriteria((FilterCondition) columns.elementAt(cL), ((FractionValue) headers.elementAt(column - 1)).second));
						}

						// Kind 11 rows against kind 7 columns: the range is one month, built from
						// the row's month and the column's year. Example: a row for month 3 and a
						// column for year Y give 01-03-Y through the end of that month.
						if (((FilterCondition) columns.elementAt(0)).operation.kind == 11
							&& ((FilterCondition) columns.elementAt(i)).operation.kind == 7) {

							CalendarDate rowDate;
							if (hasPrimary) {
								rowDate = (CalendarDate) ((FractionValue) rowLabels.elementAt(row)).first;
							}
							else {
								rowDate = (CalendarDate) rowLabels.elementAt(row);
							}

							CalendarDate columnDate;
							if (hasSecondary) {
								columnDate = (CalendarDate) ((FractionValue) headers.elementAt(column - 1)).first;
							}
							else {
								columnDate = (CalendarDate) headers.elementAt(column - 1);
							}

							CalendarDate from = new CalendarDate("01-" + String.format("%02d", Integer.valueOf(rowDate.getMonth())) + "-" + columnDate.getYear());
							CalendarDate to = from.endOfMonth();

							cridRows.add(new FilterNode(((FilterCondition) columns.get(0)).operation.leftOutput, from, 3));
							cridRows.add(new FilterNode(((FilterCondition) columns.get(0)).operation.leftOutput, to, 4));
							return cridRows;
						}

						// The reverse pairing takes the month from the column and the year from
						// the row.
						if (((FilterCondition) columns.elementAt(0)).operation.kind == 7
							&& ((FilterCondition) columns.elementAt(i)).operation.kind == 11) {

							CalendarDate rowDate;
							if (hasPrimary) {
								rowDate = (CalendarDate) ((FractionValue) rowLabels.elementAt(row)).first;
							}
							else {
								rowDate = (CalendarDate) rowLabels.elementAt(row);
							}

							CalendarDate columnDate;
							if (hasSecondary) {
								columnDate = (CalendarDate) ((FractionValue) headers.elementAt(column - 1)).first;
							}
							else {
								columnDate = (CalendarDate) headers.elementAt(column - 1);
							}

							CalendarDate from = new CalendarDate("01-" + String.format("%02d", Integer.valueOf(columnDate.getMonth())) + "-" + rowDate.getYear());
							CalendarDate to = from.endOfMonth();

							cridRows.add(new FilterNode(((FilterCondition) columns.get(0)).operation.leftOutput, from, 3));
							cridRows.add(new FilterNode(((FilterCondition) columns.get(0)).operation.leftOutput, to, 4));
							return cridRows;
						}

						return null;
					}
					catch (Exception e) {

						return null;
					}
				}

				// Grouped columns get the same window restriction as grouped rows, on the column
				// slot's own field.
				if (isMultiCategory) {

					return null;
				}

				Value lab = (Value) headers.elementAt(column - 1);

				if (lab instanceof CalendarDate) {

					CalendarDate from, to;

					if (((FilterCondition) columns.elementAt(i)).operation.kind == 9) {

						from = ((CalendarDate) lab).previousYear().nextMonth();
						to = ((CalendarDate) lab).endOfMonth();
					}
					else {

						from = ((CalendarDate) lab).addWeeks(-51);
						to = ((CalendarDate) lab).addDays(6);
					}

					if (!applyLowerBound(cridRows, ((FilterCondition) columns.elementAt(i)).operation.leftOutput, from)) {

						cridRows.add(new FilterNode(((FilterCondition) columns.elementAt(i)).operation.leftOutput, from, 3));
					}

					if (!applyUpperBound(cridRows, ((FilterCondition) columns.elementAt(i)).operation.leftOutput, to)) {

						cridRows.add(new FilterNode(((FilterCondition) columns.elementAt(i)).operation.leftOutput, to, 4));
					}
				}
			}
			else if (isMultiCategory) {

				return null;
			}
		}

		return cridRows;
	}

	/**
	 * Shows primaryGrouper at offset 10, 10 inside the panel.
	 */
	public void renderPrimary(ComponentPanel panel) {

		primaryGrouper.show(panel, 10, 10);
	}

	public void renderSecondary(ComponentPanel panel) {

		secondaryGrouper.show(panel, 10, 10);
	}

	/**
	 * Shows quinaryGrouper; the next two methods show tertiaryGrouper and quaternaryGrouper, so
	 * the method names do not match the field names.
	 */
	public void renderTertiary(ComponentPanel panel) {

		quinaryGrouper.show(panel, 10, 10);
	}

	public void renderQuaternary(ComponentPanel panel) {

		tertiaryGrouper.show(panel, 10, 10);
	}

	public void renderQuinary(ComponentPanel panel) {

		quaternaryGrouper.show(panel, 10, 10);
	}

	public void setEditable(boolean enabled) {

		grid.setOptionsEnabled(enabled);
	}

	/**
	 * Uses the saved description when a saved distribution was loaded, otherwise a formatted title
	 * built from the section's table name.
	 */
	public String getTitle() {

		return summaryRow != null ? summaryRow.getDescription().asText() : Messages.format("distribucionDe1", new String[] { section.getTableName() });
	}
}

package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.Snapshot;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;

import java.awt.Color;
import java.util.Vector;

/**
 * The format being designed, under the names the element editor panel (FontPanelController)
 * reads and writes. It is loaded from the editor's PrintLayout before the panel is filled and
 * written back after the panel's values are stored, so the layout stays the one copy that is
 * saved and printed. The element selection is the layout's own list, never a copy.
 * <p>
 * Sections follow the band names of ReportEditor's tree: the document header is the header band,
 * the page header the detail band, the lines the footer band, the page footer the summary band,
 * the document footer the group band and the annex the page band. The margins are the four
 * margin fields of the format (left gridWidth, right gridHeight, top thumbHeight, bottom
 * thumbWidth), the lines width is spacing, and the odd and even line backgrounds are the
 * layout's fill and back colours.
 */
public class DesignerContext {

	/** The elements selected in the designer: the layout's own selection list. */
	public Vector selectedElements;

	/** The band being edited, or null when the page settings are shown. */
	public Snapshot selectedSection;

	public Snapshot headerSection, groupHeaderSection, detailSection, groupFooterSection, footerSection, totalsSection;

	/** The document table (parent) and its lines table (child), and the child's link to the parent. */
	public Section parentTable, childTable;
	public ListField linkField;

	/**
	 * The document column that titles each printed document (layout sourceFilter) and the line
	 * column that gives how many copies of each line are printed (layout dataFilter), as
	 * ReportBuilder reads them.
	 */
	public FilterCondition parentOrderField, detailOrderField;

	public int pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, detailWidth;

	/** Odd and even line backgrounds of the lines section. */
	public Color detailPrimaryOption, detailSecondaryOption;

	/** The two page header options, the page footer's, the annex's and the document footer's. */
	public boolean groupHeaderOption, groupHeaderExtraOption, groupFooterOption, totalsOption, footerOption;

	/**
	 * Reads the layout's current state. The sections are read each time because loadSettings
	 * replaces the bands.
	 */
	public void load(PrintLayout layout) {
		selectedElements = layout.elements;
		selectedSection = layout.selectedBand;
		headerSection = layout.headerBand;
		groupHeaderSection = layout.detailBand;
		detailSection = layout.footerBand;
		groupFooterSection = layout.summaryBand;
		footerSection = layout.groupBand;
		totalsSection = layout.pageBand;
		parentTable = layout.primaryForm;
		childTable = layout.secondaryForm;
		linkField = layout.mainForm;
		parentOrderField = layout.sourceFilter;
		detailOrderField = layout.dataFilter;
		pageWidth = layout.pageWidth;
		pageHeight = layout.pageHeight;
		leftMargin = layout.gridWidth;
		rightMargin = layout.gridHeight;
		topMargin = layout.thumbHeight;
		bottomMargin = layout.thumbWidth;
		detailWidth = layout.spacing;
		detailPrimaryOption = layout.fillColor;
		detailSecondaryOption = layout.backColor;
		groupHeaderOption = layout.showBorder;
		groupHeaderExtraOption = layout.showGrid;
		groupFooterOption = layout.autoSize;
		footerOption = layout.autoScale;
		totalsOption = layout.visibleOnPrint;
	}

	/**
	 * Writes the edited values back to the layout. Section heights and element properties are
	 * written straight into the bands and elements, which the layout shares.
	 */
	public void store(PrintLayout layout) {
		layout.primaryForm = parentTable;
		layout.secondaryForm = childTable;
		layout.mainForm = linkField;
		layout.sourceFilter = parentOrderField;
		layout.dataFilter = detailOrderField;
		layout.pageWidth = pageWidth;
		layout.pageHeight = pageHeight;
		layout.gridWidth = leftMargin;
		layout.gridHeight = rightMargin;
		layout.thumbHeight = topMargin;
		layout.thumbWidth = bottomMargin;
		layout.spacing = detailWidth;
		layout.fillColor = detailPrimaryOption;
		layout.backColor = detailSecondaryOption;
		layout.showBorder = groupHeaderOption;
		layout.showGrid = groupHeaderExtraOption;
		layout.autoSize = groupFooterOption;
		layout.autoScale = footerOption;
		layout.visibleOnPrint = totalsOption;
	}
}

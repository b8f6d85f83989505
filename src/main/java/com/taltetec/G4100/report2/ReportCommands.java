package com.taltetec.G4100.report2;

/**
 * Commands a report window answers to. The report toolbar (ui/panels/TableToolbar) and its run
 * menu hold the report through this interface and call its toolbar names; PivotReport implements
 * the work under its own names, which the default methods below hand on to.
 */
public interface ReportCommands {

	/**
	 * Runs the report again with the current groups and filters.
	 */
	void refresh();

	/**
	 * Shows the results as a listing of the grouped records (drill-down) or as a plain table,
	 * and runs the report again.
	 */
	void setAutoRefresh(boolean value);

	/**
	 * Shows the print menu of the current results.
	 */
	void showPrintMenu();

	/**
	 * Opens the chart that fits the current row labels.
	 */
	void showChartType();

	/**
	 * Opens the source records of the rows shown or selected.
	 */
	void applySelection();

	/**
	 * Writes the current results to a CSV file the user picks.
	 */
	void exportData();

	/**
	 * Writes the current results to a spreadsheet file the user picks.
	 */
	void saveToFile();

	/**
	 * Locks or unlocks editing of the report's groups and options.
	 */
	void setReadOnly(boolean enabled);

	/**
	 * Lets the groups be edited, or not.
	 */
	void setExpanded(boolean editable);

	/**
	 * Stores the report's settings.
	 */
	void saveChanges();

	/**
	 * Run button, F5 and automatic reload: runs the report.
	 */
	default void execute() {
		refresh();
	}

	/**
	 * Print button.
	 */
	default void print() {
		showPrintMenu();
	}

	/**
	 * Chart button: opens the chart of the results.
	 */
	default void showChart() {
		showChartType();
	}

	/**
	 * Table mode toggle: the table mode shows the results locked against edits.
	 */
	default void setTableMode(boolean selected) {
		setReadOnly(selected);
	}

	/**
	 * Filter toggle: shows the groups' editable filter fields.
	 */
	default void setFilterVisible(boolean selected) {
		setExpanded(selected);
	}

	/**
	 * Listing mode toggle: results as a listing of the grouped records.
	 */
	default void setListingMode(boolean selected) {
		setAutoRefresh(selected);
	}

	/**
	 * Save button.
	 */
	default void save() {
		saveChanges();
	}

	/**
	 * Export menu, CSV entry.
	 */
	default void exportCsv() {
		exportData();
	}

	/**
	 * Export menu, Excel entry.
	 */
	default void exportExcel() {
		saveToFile();
	}

	/**
	 * View button: opens the records behind the results.
	 */
	default void view() {
		applySelection();
	}
}

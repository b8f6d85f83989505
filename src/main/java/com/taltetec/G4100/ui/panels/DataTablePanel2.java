/*
 * Shows rows of typed values in a JTable, with a filter bar above it, optional stacked group
 * header rows, and two bars below it: one totals all rows and one totals the rows ticked in an
 * optional check-box column. A context menu copies, prints, exports and reads the rows aloud.
 * Callers set the columns with setData, then the rows with setRows or setGroupRows; each load
 * inserts the check cells, hands the rows to the model, rebuilds the totals through buildTotals
 * and applyTotalsData, and refits widths in updateColumnWidths. The CSV, Excel, fixed-width and
 * spoken exports read rows, groups, groupColumn and hiddenColumns through getDataRows or
 * getExportRows, which turn model columns into view order and drop hidden and check columns.
 * Hiding, masking and summing calls must come after setData and setGroupColumn, because setData
 * clears those lists and masked indices are shifted around the check column.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.RemoteExporter;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongTextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.transfer.ElementTransferHandler;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.util.FileEntry;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Panel con la tabla de datos, sus filtros, cabeceras agrupadas y totales.
 */
public class DataTablePanel2 extends ComponentPanel {
	
	/**
	 * The model the JTable reads. setRows and setGroupRows hand it the rows and groups. With
	 * groups, the grouped branch of getDataRows reads cells back through its getValueAt, so a
	 * grouped export follows the model rather than the rows vector.
	 */
	DataTableModel tableModel;
	/**
	 * Rows in model order. When groupColumn is above -1, setRowsAndSort inserts a BooleanValue at
	 * that index in each row, so each row then holds one cell more than the caller passed; getRows
	 * returns this very vector.
	 */
	Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
	/**
	 * Null until setGroupRows; each element is one group's list of rows. Many methods branch on
	 * null to choose between the flat rows and the grouped model, and getGroupRowsFlat needs it
	 * non-null.
	 */
	Vector<Vector<Vector<Value>>> groups = null;
	
	/**
	 * Lines of the summary bar, as applyTotalsData splits its input. totals is the first line,
	 * built by buildTotals over all rows. subtotals is the second, which buildTotals fills with
	 * the totals over the flattened groups, or null without groups.
	 */
	Vector<Value> totals = new Vector<Value>();
	Vector<Value> subtotals = new Vector<Value>();

	/**
	 * Lines of the second bar, totalsPanel. buildTotals puts the sums of the checked rows in
	 * groupTotals and those of the checked group rows in groupSubtotals. applyTotalsData sets both
	 * to null when it gets only two lines, which hides that bar.
	 */
	Vector<Value> groupTotals = new Vector<Value>();
	Vector<Value> groupSubtotals = new Vector<Value>();

	/**
	 * Header texts in model order. setData stores the caller's vector itself, so later changes the
	 * caller makes to it are seen here; updateColumnWidths measures these texts for the minimum
	 * widths.
	 */
	Vector<String> columnNames;
	/**
	 * Optional titles, one per model column, passed to the model by setData. When not null,
	 * updateColumnWidths measures the column names in bold and widens any column whose title is
	 * wider.
	 */
	Vector<String> headerGroups = null;
	/**
	 * Model index of the column that gets the width left over in updateColumnWidths; the capping
	 * step skips it. With -1, the spare width goes to the widest column instead.
	 */
	int fixedColumn;
	/**
	 * Model index of the check-box column that marks rows, -1 when there is none. Sums, the totals
	 * label and masked or ignored indices are given without this column and shifted around it.
	 */
	int groupColumn= -1;
	/**
	 * Index, counted without the check column, of the cell that shows "Total (n)" and "Sel. (n)"
	 * in the bars. It stays -1 until setTotals, and buildTotals writes no label while it is -1.
	 */
	int totalLabelColumn;
	
	/**
	 * Cell under the mouse when the context menu opened. The popup listener stores both before
	 * showing the menu, and the copy and select items read them afterwards.
	 */
	int selectedColumn;
	public int selectedRow;
	
	/**
	 * When true, header widths are measured from TextUtils.initials of each name rather than the
	 * full name.
	 */
	boolean useInitials= false;
	
	/**
	 * When true, updateColumnWidths never switches to AUTO_RESIZE_OFF, so a wide table is squeezed
	 * into the panel instead of scrolling sideways.
	 */
	boolean fixedWidths= false;
	
	/**
	 * Fonts keyed by the column index given to setColumnFont.
	 */
	protected HashMap<Integer, Font> fonts= new HashMap<Integer, Font>();
	
	ListSelectionListener selectionListener= new TableSelectionListener(this);
	/**
	 * The "seleccionar1" menu item also runs doubleClickListeners with the stored cell, and
	 * setRowListener clears the list before adding. The alias fields near the end of the class
	 * name these same vectors for the mouse helpers.
	 */
	Vector<DoubleClickCellListener> doubleClickListeners= new Vector<DoubleClickCellListener>();
	Vector<DoubleClickCellListener> rowListeners= new Vector<DoubleClickCellListener>();
	Vector<DoubleClickCellListener> cellListeners= new Vector<DoubleClickCellListener>();
	Vector<RightClickRowListener> rightClickListeners= new Vector<RightClickRowListener>();
	Vector<RightClickCellListener> popupListeners= new Vector<RightClickCellListener>();
	Vector<ActionListener> refreshListeners= new Vector<ActionListener>();
	
	/**
	 * Indices hidden with hideColumn. The exports compare them with model indices, and getDataRows
	 * also counts how many of them sit at or left of each view position to close the gaps.
	 */
	Vector<Integer> hiddenColumns;
	/**
	 * Columns where toHtml leaves a numeric zero blank.
	 */
	Vector<Integer> numericColumns;
	/**
	 * Columns summed into the totals line, counted as in getRowsWithoutGroupColumn, that is,
	 * without the check column. setTotals with a Vector stores the caller's vector, so later
	 * changes by either side are shared.
	 */
	Vector<Integer> sumColumns;
	/**
	 * Like sumColumns, for the sums over the flattened group rows.
	 */
	Vector<Integer> groupSumColumns;
	
	/**
	 * Bars stacked in layoutPanel: filterPanel on grid row 0, headerPanel with the stacked header
	 * rows on row 1, the table on row 2, summaryPanel on row 3 and totalsPanel on row 4.
	 */
	ButtonBarPanel summaryPanel= new ButtonBarPanel();
	ButtonBarPanel totalsPanel= new ButtonBarPanel();
	ButtonBarPanel filterPanel= new ButtonBarPanel();
	WatermarkedPanel headerPanel= new WatermarkedPanel();
	
	/**
	 * One label or field per model column, each bar ending with a spacer. Index i matches model
	 * column i, and applyTotalsData writes totals[i] into summaryLabels[i].
	 */
	Vector<JLabel> summaryLabels= new Vector<JLabel>();
	Vector<JLabel> totalsLabels= new Vector<JLabel>();
	/**
	 * The row filter set in the constructor reads this vector, so setData empties and refills it
	 * rather than replacing it.
	 */
	Vector<JTextField> filterFields= new Vector<JTextField>();
	
	/**
	 * For each header row, one label per view column. Where neighbouring columns share a text, the
	 * same label object fills each of their slots, so layoutHeaderCells adds their widths into one
	 * spanning label.
	 */
	Vector<Vector<HelpLabel>> headerCells= new Vector<Vector<HelpLabel>>();
	/**
	 * Each distinct label once, so the sizing pass sets every label's size a single time.
	 */
	Vector<HelpLabel> headerLabels= new Vector<HelpLabel>();
	/**
	 * Header texts per row, indexed by model column; buildHeaderRows and getHeaderTexts read them
	 * in view order.
	 */
	Vector<Vector<String>> headerRows= new Vector<Vector<String>>();
	
	JTable table;
	/**
	 * Trailing spacers of the three bars. updateColumnWidths makes them 18 px wide when a vertical
	 * scroll bar is expected beside a wide table, and 0 otherwise, so the cells of the bars stay
	 * over the table columns.
	 */
	JLabel topSpacer= new JLabel();
	JLabel totalsSpacer= new JLabel();
	JLabel filterSpacer= new JLabel();
	
	/**
	 * Holds the bars and the table scroll pane; it sits inside headerScroll.
	 */
	WatermarkedPanel layoutPanel;
	
	/**
	 * Track whether summaryPanel and totalsPanel are shown, so applyTotalsData only changes
	 * visibility when the state changes.
	 */
	boolean hasTotals= false;
	boolean hasSubtotals= false;
	
	/**
	 * Horizontal scrolling goes either to tableScroll alone or to headerScroll, which moves the
	 * table and the bars together; updateColumnWidths picks one.
	 */
	JScrollPane tableScroll;
	JScrollPane headerScroll;
	
	/**
	 * Clones made when the columns are set. The captions in getExportRows and the names reused by
	 * setLayout keep these texts even if columnNames changes later.
	 */
	Vector<String> originalColumnNames;
	Vector<String> originalGroupNames;
	
	/**
	 * One editor shared by every column and by the renderers. updateColumnWidths reads its columns
	 * and editors vectors to size the editable columns and the row height.
	 */
	TableCellEditorAdapter cellEditor;
	
	// 2: todas las filas seleccionadas
	int sortMode= 0;
	
	/**
	 * Sorter made in the constructor over the model, with a row filter over filterFields. Rows it
	 * filters out convert to view index -1, which the row-copying methods skip.
	 */
	TableRowSorter rowSorter;
	
	Vector<ActionListener> listeners = new Vector<ActionListener>();
	/**
	 * Set by setLeftColumns and setRightColumns, which swap the left and right vectors under a
	 * dark theme.
	 */
	Vector<Value> leftLabels;
	Vector<Value> rightLabels;
	Vector<Value> leftTotals;
	Vector<Value> rightTotals;
	Vector<Value> leftSubtotals;
	Vector<Value> rightSubtotals;
	
	/**
	 * Indices stored already shifted past the check column. getDataRows and toHtml print as many
	 * asterisks as the cell text has characters.
	 */
	Vector<Integer> maskedColumns;
	Vector<Integer> ignoredColumns;
	boolean editing= false;
	
	/**
	 * Public so callers can add items or replace it; the popup listener shows nothing when it is
	 * null.
	 */
	public PopupMenuPanel popupMenu= new PopupMenuPanel(); 

	/**
	 * Almacena el ancho de cada campo de la primera exportación de ancho fijo o se utiliza para persistirlo.
	 */
	public Vector widths= null;
	
	/**
	 * Almacena el alineado de la primera exportación de ancho fijo o se utiliza para persistirlo.
	 * A izquierda, nulo o false lo que está por defecto.
	 */
	public Vector includeFlags= null;

	/**
	 * Almacena el carácter de relleno de la primera exportación de ancho fijo o se utiliza para persistirlo.
	 * Por defecto " ".
	 */
	public Vector padChars= null;
	
	/**
	 * Almacena los decimales de la primera exportación de ancho fijo o se utiliza para persistirlo.
	 */
	public Vector decimals= null;
	
	/**
	 * Guarda el tipo de formato de fecha exportado en ancho fijo.
	 * Por defecto 0.
	 */
	public int dateFormat= 0;
	
	/**
	 * Inicialización de la tabla de datos
	 * @param columns Columnas a mostrar (nombres)
	 * @param expandColumn Índice de la columna que ocupa el ancho sobrante
	 */
	public DataTablePanel2(Vector columns, int expandColumn) {
		// With a null print listener, the "imprimir" item builds a print layout of this table
		// through ReportBuilder.
		this(columns,expandColumn,null);
	}
	
	/**
	 * Inicialización de la tabla de datos
	 * @param columns Columnas a mostrar (nombres)
	 * @param expandColumn Índice de la columna que ocupa el ancho sobrante
	 * @param printListener Implementación del listener para realizar la impresión. Si es null, se genera una por defecto.
	 */
	public DataTablePanel2(Vector columns, int expandColumn, ActionListener printListener) {
		// The caller's vector is kept, while originalColumnNames is a clone, so renaming entries
		// of columnNames later does not change the export captions.
		columnNames = columns;
		originalColumnNames= (Vector<String>) columnNames.clone();
		fixedColumn= expandColumn;
		totalLabelColumn= -1;
		hiddenColumns= new Vector<Integer>();
		numericColumns= new Vector<Integer>();
		sumColumns= new Vector<Integer>();
		groupSumColumns= new Vector<Integer>();
		maskedColumns= new Vector<Integer>();
		ignoredColumns= new Vector<Integer>();
		
		// The editor comes first because the model and the renderers are built on it; the table is
		// then made over the model.
		cellEditor= new TableCellEditorAdapter(this);
		
		tableModel= new DataTableModel(this, columnNames, cellEditor);
		table= new SelectableTable(this, tableModel);

		// The filter reads filterFields each time the sorter sorts, so typing in a filter field
		// and sorting again hides the rows that do not match.
		rowSorter= new SortableRowSorter(this, tableModel);
		table.setRowSorter(rowSorter);
		rowSorter.setRowFilter(new TextFieldRowFilter(filterPanel, filterFields));
		
		layoutPanel= new WatermarkedPanel();
		
		setComponent(new JPanel());
		setLayout2(new BorderLayout());

		layoutPanel.setLayout2(new GridBagLayout());
		// The table scrolls vertically in its own pane, while headerScroll never does, so the
		// filter, header and totals bars stay in view as the rows scroll.
		tableScroll= new ScrollPanel(table).scrollPane();
		tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		headerScroll= new ScrollPanel(layoutPanel.getPanel()).scrollPane();
		headerScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		
		headerPanel.setLayout2(new GridBagLayout());
		
		getPanel().add(headerScroll,BorderLayout.CENTER);
		
		// Only the table cell has weighty 1.0, so it alone takes the spare height and the bars
		// keep their preferred height.
		layoutPanel.addChild(filterPanel,new GridBagConstraints(0,0,1,1,1.0,0.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		layoutPanel.addChild(headerPanel,new GridBagConstraints(0,1,1,1,1.0,0.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		layoutPanel.getPanel().add(tableScroll,new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		layoutPanel.addChild(summaryPanel,new GridBagConstraints(0,3,1,1,1.0,0.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		layoutPanel.addChild(totalsPanel,new GridBagConstraints(0,4,1,1,1.0,0.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
		// Single selection until setGroupColumn turns on multiple selection for a check column.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		table.setOpaque(false);

		// Every column gets the shared editor and a renderer over it; setData repeats this because
		// the column count can change.
		for (int i=0;i<tableModel.getColumnCount();i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(new DataTableCellRenderer2(cellEditor, this));
			table.getColumnModel().getColumn(i).setCellEditor(cellEditor);
		}
		
		getPanel().addComponentListener(new ResizeListener5(this));
		table.getTableHeader().setDefaultRenderer(new DataTableCellRenderer(this));
		table.getTableHeader().setReorderingAllowed(true);
		table.getSelectionModel().addListSelectionListener(selectionListener);
		
		table.addMouseListener(new ClickListener(this));
		// The cached setting is cast straight to Boolean, so it must hold a Boolean; when true, a
		// PressListener is added beside the click listener.
		if ((Boolean)ValueCache.getByName("g4100.tactil").getValue())
			table.addMouseListener(new PressListener(this));
		table.getTableHeader().addMouseListener(new HeaderClickListener(this));
		table.getColumnModel().addColumnModelListener(new ColumnModelListener(this));

		// For each model column: one summary label, one highlighted totals label and one filter
		// field, so index i of each vector matches model column i.
		for (int i=0;i<tableModel.getColumnCount();i++) {
			final int index= i;
			final JLabel totalLabel= new JLabel();
			totalLabel.setFont(ThemeManager.bodyFont);
			totalLabel.setBorder(new LineBorder(ThemeManager.borderColor));
			totalLabel.addMouseListener(new HeaderDoubleClickListener(this, index));
			summaryLabels.add(totalLabel);
			summaryPanel.getPanel().add(totalLabel);
			final JLabel label= new JLabel();
			label.setFont(ThemeManager.bodyFont);
			label.setBorder(new LineBorder(ThemeManager.borderColor));
			label.setBackground(ThemeManager.selectionBackground);
			label.setForeground(ThemeManager.selectionForeground);
			label.setOpaque(true);
			label.addMouseListener(new HeaderDoubleClickAdapter(this, index));
			totalsLabels.add(label);
			totalsPanel.getPanel().add(label);
			final JTextField field= new JFormattedTextField();
			field.setFont(ThemeManager.bodyFont);
			
			field.addKeyListener(new TableKeyReleaseRefresher(this));
			filterFields.add(field);
			filterPanel.getPanel().add(field);
			
			if (i == groupColumn) {
				field.setEnabled(false);
			}
		}
		
		// panel de totales
		topSpacer.setPreferredSize(new Dimension(0,20));
		// A spacer 20 px high keeps the bar's height while its labels are empty;
		// updateColumnWidths sets its width.
		topSpacer.setSize(new Dimension(0,20));
		topSpacer.setMaximumSize(new Dimension(0,20));
		topSpacer.setMinimumSize(new Dimension(0,20));
		summaryPanel.getPanel().add(topSpacer);
		// All three bars start hidden. applyTotalsData shows the totals bars, and the "filtro"
		// menu item toggles the filters.
		summaryPanel.setVisible2(false);

		// panel de totales de las filas marcadas
		totalsSpacer.setPreferredSize(new Dimension(0,20));
		totalsSpacer.setSize(new Dimension(0,20));
		totalsSpacer.setMaximumSize(new Dimension(0,20));
		totalsSpacer.setMinimumSize(new Dimension(0,20));
		totalsPanel.getPanel().add(totalsSpacer);
		totalsPanel.setVisible2(false);
		
		// filtros de las columnas de la tabla
		filterSpacer.setPreferredSize(new Dimension(0,ThemeManager.tabHeight));
		filterSpacer.setSize(new Dimension(0,ThemeManager.tabHeight));
		filterSpacer.setMaximumSize(new Dimension(0,ThemeManager.tabHeight));
		filterSpacer.setMinimumSize(new Dimension(0,ThemeManager.tabHeight));
		filterPanel.getPanel().add(filterSpacer);
		filterPanel.setVisible2(false);
		
		// The default row height; updateColumnWidths may raise it for editors, labels and images.
		table.setRowHeight(ThemeManager.tabHeight);
		
		// navegación de celdas con el tabulador
		try {
			// Tab and Shift+Tab move between cells. A failure here is printed, so the panel is
			// still built.
			new FocusForwardAction(this, table,	KeyStroke.getKeyStroke("TAB"));
			new FocusBackwardAction(this, table, KeyStroke.getKeyStroke("shift TAB"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// menú contextual sobre las celdas
		addPopupListener((row, column) -> {
			// The cell is stored before the menu opens, so each item knows which cell it acts on;
			// the menu appears 10 px up and left of the mouse.
			if (popupMenu!=null) {
				selectedColumn= column;
				selectedRow= row;
				Point p= table.getMousePosition();
				
				popupMenu.showAt(table, p.x-10, p.y-10);
			}
		});
		
		// muestra el panel de filtros sobre las columnas para hacer búsquedas
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("filtro"), (ev)-> {
			// When the bar is shown, focus goes to the filter field of the clicked column unless
			// that column is hidden or is the check column; invokeLater lets the menu close first.
			// The data change and the width update then redo the layout, since a visible filter
			// bar changes which pane scrolls sideways.
			filterPanel.setVisible2(!filterPanel.isVisible2());
			if (filterPanel.isVisible2()) {
				for (int i=0;i<filterFields.size();i++) {
					if (!hiddenColumns.contains(i) && i != groupColumn) {
						if (i == selectedColumn) {
							final int index= i;
							SwingUtilities.invokeLater(()->filterFields.elementAt(index).requestFocus());
							break;
						}
					}
				}
				
			}
			tableModel.fireTableDataChanged();
			updateColumnWidths();
		}) );
		
		// copia el contenido de la celda al portapapeles
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("copiar"), (ev)-> {
			// A LabelValue copies its document data; any other value is copied as its text.
			Value value= rows.elementAt(selectedRow).elementAt(selectedColumn);
			if (value instanceof LabelValue)
				DeviceUtils.copyDocumentToClipboard(((LabelValue)value).data);
			else
				DeviceUtils.copyTextValueToClipboard(new TextValue((value.asText())));
		}) );
		
		// Without a caller's listener, the default builds a layout from empty vectors and this
		// panel, then previews it as one page, the lambda returning that layout.
		if (printListener!=null) {
			popupMenu.addChild(new ActionMenuItem(null,Messages.get("imprimir"), printListener) );
		}
		else {
			popupMenu.addChild(new ActionMenuItem(null,Messages.get("imprimir"), (ev)-> {
				PrintLayout pl= ReportBuilder.buildLayout(new Vector(),
						new Vector(), null, this,
						ReportBuilder.createPrintSettings("", new Vector(), new Vector()));
				if (pl!=null) ReportBuilder.showPreview(1, (i)->pl);
			}) );
		}
			
		// impresión de la tabla en HTML
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("imprimirHTML"), (ev)-> {
			// The HTML from toHtml is wrapped in the theme style, written to a temporary file,
			// opened, and marked for deletion when the JVM exits.
			String html= "<html><head>"+ThemeManager.htmlStyle+"</head><body>";
			html+= toHtml();
			html+="</body></html>";
			
			File file= FileDialogs.createTempExportable("tabla",".html",new TextValue(html));
			DeviceUtils.openFile(file);
			file.deleteOnExit();
		}) );
		
		// exportación a CSV
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("exportarCSV"), (ev)-> {
			// askExportFormat returns 0 to save to a file the user picks, 1 to 3 to write a
			// temporary file, and -1 on cancel, which leaves file null so nothing is written.
			File file = null;

			CheckBoxPanel header= new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
			header.setChecked(false);
			
			int choice = askExportFormat(header);
			
			switch(choice) {
				case 0:
					file= FileDialogs.pickCsvFile();
					break;
				case 1:
				case 2:
				case 3:
					file = FileDialogs.createTempFile("exportacion",".csv");
					break;
				default:
			}
			
			if (file != null) {
				// With the header box ticked, the file starts with the captions row from
				// getExportRows; both choices hold the rows the filter keeps, in view order.
				FileDialogs.writeCsv(file, header.isChecked()? getExportRows():getDataRows());
				switch (choice) {
					case 0:
						DeviceUtils.openFile(file);
						break;
	
					case 1:
						MenuActions.sendEmailWithAttachment(
							new FileEntry(file,Messages.get("tabla")+".csv"));
						break;
						
					case 2:
						// Stores a document record whose three fields, chosen by index on the
						// document entity, get the text "CSV", the file name and the file's text.
						// If the user confirms, the returned id opens its detail.
						String text= FileStorage.readFileText(file);
						Vector names= new Vector();
						names.add(DocumentEntity.getInstance().getField(0));
						names.add(DocumentEntity.getInstance().getField(11));
						names.add(DocumentEntity.getInstance().getField(10));
						Vector<Value> values= new Vector<Value>();
						values.add(new TextValue("CSV"));
						values.add(new TextValue(file.getName()));
						values.add(new TextValue(text));
						LongValue id = DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), names, values, true);
						if (Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado"))==0) {
							MenuActions.showEntityDetail(DocumentEntity.getInstance(), id);
						}
						break;

					case 3:
						// Shows success or an error according to the boolean the remote export
						// returns.
						if (RemoteExporter.exportToRemote(file,".csv")) {
							Dialogs.showInfo(Messages.get("completadoConExito"));
						}
						else {
							Dialogs.showError(Messages.get("errorEnElEnvio"));
						}
						break;
				}
			}
			
		}) );
		
		// exportación a Excel
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("exportarExcel"), (ev)-> exportExcel()));
		
		// exportación a texto con anchos de columna fijos
		popupMenu.addChild(new ActionMenuItem(null,
				Messages.get("exportar")+" "+Messages.get("anchoFijo").toLowerCase(), (ev)-> 
		{
			// Goes through onCompleted so subclasses can replace the fixed-width export.
			onCompleted();
		}) );
		
		// exportar imágenes contenidas en la lista de filas
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("exportar")+" "+
				Messages.get("imagenes"), (ev)-> 
		{
			// Escogemos el directorio de exportación
			File destDir= FileDialogs.pickDirectory();
			// Nothing happens if the picker is cancelled or returns something that is not a
			// directory. Otherwise a background thread writes the images and reports to the
			// progress dialog.
			if (destDir!=null && destDir.isDirectory()) {
				ProgressDialog progress= new ProgressDialog(Messages.get("exportar"), false, true);
				ImageExportThread eThread= new ImageExportThread(this, "ExportarImagenesTabla", progress, destDir);
				eThread.start();
			}
		}) );
		
		// lectura en voz alta de las filas
		popupMenu.addChild(new ActionMenuItem(null,Messages.get("leer"), (ev)-> 
		{
			// Row 0 of getExportRows holds the captions, so reading starts at row 1. Each row is
			// spoken as caption, ". ", the cell's speech text and ". " for every non-empty cell
			// that is not a LabelValue, and the user is asked before each next row.
			Vector <Vector<Value>> data= getExportRows();
			
			if (data.size() > 0) {
				Vector<Value> fields = data.firstElement();
				for (int r = 1; r < data.size(); r++) {
					StringBuilder s= new StringBuilder();
	
					for (int c = 0; c < fields.size(); c++) {
						if (data.elementAt(r).elementAt(c)
								.isNotEmpty() && ! (data.elementAt(r).elementAt(c) instanceof LabelValue)) {
							s.append(fields
									.elementAt(c).asText()
									+ ". "
									+ data.elementAt(r).elementAt(c)
											.toSpeechText() + ". ");
						}
					}
	
					SpeechUtil.speak(s.toString());
					if (data.size() > r + 1) {
						if (Dialogs.confirmMessage(Messages.get("siguiente")) != JOptionPane.OK_OPTION) {
							break;
						}
					}
				}
			}
		}) );
		
		// Width 0 and a height of eight toolbar heights, so the container's layout decides the
		// width.
		getPanel().setPreferredSize(new Dimension(0, ThemeManager.toolbarHeight*8));
		getTable().addAncestorListener(new AncestorSizeResetListener(this));

		popupMenu.addChild(
				new ActionMenuItem(null,Messages.format("seleccionar1",new String[] {""}),(ev)-> 
		{
			// Selects and scrolls to the stored row, then calls every double-click listener as if
			// that cell had been double-clicked.
			selectAndScrollTo(selectedRow);
			for (DoubleClickCellListener l:doubleClickListeners) {
				l.dobleClick(selectedRow, selectedColumn);
			}
		}));
		
	}

	/**
	 * Activa el uso de iniciales en las cabeceras.
	 */
	public void setUseInitials(boolean b) {
		// Takes effect at the next updateColumnWidths.
		useInitials= b;
	}

	/**
	 * Muestra un diálogo para elegir el tipo de destino en las exportaciones de tablas.
	 * @param additionalField Campo anexo que puede añadirse al diálogo.
	 * @return 0 guardar, 1 enviar por email, 2 crear documento, 3 FTP, -1 si se cancela
	 */
	public int askExportFormat(ComponentPanel additionalField) {
		// The four buttons share one ButtonGroup so only one can be on, and "guardar" starts
		// selected.
		RadioButtonField fileBtn= new RadioButtonField(Messages.get("guardar"));
		RadioButtonField emailBtn= new RadioButtonField(Messages.get("enviarEmail"));
		RadioButtonField ftpBtn= new RadioButtonField("FTP");
		RadioButtonField documentBtn= new RadioButtonField(Messages.get("crearNuevoDocumento"));
		
		ButtonGroup group= new ButtonGroup();
		group.add(fileBtn.getRadioButton());
		group.add(emailBtn.getRadioButton());
		group.add(ftpBtn.getRadioButton());
		group.add(documentBtn.getRadioButton());
		fileBtn.setSelected2(true);
				
		WatermarkedPanel content= new ActionTaskRunner(this, fileBtn);
		content.addChild(fileBtn);
		content.addChild(emailBtn);
		content.addChild(ftpBtn);
		content.addChild(documentBtn);
		if (additionalField!=null) content.addChild(additionalField);
		
		// The nested test checks save, email and the FTP button in turn, so the document choice is
		// the result when none of those three is selected.
		if (Dialogs.confirmMessageIn(content, Messages.get("opciones"))==JOptionPane.YES_OPTION) {
			return fileBtn.isSelected2()? 0:
						emailBtn.isSelected2()? 1:
							ftpBtn.isSelected2()? 3:2;
		}
		return -1;
	}
	
	/**
	 * Guarda el contenido de la tabla en un fichero de texto con anchos fijos.
	 */
	public void saveAsText() {
		// A null text means the dialog was cancelled; success is reported only when saveExportable
		// returns a file.
		String text= buildFormattedText();
		if (text!=null) {
			if (FileDialogs.saveExportable("", new TextValue(text))!=null) {
				Dialogs.showInfo(Messages.get("completadoConExito"));
			}
		}
	}
	
	/**
	 * Exporta la tabla en formato Excel.
	 */
	public void exportExcel() {
		// The rows are gathered before the choice is tested, so a cancelled dialog still builds
		// them, then writes nothing because file stays null.
		File file= null;
		
		CheckBoxPanel headerOption= new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
		headerOption.setChecked(false);
		
		int choice = askExportFormat(headerOption);
		
		Vector<Vector<Value>> data;
		if (headerOption.isChecked())
			data= getExportRows();
		else
			data= getDataRows();

		// More than 65536 rows, counting the captions row when the header is ticked, picks .xlsx:
		// 70000 rows give .xlsx and 1000 rows give .xls. The same extension names the email
		// attachment and the remote file.
		boolean big= data.size()>65536;
		String extension= big? ".xlsx":".xls";
		
		switch (choice) {
			case 0:
				file= FileDialogs.pickSpreadsheet(big);
				break;
			case 1:
			case 2:
			case 3:
				file= FileDialogs.createTempFile("exportacion", extension);
				break;
		}

		if (file != null) {
			FileDialogs.writeSpreadsheetFile(file,data);
			
			switch (choice) {
				case 0:
					DeviceUtils.openFile(file);
					break;

				case 1:
					MenuActions.sendEmailWithAttachment(
						new FileEntry(file,Messages.get("tabla")+extension));
					break;

				case 2:
					// The same record as in the CSV item, with "Excel" as its first value.
					String text= FileStorage.readFileText(file);
					Vector names= new Vector();
					names.add(DocumentEntity.getInstance().getField(0));
					names.add(DocumentEntity.getInstance().getField(11));
					names.add(DocumentEntity.getInstance().getField(10));
					Vector<Value> values= new Vector<Value>();
					values.add(new TextValue("Excel"));
					values.add(new TextValue(file.getName()));
					values.add(new TextValue(text));
					LongValue id = DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), names, values, true);
					if (Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado"))==0) {
						MenuActions.showEntityDetail(DocumentEntity.getInstance(), id);
					}
					break;
					
				case 3:
					if (RemoteExporter.exportToRemote(file,extension)) {
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}
					else {
						Dialogs.showError(Messages.get("errorEnElEnvio"));
					}
					break;
			}
		}
	}
	
	/**
	 * Construye una cadena multilínea con el texto de la tabla con anchos fijos de columnas.
	 * @return el texto, o null si se cancela el diálogo
	 */
	public String buildFormattedText() {
		// The date format chooser starts at the last format used, kept in dateFormat.
		ComboField formatChooser = new ComboField();
		formatChooser.setItems(new String[] {"DDMMAA","DDMMAAAA","AAAAMMDD"});
		formatChooser.setSelectedIndex(dateFormat);
		
		WatermarkedPanel content= new WatermarkedPanel();
		content.setLayout2(new GridBagLayout());
		
		// Grid row 0 holds the format chooser, row 1 the captions, and row r+2 the inputs for the
		// r-th exported column.
		content.addChild(new HelpLabel(Messages.get("formatos")),
				new GridBagConstraints(0,0,1,1,0.0,0.0,
						GridBagConstraints.EAST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		content.addChild(formatChooser,
				new GridBagConstraints(1,0,4,1,0.0,0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		content.addChild(new HelpLabel(Messages.get("campo")),
				new GridBagConstraints(0,1,1,1,0.0,0.0,
						GridBagConstraints.EAST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		content.addChild(new HelpLabel(Messages.get("ancho")),
				new GridBagConstraints(1,1,1,1,0.0,0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		content.addChild(new HelpLabel(Messages.get("derecha")),
				new GridBagConstraints(2,1,1,1,0.0,0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		content.addChild(new HelpLabel(Messages.get("caracter")),
				new GridBagConstraints(3,1,1,1,0.0,0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		content.addChild(new HelpLabel(Messages.get("decimales")),
				new GridBagConstraints(4,1,1,1,0.0,0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						ThemeManager.smallInsets,0,0));
		
		// row counts the exported columns and indexes the four settings vectors, so a saved width
		// is matched by position in the export, not by model column.
		int row= 0;
		Vector<IntegerField> lengthFields=new Vector<IntegerField>();
		Vector<CheckBoxPanel> flagPanels=new Vector<CheckBoxPanel>();
		Vector<TranslatableTextField> padFields=new Vector<TranslatableTextField>();
		Vector<IntegerField> decimalFields=new Vector<IntegerField>();

		for (int i=0;i<columnNames.size();i++) {
			// Hidden and check columns are skipped, as getDataRows skips them, so there is one set
			// of inputs per exported cell.
			if (!hiddenColumns.contains(i) && groupColumn != i) {
				content.addChild(new HelpLabel(columnNames.elementAt(i)),
						new GridBagConstraints(0,row+2,1,1,0.0,0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE,
								ThemeManager.smallInsets,0,0));
				lengthFields.add(new IntegerField(4));
				if (widths!=null && widths.size()>row)
					lengthFields.lastElement().setValue2(new IntValue((Integer) widths.elementAt(row)));
				content.addChild(lengthFields.lastElement().getInput(),
						new GridBagConstraints(1,row+2,1,1,0.0,0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								ThemeManager.smallInsets,0,0));
				flagPanels.add(new CheckBoxPanel(""));
				if (includeFlags!=null && includeFlags.size()>row)
					flagPanels.lastElement().setChecked((Boolean) includeFlags.elementAt(row));
				content.addChild(flagPanels.lastElement(),
						new GridBagConstraints(2,row+2,1,1,0.0,0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								ThemeManager.smallInsets,0,0));
				padFields.add(new TranslatableTextField(1));
				if (padChars!=null && padChars.size()>row)
					padFields.lastElement().setValue2(new TextValue((String) padChars.elementAt(row)));
				content.addChild(padFields.lastElement().getInput(),
						new GridBagConstraints(3,row+2,1,1,0.0,0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								ThemeManager.smallInsets,0,0));
				decimalFields.add(new IntegerField(1));
				if (decimals!=null && decimals.size()>row)
					decimalFields.lastElement().setValue2(new IntValue((Integer) decimals.elementAt(row)));
				content.addChild(decimalFields.lastElement().getInput(),
						new GridBagConstraints(4,row+2,1,1,1.0,0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								ThemeManager.smallInsets,0,0));
				
				row++;
			}
		}
		
		if (Dialogs.confirmMessageIn(content, Messages.get("exportar")+" "+
									 Messages.get("anchoFijo").toLowerCase())==JOptionPane.YES_OPTION) {
			// The settings vectors are replaced only on confirm, so they prefill the next export
			// and render can copy them out; a cancel keeps the previous ones.
			widths= new Vector();
			includeFlags= new Vector();
			padChars= new Vector();
			decimals= new Vector();
			
			for (int i=0;i<row;i++) {
				widths.add(lengthFields.elementAt(i).readValue().getInteger());
				includeFlags.add(flagPanels.elementAt(i).isChecked());
				String pad= padFields.elementAt(i).readValue().getText();
				// An empty pad field becomes a space, so charAt(0) below always finds a character.
				if (pad.length()==0) pad= " ";
				padChars.add(pad);
				decimals.add(decimalFields.elementAt(i).readValue().getInteger());
			}
			
			dateFormat= formatChooser.getSelectedIndex();
			
			StringBuilder text= new StringBuilder();
			
			// Each cell is turned into text by its type. c counts exported cells, so the settings
			// at index c belong to the same column.
			Vector<Vector<Value>> data= getDataRows();
			for (int r=0;r<data.size();r++) {
				for (int c=0;c<data.elementAt(r).size();c++) {
					Value d= data.elementAt(r).elementAt(c);
					String b= d.asText();
					if (d instanceof CurrencyValue) {
						// Currency and decimal amounts are rescaled by FixedPointMath when fewer
						// than 3 and 7 decimals are asked for. Every '.' is then removed, so
						// "12.34" becomes "1234".
						if ((Integer) decimals.elementAt(c) < 3) {
							b= FixedPointMath.fromCents((Long) d.getValue(), (Integer) decimals.elementAt(c)).asText();
						}
						b= b.replace(".","");
					}
					if (d instanceof DecimalValue) {
						if ((Integer) decimals.elementAt(c) < 7) {
							b= FixedPointMath.fromMicros((Long) d.getValue(), (Integer) decimals.elementAt(c)).asText();
						}
						b= b.replace(".","");
					}
					// %02d pads to two digits and year%100 keeps the last two, so day 5 prints
					// "05" and a year ending in 07 prints "07". Format 1 prints the whole year,
					// and format 2 puts the year first.
					if (d instanceof CalendarDate) {
						switch (dateFormat) {
							case 0:
								b= String.format("%02d%02d%02d",
										((CalendarDate)d).getDayOfMonth(),((CalendarDate)d).getMonth(),((CalendarDate)d).getYear()%100);
								break;
							case 1:
								b= String.format("%02d%02d%04d",
										((CalendarDate)d).getDayOfMonth(),((CalendarDate)d).getMonth(),((CalendarDate)d).getYear());
								break;
							case 2:
								b= String.format("%04d%02d%02d",
										((CalendarDate)d).getYear(),((CalendarDate)d).getMonth(),((CalendarDate)d).getDayOfMonth());
								break;
						}
					}
					if (d instanceof DateTime) {
						switch (dateFormat) {
							case 0:
								b= String.format("%02d%02d%02d",
										((DateTime)d).getDayOfMonth(),((DateTime)d).getMonth(),((DateTime)d).getYear()%100);
								break;
							case 1:
								b= String.format("%02d%02d%04d",
										((DateTime)d).getDayOfMonth(),((DateTime)d).getMonth(),((DateTime)d).getYear());
								break;
							case 2:
								b= String.format("%04d%02d%02d",
										((DateTime)d).getYear(),((DateTime)d).getMonth(),((DateTime)d).getDayOfMonth());
								break;
						}
					}
					
					// A ticked box pads with TextUtils.padLeft, an unticked one with padRight,
					// using the column's first pad character and its width.
					if ((Boolean) includeFlags.elementAt(c))
						text.append(TextUtils.padLeft(b, ((String) padChars.elementAt(c)).charAt(0),(Integer) widths.elementAt(c)));
					else
						text.append(TextUtils.padRight(b, ((String) padChars.elementAt(c)).charAt(0),(Integer) widths.elementAt(c)));
				}
				// Each line ends with CR LF.
				text.append("\r\n");
			}
			
			return text.toString();
		}
		return null;
	}
	
	public JTable getTable() {
		return table;
	}
	
	/**
	 * Establece las columnas de la tabla
	 * @param columns
	 * @param expandColumn
	 */
	public void setData(Vector<String> columns, int expandColumn) {
		setData(columns,null,expandColumn);
	}
	
	/**
	 * Establece las columnas de la tabla y los títulos de grupo de la cabecera.
	 * @param columns
	 * @param headerGroups
	 * @param expandColumn
	 */
	public void setData(Vector<String> columns, Vector<String> headerGroups, int expandColumn) {
		// Replaces the whole layout: new names and titles, renderers for the new column count,
		// cleared hidden, masked, numeric and sum lists, rebuilt bars, no header rows, no rows, no
		// groups and no totals. Calls that hide, mask or sum columns must therefore come after it.
		columnNames= columns;
		this.headerGroups= headerGroups;
		originalColumnNames= (Vector<String>) columns.clone();
		if (headerGroups==null)
			originalGroupNames= null;
		else
			originalGroupNames= (Vector<String>) headerGroups.clone();
		
		fixedColumn= expandColumn;
		totalLabelColumn= -1;
		tableModel.setColumnNames(columnNames);
		tableModel.setColumnHeaders(headerGroups);

		for (int i=0;i<tableModel.getColumnCount();i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(new DataTableCellRenderer2(cellEditor, this));
			table.getColumnModel().getColumn(i).setCellEditor(cellEditor);
		}
		
		// ignoredColumns and groupColumn are not cleared here.
		maskedColumns.clear();
		hiddenColumns.clear();
		numericColumns.clear();
		sumColumns.clear();
		groupSumColumns.clear();
		// Each bar gets one new label or field per column, with its spacer added back at the end.
		// The vectors are cleared rather than replaced, so the aliases and the row filter keep
		// pointing at them.
		summaryLabels.clear();
		summaryPanel.removeAllChildren();
		for (int i=0;i<tableModel.getColumnCount();i++) {
			final int index= i;
			final JLabel label= new JLabel();
			label.setFont(ThemeManager.bodyFont);
			label.setBorder(new LineBorder(ThemeManager.borderColor));
			label.addMouseListener(new ColumnDoubleClickAdapter(this, index));
			summaryLabels.add(label);
			summaryPanel.getPanel().add(label);
		}
		summaryPanel.getPanel().add(topSpacer);

		totalsLabels.clear();
		totalsPanel.removeAllChildren();
		for (int i=0;i<tableModel.getColumnCount();i++) {
			final int index= i;
			final JLabel label= new JLabel();
			label.setFont(ThemeManager.bodyFont);
			label.setBorder(new LineBorder(ThemeManager.borderColor));
			label.setBackground(ThemeManager.selectionBackground);
			label.setForeground(ThemeManager.selectionForeground);
			label.setOpaque(true);
			label.addMouseListener(new ColumnDoubleClickAdapterAlt(this, index));
			totalsLabels.add(label);
			totalsPanel.getPanel().add(label);
		}
		totalsPanel.getPanel().add(totalsSpacer);

		filterFields.clear();
		filterPanel.removeAllChildren();
		for (int i=0;i<tableModel.getColumnCount();i++) {
			final JTextField field= new JTextField();
			field.setFont(ThemeManager.bodyFont);
			
			field.addKeyListener(new TableKeyReleaseRefresherAlt(this));
			filterFields.add(field);
			filterPanel.getPanel().add(field);
			
			if (i == groupColumn) {
				field.setEnabled(false);
			}
		}
		
		filterPanel.getPanel().add(filterSpacer);
		
		headerRows= new Vector<Vector<String>>();
		headerPanel.removeAllChildren();
		
		// The check column cannot be sorted.
		if (groupColumn > -1)
			// desactivar ordenación de la columna de selección
			rowSorter.setSortable(groupColumn, false);
		
		clearEditing();
		
		rows= new Vector<Vector<Value>>();
		groups= null;
		// A null totals line hides the bars if they were shown and refits the widths.
		setTotalsData(null);
	}

	public void setHeaderRows(Vector<Vector<String>> rows) {
		// The caller's vector is kept, and the header bars are rebuilt at once.
		headerRows= rows;
		buildHeaderRows();
	}
	
	final void buildHeaderRows() {
		// Each header row becomes a bar at grid row size-r, so the first header row sits lowest,
		// next to the table. Within a row, the text for view column c comes from model index
		// convertColumnIndexToModel(c).
		headerPanel.removeAllChildren();
		headerCells.clear();
		headerLabels.clear();

		for (int r=0;r<headerRows.size();r++) {
			ButtonBarPanel bar= new ButtonBarPanel();
			headerPanel.addChild(bar,new GridBagConstraints(0,
					headerRows.size()-r,1,1,1.0,0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0,0,0,0),0,0));
			headerCells.add(new Vector<HelpLabel>());

			String lastCell= null;
			for (int c=0;c<headerRows.get(r).size();c++) {
				String s= headerRows.get(r).get(table.convertColumnIndexToModel(c));
				// A null text gets its own empty label. A text equal to the previous one reuses
				// the previous label, so ["A","A","B"] gives a label A over two columns and B over
				// one. Two neighbouring nulls stay two labels because the null branch is tested
				// first.
				if (s==null) {
					headerCells.lastElement().add(new HelpLabel(""));
					bar.addChild(headerCells.lastElement().lastElement());
					headerLabels.add(headerCells.lastElement().lastElement());
				}
				else if (s.equals(lastCell)) {
					headerCells.lastElement().add(headerCells.lastElement().lastElement());
				}
				else {
					headerCells.lastElement().add(new HelpLabel(s));
					headerCells.lastElement().lastElement().getLabel().setBorder(
							new LineBorder(ThemeManager.borderColor));
					headerCells.lastElement().lastElement().getLabel().setHorizontalAlignment(SwingConstants.CENTER);
					bar.addChild(headerCells.lastElement().lastElement());
					headerLabels.add(headerCells.lastElement().lastElement());
				}
				lastCell= s;
			}
		}
		
		layoutHeaderCells();
	}
	
	final void layoutHeaderCells() {
		// Widths are reset and summed again on each call, since the same label sits in several
		// slots.
		for (HelpLabel label:headerLabels)
			label.accumulatedWidth= 0;
		for (Vector<HelpLabel> row:headerCells) {
			// Each slot adds the width of the view column at that position to its label; with
			// columns of 80 and 60 px under one label "A", A gets 140 px.
			for (int c=0;c<row.size();c++) {
				row.get(c).accumulatedWidth= row.get(c).accumulatedWidth
						+ table.getColumnModel().getColumn(c).getWidth();
			}
		}
		
		for (HelpLabel label:headerLabels) {
			int width= label.accumulatedWidth;
			// Size, preferred, minimum and maximum are all fixed, so the bar's layout gives each
			// label exactly its columns' width.
			label.getLabel().setSize(new Dimension(width,ThemeManager.toolbarHeight));
			label.getLabel().setPreferredSize(new Dimension(width,ThemeManager.toolbarHeight));
			label.getLabel().setMinimumSize(new Dimension(width,ThemeManager.toolbarHeight));
			label.getLabel().setMaximumSize(new Dimension(width,ThemeManager.toolbarHeight));
		}
	}
	
	public Vector<Vector<String>> getHeaderTexts() {
		// Texts come out in view order; a model index past the end of a header row is left out.
		Vector<Vector<String>> rows= new Vector();
		for (int r=0;r<headerRows.size();r++) {
			rows.add(new Vector<String>());
			for (int c=0;c<headerRows.get(r).size();c++) {
				// convertColumnIndexToModel maps view position c to the model column whose text
				// goes next.
				if (table.convertColumnIndexToModel(c) < headerRows.get(r).size()) {
					rows.lastElement().add(headerRows.get(r).get(table.convertColumnIndexToModel(c)));
				}
			}
		}
		return rows;
	}
	
	public Vector<String> getOriginalColumnNames() {
		return originalColumnNames;
	}

	public Vector<String> getColumnNames() {
		return columnNames;
	}
	
	public Vector<Integer> getSumColumns() {
		return sumColumns;
	}
	
	public int getGroupColumn() {
		return groupColumn;
	}

	public void setGroupColumn(int c) {
		// A check column turns on multiple-interval selection, so selectAll and the check marks
		// can take several rows. Call this before setRows so the rows get their check cells.
		groupColumn= c;
		if (groupColumn > -1)
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public JPanel getPanel() {
		return (JPanel) super.getComponent2();
	}
	
	/**
	 * Enlazar la sección con la tabla.
	 * Se utiliza para arrastrar objetos desde la tabla.
	 * @param section
	 */
	public void setSection(Section section) {
		// Rows can then be dragged out of the table into the section.
		table.setTransferHandler(new ElementTransferHandler(this, section));
		table.setDragEnabled(true);
	}
	
	/**
	 * Selecciona una fila de la tabla
	 * @param row
	 */
	public void selectRow(int row) {
		// row is a view index; JTable throws IllegalArgumentException when it is out of range.
		table.setRowSelectionInterval(row, row);
	}
	
	/**
	 * Establece las filas de la tabla y recalcula los totales y los anchos de las columnas.
	 * @param newRows
	 */
	public void setRows(Vector<Vector<Value>> newRows) {
		setRowsAndSort(newRows,-1,-1);
	}

	public void setRowsAndSort(Vector<Vector<Value>> newRows, int sortIndex, int rowIndex) {
		// The caller's vector and its rows are kept and changed in place. The check cells are
		// inserted into them, so handing the same rows in twice inserts a second check cell.
		rows= newRows;
		groups= null;

		if (rows!=null && rows.size() > 0 && rows.elementAt(0) != null) {
			// Optimización para los labels
			for (int r = 0; r < rows.size(); r++) {
				for (int c = 0; c < rows.elementAt(r).size(); c++) {
					if (rows.elementAt(r).elementAt(c) instanceof LabelValue) {
						// Label cells with a key above 0 and data get a fixed size of the theme's
						// minimum width.
						if (((LabelValue)(rows.elementAt(r).elementAt(c))).key.getLong() > 0 && 
							((LabelValue)(rows.elementAt(r).elementAt(c))).data != null) {
							((LabelValue)(rows.elementAt(r).elementAt(c))).data
								.setFixedSize(ThemeManager.minWidth);
						}
					}
				}
			}
		}

		if (groupColumn > -1) {
			// A sort mode of 1 falls back to 0 on new rows; mode 2 is kept so every row is
			// selected again below.
			if (sortMode == 1)
				sortMode= 0;

			// columna de selección
			for (int r = 0; r < rows.size(); r++) {
				rows.elementAt(r).insertElementAt(new BooleanValue(false),
						groupColumn);
			}
		}
		
		// The model gets the rows before buildTotals and updateColumnWidths, which read the rows
		// and the new totals.
		tableModel.setRows(rows);
		buildTotals();
		updateColumnWidths();
		
		table.getTableHeader().resizeAndRepaint();
		// rowIndex is checked against the new row count and selected as a view index.
		if (rowIndex > -1 && rowIndex < newRows.size()) {
			selectRow(rowIndex);
		}

		// toggleSortOrder is called once on that column, switching its sort as one header click
		// would.
		if (sortIndex > -1) {
			if (table.getRowSorter()!=null) table.getRowSorter().toggleSortOrder(sortIndex);
		}

		if (groupColumn > -1 && sortMode == 2 && table.getRowCount()>0) {
			// volver a seleccionar todas las filas
			SwingUtilities.invokeLater(() -> {
				table.setRowSelectionInterval(0,
						table.getRowCount()-1);
			});
		}

		for (ActionListener l: refreshListeners) {
			// Each refresh listener gets a null event.
			l.actionPerformed(null);
		}
	}
	
	public void setGroupRows(Vector<Vector<Vector<Value>>> groupRows) {
		// Works like setRowsAndSort for groups. The group rows get check cells in place, and the
		// model takes them with setExpandedRows; rows is left as it was.
		groups= groupRows;
		
		if (groups!=null && groups.size() > 0 && groups.elementAt(0) != null) {
			// Optimización para los labels
			for (int g=0;g<groups.size();g++) {
				for (int r = 0; r < groups.elementAt(g).size(); r++) {
					for (int c = 0; c < groups.elementAt(g).elementAt(r).size(); c++) {
						if (groups.elementAt(g).elementAt(r).elementAt(c) instanceof LabelValue) {
							if (((LabelValue)(groups.elementAt(g).elementAt(r).elementAt(c))).key.getLong() > 0 && 
								((LabelValue)(groups.elementAt(g).elementAt(r).elementAt(c))).data != null) {
								((LabelValue)(groups.elementAt(g).elementAt(r).elementAt(c)))
									.data.setFixedSize(ThemeManager.minWidth);
							}
						}
					}
				}
			}
		}

		if (groups!=null && groupColumn > -1) {
			if (sortMode == 1)
				sortMode= 0;

			// columna de selección
			for (int g=0;g<groups.size();g++) {
				for (int r = 0; r < groups.elementAt(g).size(); r++) {
					groups.elementAt(g).elementAt(r).insertElementAt(new BooleanValue(false),
							groupColumn);
				}
			}
		}
		
		tableModel.setExpandedRows(groups);

		updateColumnWidths();
		
		table.getTableHeader().resizeAndRepaint();
		

		if (groupColumn > -1 && sortMode == 2 && table.getRowCount()>0) {
			// volver a seleccionar todas las filas
			SwingUtilities.invokeLater(() -> {
				table.setRowSelectionInterval(0,
						table.getRowCount()-1);
			});
		}
		buildTotals();

		for (ActionListener l: refreshListeners) {
			l.actionPerformed(null);
		}
	}
	
	public void clearSortComparators() {
		// Every comparator returns 0, so any two values in any column compare as equal.
		for (int i=0;i<tableModel.getColumnCount();i++) {
			rowSorter.setComparator(i, (o1, o2) -> 0);
		}
	}

	/**
	 * Devolver las filas en el orden de la vista sin la columna de selección.
	 * @return
	 */
	public Vector<Vector<Value>> getRowsExcludingGroup() {
		// The first pass builds one row of nulls per row the filter keeps. The second puts each
		// cell at its view row and view column, one slot further left when the check column is
		// shown left of it. With the check column at view 0, model column 2 at view 2 lands in
		// slot 1. Hidden columns are kept.
		Vector<Vector<Value>> finalRows= new Vector<Vector<Value>>();
		for (int r=0;r<rows.size();r++) {
			// Rows the filter drops convert to -1 and are skipped in both passes.
			if (table.convertRowIndexToView(r) < 0) continue;
			finalRows.add(new Vector<Value>());
			for (int c=0;c<rows.elementAt(r).size();c++) {
				if (groupColumn != c)
					finalRows.lastElement().add(null);
			}
		}
		
		for (int r=0;r<rows.size();r++) {
			if (table.convertRowIndexToView(r) < 0) continue;
			for (int c=0;c<rows.elementAt(r).size();c++) {
				if (groupColumn != c) {
					int column= table.convertColumnIndexToView(c);
					int subtract= 0;
					if (groupColumn > -1)
						if (column >= table.convertColumnIndexToView(groupColumn))
							subtract++;
					finalRows
					.elementAt(table.convertRowIndexToView(r))
					.setElementAt(rows.elementAt(r).elementAt(c), column-subtract);
				}
			}
		}
		
		return finalRows;
	}
	
	/**
	 * Índices de las columnas numéricas
	 * @return
	 */
	public Vector<Integer> getNumericColumns() {
		return numericColumns;
	}
	
	/**
	 * Obtiene las filas organizadas por la vista
	 * @return
	 */
	public Vector<Vector<Value>> getRowsByView() {
		// Row order follows the view and filtered rows are dropped, but each row keeps its cells
		// in model order, the check cell included.
		Vector<Vector<Value>> finalRows= new Vector<Vector<Value>>();
		for (int r=0;r<rows.size();r++) {
			if (table.convertRowIndexToView(r) > -1)
				finalRows.add(new Vector<Value>());
		}
		
		for (int r=0;r<rows.size();r++) {
				if (table.convertRowIndexToView(r) < 0) continue;
				for (int c=0;c<rows.elementAt(r).size();c++) {
					finalRows
					.elementAt(table.convertRowIndexToView(r))
					.add(rows.elementAt(r).elementAt(c));
			}
		}
		
		return finalRows;
	}
	
	/**
	 * Obtiene las filas de la tabla sin restricciones.
	 * @return
	 */
	public Vector<Vector<Value>> getRows() {
		return rows;
	}
	
	/**
	 * Devolver las filas de la tabla excluyendo la columna de selección
	 * @return
	 */
	public Vector<Vector<Value>> getRowsWithoutGroupColumn() {
		// Model order, filtered rows included. buildTotals reads this copy, so its totals also
		// cover rows hidden by the filters.
		Vector<Vector<Value>> finalRows= new Vector<Vector<Value>>();
		for (int r=0;r<rows.size();r++) {
			finalRows.add(new Vector<Value>());
			for (int c=0;c<rows.elementAt(r).size();c++) {
				if (groupColumn != c)
					finalRows.lastElement().add(rows.elementAt(r).elementAt(c));
			}
		}
		
		return finalRows;
	}
	
	/**
	 * Obtiene las filas de la tabla de grupos desplegados combinadas
	 * @return
	 */
	public Vector<Vector<Value>> getGroupRowsFlat() {
		// Needs groups to be non-null.
		Vector<Vector<Value>> flat= new Vector<Vector<Value>>();
		for (int g=0;g<groups.size();g++) {
			for (int r=0;r<groups.elementAt(g).size();r++) {
				flat.add(new Vector<Value>());
				for (int c=0;c<groups.elementAt(g).elementAt(r).size();c++) {
					if (groupColumn != c)
						flat.lastElement().add(groups.elementAt(g).elementAt(r).elementAt(c));
				}
			}
		}

		return flat;
	}
	
	/**
	 * Genera las filas para su exportación a un fichero CSV u otro formato
	 * @return
	 */
	public Vector<Vector<Value>> getExportRows() {
		// Row 0 is a new row of captions in front of getDataRows' rows, so column j of the
		// captions heads column j of the data.
		Vector<Vector<Value>> data= getDataRows();
		
		data.insertElementAt(new Vector<Value>(), 0);
		if (groups==null) {
			// Without groups the captions come from the original names, added in view order.
			Vector<String> names= getOriginalColumnNames();
			for (int v=0;v<names.size();v++) {
				// v runs over view positions and c is the model column shown there, so the
				// captions follow the order the user left the columns in.
				int c= table.convertColumnIndexToModel(v);
				if (groupColumn != c) {
					if (!hiddenColumns.contains(c)) {
						// añadiendo los nombres de columnas en la fila 0
						data.elementAt(0).add(new TextValue(names.elementAt(c)));
					}
				}
			}
		}
		else {
			// With groups, the captions come from the model's getColumnLabel and are placed with
			// the same slot arithmetic as getDataRows.
			for (int c=0;c<tableModel.getColumnCount();c++) {
				if (groupColumn != c) {
					if (!hiddenColumns.contains(c)) {
						data.elementAt(0).add(null);
					}
				}
			}
			for (int c=0;c<tableModel.getColumnCount();c++) {
				if (groupColumn != c) {
					if (!hiddenColumns.contains(c)) {
						int column= table.convertColumnIndexToView(c);
						int subtract= 0;
						if (groupColumn > -1)
							if (column >= table.convertColumnIndexToView(groupColumn))
								subtract++;
						for (int h:hiddenColumns) {
							if (column >= table.convertColumnIndexToView(h))
								subtract++;
						}
						// añadiendo los nombres de columnas en la fila 0
						data.elementAt(0)
						.setElementAt(
								new TextValue(tableModel.getColumnLabel(c)), column-subtract);
					}
				}
			}
		}
		
		return data;
	}
	
	/**
	 * Obtener los datos visibles de la tabla sin las columnas ocultas ni la de selección
	 * @return
	 */
	public Vector<Vector<Value>> getDataRows() {
		// For flat rows, a first pass makes one row of nulls per row the filter keeps. The second
		// puts each visible cell at its view column, minus one for the check column and minus one
		// for each hidden column at or left of it. With the check column 0, hidden column 1 and
		// model columns 2 and 3 shown in order, column 3 goes to slot 3-1-1 = 1.
		Vector<Vector<Value>> finalRows= new Vector<Vector<Value>>();
		
		if (groups==null) {
			for (int r = 0; r < rows.size(); r++) {
				if (table.convertRowIndexToView(r) > -1) {
					finalRows.add(new Vector<Value>());
					for (int c = 0; c < rows.elementAt(r).size(); c++) {
						if (groupColumn != c) {
							if (!hiddenColumns.contains(c)) {
								finalRows.lastElement().add(null);
							}
						}
					}
				}
			}
			
			for (int r = 0; r < rows.size();r++) {
				if (table.convertRowIndexToView(r) > -1) {
					for (int c = 0; c < rows.elementAt(r).size(); c++) {
						if (groupColumn != c) {
							if (!hiddenColumns.contains(c)) {
								final int column= table.convertColumnIndexToView(c);
								int subtract= 0;
								if (groupColumn > -1)
									if (column >= table.convertColumnIndexToView(groupColumn))
										subtract++;
								for (int h:hiddenColumns) {
									if (column >= table.convertColumnIndexToView(h))
										subtract++;
								}
								int index= column-subtract;
								// A masked cell becomes as many asterisks as its text has
								// characters, so "1234" exports as "****".
								if (maskedColumns.contains(c)) {
									StringBuilder s= new StringBuilder();
									for(int i=0;i<rows.elementAt(r).elementAt(c)
											.asText().length();i++) s.append("*");
									finalRows
										.elementAt(table.convertRowIndexToView(r))
										.setElementAt(new TextValue(s.toString()), index);
								}
								else
									finalRows
										.elementAt(table.convertRowIndexToView(r))
										.setElementAt(rows.elementAt(r).elementAt(c), index);
							}
						}
					}
				}
			}
		}
		else {
			// With groups, rows come from the model in model order, with no filtering.
			for (int r = 0; r < tableModel.getRowCount(); r++) {
				finalRows.add(new Vector<Value>());
				for (int c = 0; c < tableModel.getColumnCount(); c++) {
					if (groupColumn != c) {
						if (!hiddenColumns.contains(c)) {
							finalRows.lastElement().add(null);
						}
					}
				}
			}
			
			for (int r = 0; r < tableModel.getRowCount();r++) {
				for (int c = 0; c < tableModel.getColumnCount(); c++) {
					if (groupColumn != c) {
						if (!hiddenColumns.contains(c)) {
							final int column= table.convertColumnIndexToView(c);
							int subtract= 0;
							if (groupColumn > -1)
								if (column >= table.convertColumnIndexToView(groupColumn))
									subtract++;
							for (int h:hiddenColumns) {
								if (column >= table.convertColumnIndexToView(h))
									subtract++;
							}
							int index= column-subtract;
							if (maskedColumns.contains(c)) {
								StringBuilder s= new StringBuilder();
								// Grouped cells are read from the model by model row and column
								// and masked the same way.
								for(int i=0;i<((Value)tableModel.getValueAt(r, c))
										.asText().length();i++) s.append("*");
								finalRows
									.elementAt(r)
									.setElementAt(new TextValue(s.toString()), index);
							}
							else
								finalRows
									.elementAt(r)
									.setElementAt((Value) tableModel.getValueAt(r, c), index);
						}
					}
				}
			}
		}
		
		return finalRows;
	}
	
	/**
	 * Establece las columnas que se quieren sumar y crea una fila de totalizaciones a partir de los datos
	 * que contengan las columnas seleccionadas.
	 * @param labelColumn
	 * @param sums
	 */
	public void setTotals(int labelColumn, Integer[] sums) {
		// The array is copied into a new vector, unlike the Vector overload below, which keeps the
		// caller's vector.
		sumColumns= new Vector<Integer>();
		sumColumns.addAll(Arrays.asList(sums));
		totalLabelColumn= labelColumn;
		
		buildTotals();
	}
	
	public void setTotals(int labelColumn, Vector<Integer> sums) {
		setTotals(labelColumn, sums, new Vector<Integer>());
	}

	public void setTotals(int labelColumn, Vector<Integer> sums, Vector<Integer> groupSums) {
		sumColumns= sums;
		groupSumColumns= groupSums;
		totalLabelColumn= labelColumn;
		
		buildTotals();
	}
	
	final void buildTotals() {
		// nonEmpty turns true once any column gets a sum or the total label; while it stays false
		// the bars are hidden.
		boolean nonEmpty= false;
		
		Vector<Value> finalRow= new Vector<Value>();
		// The check column is left out, so sumColumns and totalLabelColumn are indices without it.
		Vector<Vector<Value>> copy= getRowsWithoutGroupColumn();
		if (copy.size() > 0) {
			for (int c=0;c<copy.firstElement().size();c++) {
				if (sumColumns.contains(c)) {
					// IntValue cells add their int, and DecimalValue and CurrencyValue cells add
					// their raw long; other cells add nothing. Currency cells of 150 and 250 give
					// 400.
					long value= 0;
					for (Vector<Value> row:copy) {
						if (row.elementAt(c) instanceof IntValue) {
							IntValue d= (IntValue)row.elementAt(c);
							value+= (long) d.getInteger().intValue();
						}
						else
						if (row.elementAt(c) instanceof DecimalValue || row.elementAt(c) instanceof CurrencyValue) {
							value+= (Long) row.elementAt(c).getValue();
						}
					}
					// The first numeric cell in the column sets the type of the sum, and its
					// decimals are taken from that cell; an IntValue sum is cast to int. A column
					// with no numeric cell gets an empty text.
					boolean empty= true;
					for (Vector<Value> row:copy) {
						if (row.elementAt(c) instanceof IntValue) {
							finalRow.add(new IntValue((int) value));
							empty= false;
							break;
						}
						else
						if (row.elementAt(c) instanceof CurrencyValue) {
							finalRow.add(new CurrencyValue(value,
									((CurrencyValue)row.elementAt(c)).getDecimals()));
							empty= false;
							break;
						}
						else
						if (row.elementAt(c) instanceof DecimalValue) {
							finalRow.add(new DecimalValue(value,
									((DecimalValue)row.elementAt(c)).getDecimals()));
							empty= false;
							break;
						}
					}
					if (empty) {
						finalRow.add(new TextValue(""));				
					}
					else
						nonEmpty= true;
				}
				else
				if (c == totalLabelColumn) {
					// The count is the size of the copy, filtered rows included; 12 rows give
					// "Total (12)" after the "total" message.
					finalRow.add(new TextValue(Messages.get("total")+" ("+copy.size()+")"));				
					nonEmpty= true;
				}
				else {
					finalRow.add(new TextValue(""));				
				}
			}
		}
		
		Vector<Value> groupFinalRow= null;
		// groupFinalRow stays empty, not null, when groups is set but holds no rows.
		if (groups!=null) {
			groupFinalRow= new Vector<Value>();
			Vector<Vector<Value>> groupCopy= getGroupRowsFlat();
			if (groupCopy.size() > 0) {
				for (int c=0;c<groupCopy.firstElement().size();c++) {
					if (groupSumColumns.contains(c)) {
						long value= 0;
						// Sums over the group rows flattened with their check cells removed, using
						// groupSumColumns.
						for (Vector<Value> row:groupCopy) {
							if (row.elementAt(c) instanceof IntValue) {
								IntValue d= (IntValue)row.elementAt(c);
								value+= (long) d.getInteger().intValue();
							}
							else
							if (row.elementAt(c) instanceof DecimalValue || row.elementAt(c) instanceof CurrencyValue) {
								value+= (Long) row.elementAt(c).getValue();
							}
						}
						boolean empty= true;
						for (Vector<Value> row:groupCopy) {
							if (row.elementAt(c) instanceof IntValue) {
								groupFinalRow.add(new IntValue((int) value));
								empty= false;
								break;
							}
							else
							if (row.elementAt(c) instanceof CurrencyValue) {
								groupFinalRow.add(new CurrencyValue(value,
										((CurrencyValue)row.elementAt(c)).getDecimals()));
								empty= false;
								break;
							}
							else
							if (row.elementAt(c) instanceof DecimalValue) {
								groupFinalRow.add(new DecimalValue(value,
										((DecimalValue)row.elementAt(c)).getDecimals()));
								empty= false;
								break;
							}
						}
						if (empty) {
							groupFinalRow.add(new TextValue(""));				
						}
						else
							nonEmpty= true;
					}
					else
					if (c == totalLabelColumn) {
						groupFinalRow.add(new TextValue(Messages.get("total")+" ("+groupCopy.size()+")"));				
						nonEmpty= true;
					}
					else {
						groupFinalRow.add(new TextValue(""));				
					}
				}
			}
		}
		
		if (nonEmpty) {
			// totales de las filas marcadas
			Vector<Value> checkedRow= new Vector<Value>();
			Vector<Vector<Value>> checkedRows= getCheckedRowsWithoutGroup();
			
			// Checked-row sums are built only when more than one row is checked; with one or none,
			// the bar would only repeat that row.
			if (checkedRows.size()>1) {
				for (int c=0;c<checkedRows.firstElement().size();c++) {
					if (sumColumns.contains(c)) {
						long value= 0;
						for (Vector<Value> row:checkedRows) {
							if (row.elementAt(c) instanceof IntValue) {
								IntValue d= (IntValue)row.elementAt(c);
								value+= (long) d.getInteger().intValue();
							}
							else
							if (row.elementAt(c) instanceof DecimalValue || row.elementAt(c) instanceof CurrencyValue) {
								value+= (Long) row.elementAt(c).getValue();
							}
						}
						boolean empty= true;
						for (Vector<Value> row:checkedRows) {
							if (row.elementAt(c) instanceof IntValue) {
								checkedRow.add(new IntValue((int) value));
								empty= false;
								break;
							}
							else
							if (row.elementAt(c) instanceof CurrencyValue) {
								checkedRow.add(new CurrencyValue(value,
										((CurrencyValue)row.elementAt(c)).getDecimals()));
								empty= false;
								break;
							}
							else
							if (row.elementAt(c) instanceof DecimalValue) {
								checkedRow.add(new DecimalValue(value,
										((DecimalValue)row.elementAt(c)).getDecimals()));
								empty= false;
								break;
							}
						}
						if (empty) {
							checkedRow.add(new TextValue(""));				
						}
					}
					else
					if (c == totalLabelColumn) {
						// The label counts the checked rows, as in "Sel. (3)".
						checkedRow.add(new TextValue("Sel. ("+checkedRows.size()+")"));				
					}
					else {
						checkedRow.add(new TextValue(""));				
					}
				}
			}
			
			Vector<Value> groupCheckedRow= null;
			int groupCheckedCount= 0;
			if (groups!=null) {
				groupCheckedRow= new Vector<Value>();
				// Group rows ticked in the check column, with that cell removed.
				Vector<Vector<Value>> groupChecked= getCheckedGroupRows();
				groupCheckedCount= groupChecked.size();
				
				if (groupChecked.size()>1) {
					for (int c=0;c<groupChecked.firstElement().size();c++) {
						if (groupSumColumns.contains(c)) {
							long value= 0;
							for (Vector<Value> row:groupChecked) {
								if (row.elementAt(c) instanceof IntValue) {
									IntValue d= (IntValue)row.elementAt(c);
									value+= (long) d.getInteger().intValue();
								}
								else
								if (row.elementAt(c) instanceof DecimalValue || row.elementAt(c) instanceof CurrencyValue) {
									value+= (Long) row.elementAt(c).getValue();
								}
							}
							boolean empty= true;
							for (Vector<Value> row:groupChecked) {
								if (row.elementAt(c) instanceof IntValue) {
									groupCheckedRow.add(new IntValue((int) value));
									empty= false;
									break;
								}
								else
								if (row.elementAt(c) instanceof CurrencyValue) {
									groupCheckedRow.add(new CurrencyValue(value,
											((CurrencyValue)row.elementAt(c)).getDecimals()));
									empty= false;
									break;
								}
								else
								if (row.elementAt(c) instanceof DecimalValue) {
									groupCheckedRow.add(new DecimalValue(value,
											((DecimalValue)row.elementAt(c)).getDecimals()));
									empty= false;
									break;
								}
							}
							if (empty) {
								groupCheckedRow.add(new TextValue(""));				
							}
						}
						else
						if (c == totalLabelColumn) {
							groupCheckedRow.add(new TextValue("Sel. ("+groupChecked.size()+")"));				
						}
						else {
							groupCheckedRow.add(new TextValue(""));				
						}
					}
				}
			}
			
			// con una fila marcada o ninguna solo se muestran los totales
			if (checkedRows.size()<=1 && groupCheckedCount<=1) {
				Vector<Vector<Value>> all= new Vector<Vector<Value>>();
				all.add(finalRow);
				all.add(groupFinalRow);
				applyTotalsData(all);
			}
			else {
				// Four lines make applyTotalsData show the second bar with the checked sums.
				Vector<Vector<Value>> all= new Vector<Vector<Value>>();
				all.add(finalRow);
				all.add(groupFinalRow);
				all.add(checkedRow);
				all.add(groupCheckedRow);
				applyTotalsData(all);
			}
		}
		else {
			// With nothing to show but with a label column and sums configured, two null lines
			// hide the bars.
			if (totalLabelColumn >-1 && sumColumns.size()>0) {
				Vector<Vector<Value>> all= new Vector<Vector<Value>>();
				all.add(null);
				all.add(null);
				applyTotalsData(all);
			}
		}
	}
	
	public void setTotalsData(Vector<Value> finalData) {
		Vector<Vector<Value>> all= new Vector<Vector<Value>>();
		all.add(finalData);
		all.add(null);
		applyTotalsData(all);
		
		updateColumnWidths();
	}
	
	private void applyTotalsData(Vector<Vector<Value>> all) {
		// The first two lines go to the summary bar and, when present, the third and fourth to the
		// checked-rows bar.
		totals= all.firstElement();
		subtotals= all.elementAt(1);
		if (all.size()==2) {
			groupTotals= null;
			groupSubtotals= null;
		}
		else {
			groupTotals= all.elementAt(2);
			groupSubtotals= all.elementAt(3);
		}
		
		// Both summary lines null hides the summary bar, and the second bar with it.
		if (totals==null && subtotals==null) {
			if (hasTotals) {
				summaryPanel.setVisible2(false);
				hasTotals= false;
				
				if (hasSubtotals) {
					totalsPanel.setVisible2(false);
					hasSubtotals= false;
				}
			}
		}
		else {
			if (!hasTotals) {
				summaryPanel.setVisible2(true);
				hasTotals = true;
			}
			
			// Showing the checked-rows bar also scrolls, after layout, so the selected row stays
			// in view.
			if ((groupTotals!=null || groupSubtotals!=null) && !hasSubtotals) {
				totalsPanel.setVisible2(true);
				SwingUtilities.invokeLater(
						() -> table.scrollRectToVisible(table.getCellRect(
								table.getSelectedRow(), 1, true)));
				
				hasSubtotals = true;
			}
			
			// The second bar hides again once both of its lines are null.
			if (groupTotals==null && groupSubtotals==null && hasSubtotals) {
				totalsPanel.setVisible2(false);
				hasSubtotals= false;
			}
			
			if (groupColumn> -1) {
				// se necesita un hueco en la columna de selección
				if (totals!=null && totals.size()>0) totals.insertElementAt(new TextValue(""),groupColumn);
				if (subtotals!=null && subtotals.size()>0) subtotals.insertElementAt(new TextValue(""),groupColumn);
				if (hasSubtotals) {
					if (groupTotals!=null && groupTotals.size()>0) groupTotals.insertElementAt(new TextValue(""),groupColumn);
					if (groupSubtotals!=null && groupSubtotals.size()>0) groupSubtotals.insertElementAt(new TextValue(""),groupColumn);
				}
			}
			
			// All labels are cleared first, so columns beyond the new lines do not keep old text.
			for (int i=0;i<summaryLabels.size();i++) {
				summaryLabels.elementAt(i).setText("");
				totalsLabels.elementAt(i).setText("");
			}
			
			// Each label shows "<html>top<br/>bottom</html>". An empty top line gets "&nbsp;", and
			// when the bottom vector exists an empty bottom line gets one too, so the label keeps
			// two lines. An IntValue of 7 with subtotals null gives "<html>7<br/></html>". Numeric
			// values align right.
			for (int i=0;(totals!=null && i<totals.size())||(subtotals!=null && i<subtotals.size());i++) {
				String final1= "<html>";
				boolean numeric= false;
				if (totals!=null && i<totals.size()) {
					if(totals.elementAt(i) instanceof CurrencyValue ||
							totals.elementAt(i) instanceof DecimalValue ||
							totals.elementAt(i) instanceof IntValue) {
						numeric= true;
					}
					final1+= totals.elementAt(i).toScreenString();
				}
				if (final1.equals("<html>")) {
					final1+= "&nbsp;";
				}
				final1+= "<br/>";
				if (subtotals!=null && i<subtotals.size()) {
					if(subtotals.elementAt(i) instanceof CurrencyValue ||
							subtotals.elementAt(i) instanceof DecimalValue ||
							subtotals.elementAt(i) instanceof IntValue) {
						numeric= true;
					}
					final1+= subtotals.elementAt(i).toScreenString();
				}

				if (subtotals!=null && final1.endsWith("<br/>")) {
					final1+= "&nbsp;";
				}
				final1+= "</html>";
				summaryLabels.elementAt(i).setText(final1);
				summaryLabels.elementAt(i).setHorizontalAlignment(
						numeric? SwingConstants.RIGHT:SwingConstants.LEFT);
			}
			
			// The second bar's labels are filled the same way from groupTotals and groupSubtotals.
			for (int i=0;(groupTotals!=null && i<groupTotals.size())||
					(groupSubtotals!=null && i<groupSubtotals.size());i++) {
				String final2= "<html>";
				boolean numeric= false;
				if (groupTotals!=null && i<groupTotals.size()) {
					if(groupTotals.elementAt(i) instanceof CurrencyValue ||
							groupTotals.elementAt(i) instanceof DecimalValue ||
							groupTotals.elementAt(i) instanceof IntValue) {
						numeric= true;
					}
					final2+= groupTotals.elementAt(i).toScreenString();
				}
				if (final2.equals("<html>")) {
					final2+= "&nbsp;";
				}
				final2+= "<br/>";
				if (groupSubtotals!=null && i<groupSubtotals.size()) {
					if(groupSubtotals.elementAt(i) instanceof CurrencyValue ||
							groupSubtotals.elementAt(i) instanceof DecimalValue ||
							groupSubtotals.elementAt(i) instanceof IntValue) {
						numeric= true;
					}
					final2+= groupSubtotals.elementAt(i).toScreenString();
				}

				if (groupSubtotals!=null && final2.endsWith("<br/>")) {
					final2+= "&nbsp;";
				}
				final2+= "</html>";
				totalsLabels.elementAt(i).setText(final2);
				totalsLabels.elementAt(i).setHorizontalAlignment(
						numeric? SwingConstants.RIGHT:SwingConstants.LEFT);
			}
		}
	}
	
	/**
	 * The row includes the blank inserted for the check column.
	 */
	public Vector<Value> getTotalsRow() {
		return totals;
	}
	
	
	/**
	 * Calcula los anchos de las columnas y el alto de las filas a partir de las cabeceras,
	 * los datos, los totales y los editores de celda.
	 */
	public void updateColumnWidths() {
		// Each column's width starts at its header text width plus 24, in bold when headerGroups
		// is set; that width also becomes its minimum.
		Vector<Integer> columnSizes= new Vector<Integer>();
		Vector<Integer> columnMinSizes= new Vector<Integer>();
		
		for (int c=0;c<columnNames.size();c++) {
			String s= useInitials? TextUtils.initials(columnNames.elementAt(c))
							  : columnNames.elementAt(c); 
			columnSizes.add(measureWidth(new TextValue(s), headerGroups!=null)+24);
			columnMinSizes.add(columnSizes.lastElement());
		}
		
		// Titles wider than their column raise both the width and the minimum.
		if (headerGroups!=null) {
			for (int c=0;c<headerGroups.size();c++) {
				String s= useInitials? TextUtils.initials(headerGroups.elementAt(c))
									  : headerGroups.elementAt(c); 
				if (columnSizes.size()<= c) {
					columnSizes.add(measureWidth(new TextValue(s))+24);
					columnMinSizes.add(columnSizes.lastElement());
				}
				else {
					int size= measureWidth(new TextValue(s))+24;
					if (columnSizes.elementAt(c) < size) {
						columnSizes.setElementAt(size, c);
						columnMinSizes.setElementAt(size, c);
					}
				}
			}
		}
		
		// Cells, group cells and totals raise the width only, each measured plus 4; indices are
		// model columns.
		for (int r=0;r<rows.size();r++) {
			for (int c=0;c<rows.elementAt(r).size();c++) {
				int width= measureWidth(rows.elementAt(r).elementAt(c),groups!=null)+4;
				if (columnSizes.elementAt(c) < width) {
					columnSizes.setElementAt(width, c);
				}
			}
		}
		
		if (groups!=null) {
			for (int g=0;g<groups.size();g++) {
				for (int r=0;r<groups.elementAt(g).size();r++) {
					for (int c=0;c<groups.elementAt(g).elementAt(r).size();c++) {
						int width= measureWidth(groups.elementAt(g).elementAt(r).elementAt(c))+4;
						if (columnSizes.elementAt(c) < width) {
							columnSizes.setElementAt(width, c);
						}
					}
				}
			}
		}

		for (int c=0;totals != null && c<totals.size();c++) {
			int width= measureWidth(totals.elementAt(c))+4;
			if (columnSizes.elementAt(c) < width) {
				columnSizes.setElementAt(width, c);
			}
		}
		
		for (int c=0;groupTotals != null && c<groupTotals.size();c++) {
			int width= measureWidth(groupTotals.elementAt(c))+4;
			if (columnSizes.elementAt(c) < width) {
				columnSizes.setElementAt(width, c);
			}
		}

		int rowHeight= ThemeManager.tabHeight;
		// Editor components raise their column's width to their preferred width plus 4, and the
		// row height to their preferred height plus 2.
		if (cellEditor.columns!=null) {
			// los editores de celda también condicionan ancho y alto
			for (int c=0;c<cellEditor.columns.size();c++) {
				// editors is read at the same index c as cellEditor.columns, so the two vectors
				// must stay in step.
				int width= (int) ((BaseField) cellEditor.editors.elementAt(c)).getComponent().getComponent2().
						getPreferredSize().getWidth()+4;
				
				if (columnSizes.elementAt((Integer)
						cellEditor.columns.elementAt(c)) < width) {
					columnSizes.setElementAt(width, 
							(Integer) cellEditor.columns.elementAt(c));
				}
				int height= (int) ((BaseField) cellEditor.editors.elementAt(c)).getComponent().getComponent2().
						getPreferredSize().getHeight()+2;
				
				if (rowHeight < height)
					rowHeight= height;
			}
		}
		
		// Label cells with a key above 0 need the theme's minimum width as height, and images need
		// their icon height.
		for (int r=0;r<rows.size();r++) {
			for (int c=0;c<rows.elementAt(r).size();c++) {
				if (rows.elementAt(r).elementAt(c) instanceof LabelValue) {
					if (((LabelValue)rows.elementAt(r).elementAt(c)).key.getLong() > 0) {
						int height= ThemeManager.minWidth;
						
						if (rowHeight < height)
							rowHeight= height;
					}
				}
				else
				if (rows.elementAt(r).elementAt(c) instanceof ImageValue) {
					int height= ((ImageValue)rows.elementAt(r).elementAt(c)).getImage().getIconHeight();
					
					if (rowHeight < height)
						rowHeight= height;
				}
			}
		}
		if (groups!=null) {
			for (int g=0;g<groups.size();g++) {
				for (int r=0;r<groups.elementAt(g).size();r++) {
					for (int c=0;c<groups.elementAt(g).elementAt(r).size();c++) {
						if (groups.elementAt(g).elementAt(r).elementAt(c) instanceof LabelValue) {
							if (((LabelValue)groups.elementAt(g).elementAt(r).elementAt(c)).key.getLong() > 0) {
								int height= ThemeManager.minWidth;
								
								if (rowHeight < height)
									rowHeight= height;
							}
						}
						else
						if (groups.elementAt(g).elementAt(r).elementAt(c) instanceof ImageValue) {
							int height= ((ImageValue)groups.elementAt(g).elementAt(r).elementAt(c)).getImage().getIconHeight();
							
							if (rowHeight < height)
								rowHeight= height;
						}
					}
				}
			}
		}
		
		// The tallest of the default, editor, label and image heights is applied to every row.
		table.setRowHeight(rowHeight);
		
		// The fitting below runs only when there are rows, because it reads the cell types of the
		// first row.
		if (rows.size()>0) {
			// The space left for the columns is the panel width less 10.
			int contentWidth= getPanel().getWidth()-10;
			int neededWidth= 0;
			int minWidth2= 0;
			Vector<Integer> finalWidths= new Vector<Integer>();
			
			// The type of each cell in the first row sets how far its column may shrink: long
			// texts to 20 border widths and texts to 10, but never below the header minimum or
			// above the measured width. Other types keep their width.
			for (int c=0;c<rows.elementAt(0).size();c++) {
				if (rows.elementAt(0).elementAt(c) instanceof LongTextValue) {
					finalWidths.add(
							Math.min(Math.max(columnMinSizes.elementAt(c), ThemeManager.borderWidth*20),
									columnSizes.elementAt(c)));
				}
				else
				if (rows.elementAt(0).elementAt(c) instanceof TextValue) {
					finalWidths.add(
							Math.min(Math.max(columnMinSizes.elementAt(c), ThemeManager.borderWidth*10),
									columnSizes.elementAt(c)));
				}
				else {
					finalWidths.add(columnSizes.elementAt(c));
				}
				minWidth2+= finalWidths.lastElement();
				neededWidth+= columnSizes.elementAt(c);
			}
			// si las columnas ocupan más que el panel, se limitan las más anchas
			if (neededWidth > contentWidth) {
				for (int c=0;c<columnSizes.size()&&c<finalWidths.size();c++) {
					if (c == fixedColumn) continue;
					if (finalWidths.elementAt(c) < columnSizes.elementAt(c) &&
						columnSizes.elementAt(c) > ThemeManager.borderWidth*100) {
						neededWidth-= columnSizes.elementAt(c)-ThemeManager.borderWidth*100;
						columnSizes.setElementAt(ThemeManager.borderWidth*100, c);
					}
				}
			}
			// reducir el resto en proporción
			if (neededWidth > contentWidth && minWidth2 <= contentWidth) {
				// espacio que hay que recuperar
				int extraSpace= neededWidth - contentWidth;
				// espacio que puede recortarse hasta los anchos mínimos
				int backSpace= neededWidth - minWidth2;
				// Each shrinkable column gives up its share of the excess. With 700 px needed, 500
				// available and minima of 400, the excess is 200 and the slack 300, so a column of
				// 250 with a floor of 100 loses 200*150/300 = 100 and ends at 150. Nothing shrinks
				// when even the minima do not fit.
				for (int c=0;c<columnSizes.size()&&c<finalWidths.size();c++) {
					if (finalWidths.elementAt(c) < columnSizes.elementAt(c)) {
						double proportion= ((double)(columnSizes.elementAt(c)- finalWidths.elementAt(c)))/backSpace;
						columnSizes.setElementAt(columnSizes.elementAt(c)-(int)(extraSpace*proportion), c);
					}
				}
			}
		}

		int width= 0;
		int columnIndex= -1;
		int maxSize= 0;
		// Hidden columns, whose width is 0, are skipped. width sums the others, and the widest of
		// them is remembered.
		for (int c=0;c<columnSizes.size();c++) {
			if (c != fixedColumn) {
				if (table.getColumnModel().getColumn(table.convertColumnIndexToView(c)).getWidth()==0) continue;

				// Preferred widths are set on the view column converted from model index c.
				table.getColumnModel().getColumn(table.convertColumnIndexToView(c))
					.setPreferredWidth(columnSizes.elementAt(c));
				width+= columnSizes.elementAt(c);
				if(columnSizes.elementAt(c) > maxSize) {
					columnIndex= c;
					maxSize= columnSizes.elementAt(c);
				}
			}
		}
		
		// The fixed column, or else the widest, takes whatever the panel has left, never less than
		// its own width.
		if (fixedColumn > -1 && table.convertColumnIndexToView(fixedColumn) > -1) {
			table.getColumnModel().getColumn(table.convertColumnIndexToView(fixedColumn))
				.setPreferredWidth(Math.max(getPanel().getWidth()-width-10, columnSizes.elementAt(fixedColumn)));
			width+= columnSizes.elementAt(fixedColumn);
		}
		else if (columnIndex > -1) {
			table.getColumnModel().getColumn(table.convertColumnIndexToView(columnIndex))
				.setPreferredWidth(Math.max(getPanel().getWidth()-width-10, columnSizes.elementAt(columnIndex)));
		}
		
		// ancho de los separadores que alinean los paneles con la tabla
		if (width > getPanel().getWidth()*1.2 && table.getVisibleRect().getHeight()<table.getHeight()) {
			topSpacer.setMinimumSize(new Dimension(18,20));
			topSpacer.setMaximumSize(new Dimension(18,20));
			topSpacer.setPreferredSize(new Dimension(18,20));
			topSpacer.setSize(new Dimension(18,20));
			
			totalsSpacer.setMinimumSize(new Dimension(18,20));
			totalsSpacer.setMaximumSize(new Dimension(18,20));
			totalsSpacer.setPreferredSize(new Dimension(18,20));
			totalsSpacer.setSize(new Dimension(18,20));
			
			filterSpacer.setMinimumSize(new Dimension(18,ThemeManager.tabHeight));
			filterSpacer.setMaximumSize(new Dimension(18,ThemeManager.tabHeight));
			filterSpacer.setPreferredSize(new Dimension(18,ThemeManager.tabHeight));
			filterSpacer.setSize(new Dimension(18,ThemeManager.tabHeight));
		}
		else {
			topSpacer.setMinimumSize(new Dimension(0,20));
			topSpacer.setMaximumSize(new Dimension(0,20));
			topSpacer.setPreferredSize(new Dimension(0,20));
			topSpacer.setSize(new Dimension(0,20));
			
			totalsSpacer.setMinimumSize(new Dimension(0,20));
			totalsSpacer.setMaximumSize(new Dimension(0,20));
			totalsSpacer.setPreferredSize(new Dimension(0,20));
			totalsSpacer.setSize(new Dimension(0,20));
			
			filterSpacer.setMinimumSize(new Dimension(0,ThemeManager.tabHeight));
			filterSpacer.setMaximumSize(new Dimension(0,ThemeManager.tabHeight));
			filterSpacer.setPreferredSize(new Dimension(0,ThemeManager.tabHeight));
			filterSpacer.setSize(new Dimension(0,ThemeManager.tabHeight));
		}

		// A table over 1.2 times the panel width stops auto-resizing and scrolls sideways: the
		// table pane alone when no bar is visible, otherwise the header pane, so the bars move
		// with the columns.
		if (!fixedWidths && width > getPanel().getWidth()*1.2) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			if (!hasTotals && !filterPanel.isVisible2()) {
				headerScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			}
			else {
				headerScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			}
		}
		else {
			// Otherwise the table fits its width to the panel, and neither pane scrolls sideways.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			headerScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
	}

	public void setFixedWidths(boolean b) {
		// Widths are refit at once.
		fixedWidths = b;
		updateColumnWidths();
	}
	
	private int measureWidth(Value data) {
		return measureWidth(data,false);
	}
	
	private int measureWidth(Value data, boolean bold) {
		// A null value, or a value holding null, measures 0. Labels take the minimum width, images
		// their label's width, and other values their screen text in the body font plus 4.
		if (data!=null && data.getValue() != null) {
			if (data instanceof LabelValue) {
				return ThemeManager.minWidth;
			}
			else
			if (data instanceof ImageValue) {
				// The ImagePanel is built only to read its label's preferred width.
				return (int) new ImagePanel((ImageValue)data).getLabel().getPreferredSize().getWidth();
			}
			else
			if (data instanceof BooleanValue) {
				return (new Checkbox("")).getWidth();
			}
			else {
				String text= data.toScreenString();
				JLabel label= new JLabel();
				label.setFont(ThemeManager.bodyFont);
				if (bold)
					label.setFont(label.getFont().deriveFont(Font.BOLD));

				return label.getFontMetrics(label.getFont()).stringWidth(text)+4;
			}
		}
		else return 0;
	}
	
	/**
	 * Selecciona la siguiente fila
	 */
	public void selectNextRow() {
		// Compares the model row count with the view index of the selected row.
		if (rows.size()>table.getSelectedRow()+1) {
			selectRow(table.getSelectedRow()+1);
		}
	}
	
	/**
	 * Selecciona la fila anterior
	 */
	public void selectPreviousRow() {
		// Nothing happens at the first row or with no rows.
		if (table.getSelectedRow()>0 && rows.size()> 0) {
			selectRow(table.getSelectedRow()-1);
		}
	}
	
	/**
	 * Obtiene un vector si hay filas disponibles en la posición indicada
	 * @param i
	 * @return la fila, o null si no existe
	 */
	public Vector<Value> getRowVector(int i) {
		// i is a model index; a negative index throws.
		if (rows.size()>i)
			return rows.elementAt(i);
		else
			return null;
	}

	/**
	 * Obtiene los valores de la fila seleccionada
	 * @return los valores, o null si no hay fila seleccionada
	 */
	public Vector<Value> getSelectedRowValues() {
		// Values are read through the JTable in view column order, check and hidden columns
		// included.
		if (table.getSelectedRow() < 0)
			return null;
		else {
			Vector<Value> info= new Vector<Value>();
			for (int c=0;c<table.getColumnCount();c++) {
				info.add((Value)table.getValueAt(table.getSelectedRow(), c));
			}

			return info;
		}
	}
	
	public int getSelectedRow() {
		return table.getSelectedRow();
	}
	
	public void selectAndScrollTo(int row) {
		// Any failure, such as an index out of range, is ignored and the selection is left as it
		// was.
		try {
			table.setRowSelectionInterval(row, row);
			// Scrolls so column 0 of that row is visible.
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		} catch (Exception e2) {
		}
	}
		
	/**
	 * Todas las filas marcadas en la columna de selección.
	 * @return
	 */
	public Vector<Vector<Value>> getCheckedRows() {
		// Returns the row vectors themselves, check cell included, taken from all model rows
		// whether the filter shows them or not.
		Vector<Vector<Value>> selected= new Vector<Vector<Value>>();
		if (groupColumn >-1) {
			for (int r=0;r<rows.size();r++) {
				// A check cell that is not a BooleanValue counts as unchecked.
				if (rows.elementAt(r).elementAt(groupColumn) instanceof BooleanValue) {
					if (((BooleanValue)rows.elementAt(r).elementAt(groupColumn)).getBoolean()) {
						selected.add(rows.elementAt(r));
					}
				}
			}
		}
		
		return selected;
	}
	
	/**
	 * Devolver las filas marcadas completas menos la columna de selección
	 * @return
	 */
	public Vector<Vector<Value>> getCheckedRowsWithoutGroup() {
		// New vectors with the check cell taken out, so cell indices match sumColumns.
		Vector<Vector<Value>> selected= new Vector<Vector<Value>>();
		if (groupColumn >-1) {
			for (int r=0;r<rows.size();r++) {
				if (rows.elementAt(r).elementAt(groupColumn) instanceof BooleanValue) {
					if (((BooleanValue)rows.elementAt(r).elementAt(groupColumn)).getBoolean()) {
						selected.add(new Vector<Value>());
						for (int c=0;c<rows.elementAt(r).size();c++) {
							if (groupColumn != c)
								selected.lastElement().add(rows.elementAt(r).elementAt(c));
						}
					}
				}
			}
		}
		
		return selected;
	}
	
	/**
	 * Devolver las filas de grupo marcadas
	 * @return
	 */
	public Vector<Vector<Value>> getCheckedGroupRows() {
		Vector<Vector<Value>> selected= new Vector<Vector<Value>>();
		if (groupColumn >-1 && groups != null) {
			for (int g=0;g<groups.size();g++) {
				for (int r=0;r<groups.elementAt(g).size();r++) {
					// Only cells holding a BooleanValue count; any other value in the check column
					// is treated as unchecked.
					if (groups.elementAt(g).elementAt(r).elementAt(groupColumn)
							instanceof BooleanValue) {
						if (((BooleanValue)groups.elementAt(g).elementAt(r)
								.elementAt(groupColumn)).getBoolean()) {
							selected.add(new Vector<Value>());
							for (int c=0;c<groups.elementAt(g).elementAt(r).size();c++) {
								if (groupColumn != c)
									selected.lastElement().add(
											groups.elementAt(g).elementAt(r).elementAt(c));
							}
						}
					}
				}
			}
		}
		
		return selected;
	}
	
	/**
	 * Calcula la cantidad de filas marcadas
	 * @return
	 */
	public int countCheckedRows() {
		// Counts the same rows getCheckedRows returns, without building the list.
		int count= 0;
		if (groupColumn >-1) {
			for (int r=0;r<rows.size();r++) {
				if (rows.elementAt(r).elementAt(groupColumn) instanceof BooleanValue) {
					if (((BooleanValue)rows.elementAt(r).elementAt(groupColumn)).getBoolean()) {
						count++;
					}
				}
			}
		}
		
		return count;
	}
	
	public boolean isSelectAllMode() {
		// True after selectAll or setSortMode(2).
		return sortMode==2;
	}
	
	public void hideColumn(int c) {
		// Width 0, with min and max 0, hides the column. getColumn takes a view index while
		// hiddenColumns is compared with model indices, and the two agree while the columns keep
		// their model order.
		table.getColumnModel().getColumn(c).setMinWidth(0);
		table.getColumnModel().getColumn(c).setMaxWidth(0);
		table.getColumnModel().getColumn(c).setWidth(0);
		
		if (!hiddenColumns.contains(c))
			hiddenColumns.add(c);
	}
	
	public void showColumn(int c) {
		// Restores a 15 px column with no maximum width; updateColumnWidths sets its width again
		// later.
		table.getColumnModel().getColumn(c).setMinWidth(15);
		table.getColumnModel().getColumn(c).setMaxWidth(Integer.MAX_VALUE);
		table.getColumnModel().getColumn(c).setWidth(15);
		
		hiddenColumns.removeElement(c);
	}

	public void setColumnFont(int column, Font font) {
		fonts.put(column, font);
	}
	
	public Vector<Integer> getHiddenColumns() {
		return hiddenColumns;
	}
	
	public void addNumericColumn(int i) {
		// A column already listed is not added twice.
		if (!numericColumns.contains(i))
			numericColumns.add(i);
	}
	
	public void addMaskedColumn(int i) {
		// ajustar por el desplazamiento de la columna de selección al crear las filas
		if (groupColumn >-1 && groupColumn <= i) i++;
		
		if (!maskedColumns.contains(i))
			maskedColumns.add(i);
	}
	
	public void addIgnoredColumn(int i) {
		// ajustar por el desplazamiento de la columna de selección al crear las filas
		if (groupColumn >-1 && groupColumn <= i) i++;
		
		if (!ignoredColumns.contains(i))
			ignoredColumns.add(i);
	}
	
	public void addDoubleClickListener(DoubleClickCellListener listener) {
		doubleClickListeners.add(listener);
	}
	
	public void clearDoubleClickListeners() {
		doubleClickListeners.clear();
	}

	public void addRowListener(DoubleClickCellListener listener) {
		rowListeners.add(listener);
	}
	
	public void addCellListener(DoubleClickCellListener listener) {
		cellListeners.add(listener);
	}
	
	public void addActionListener(ActionListener listener) {
		// This is the list addRefreshListener also fills; its listeners run after each row load.
		refreshListeners.add(listener);
	}
	
	public void addRightClickListener(RightClickRowListener listener) {
		rightClickListeners.add(listener);
	}
	
	public void addPopupListener(RightClickCellListener listener) {
		// la inclusión más reciente va primero
		popupListeners.insertElementAt(listener,0);
	}
	
	public void addChangeValidator(CellChangeValidator listener) {
		// The model keeps the validators.
		tableModel.addChangeValidator(listener);
	}
	
	public void addRefreshListener(ActionListener listener) {
		refreshListeners.add(listener);
	}
	
	public String toHtml() {
		// The HTML table is built in view order, with hidden and check columns tested against view
		// positions.
		StringBuilder sb= new StringBuilder("<table width='100%'>");
		
		if (columnNames!=null) {
			sb.append("<tr>");
			for (int c=0;c<columnNames.size();c++) {
				if (!hiddenColumns.contains(c) && groupColumn != c) {
					// The header text for view position c comes from the model column shown there.
					sb.append("<th><p>").append(
							columnNames.elementAt(
									table.convertColumnIndexToModel(c)
									)).append("</p></th>");
				}
			}
			sb.append("</tr>");
		}
		if (rows != null) {
			// Only as many rows as the view shows are written, each view row converted to its
			// model row; odd rows get class 'impar'.
			for (int r=0;r<Math.min(rows.size(), table.getRowCount());r++) {
				if (r%2==0) {
					sb.append("<tr>");
				}
				else {
					sb.append("<tr class='impar'>");
				}
				for (int c=0;c<rows.elementAt(r).size();c++) {
					if (!hiddenColumns.contains(c) && groupColumn != c) {
						Value d= rows.elementAt(table.convertRowIndexToModel(r))
								.elementAt(table.convertColumnIndexToModel(c));
						if (d instanceof DecimalValue ||
								d instanceof CurrencyValue ||
								d instanceof IntValue ||
								(d instanceof NumericValue && !((NumericValue)d).isText)) {
							sb.append("<td align='right'><p>");
							// In numericColumns, a zero Long, a zero Integer or the text "0" gives
							// an empty cell.
							if ((numericColumns.contains(
									table.convertColumnIndexToModel(c)))) {
								Object v= d.getValue();
								if (v instanceof Long) {
									if ((Long)v!=0)
										sb.append(d.asText());
								}
								else
								if (v instanceof Integer) {
									if ((Integer)v!=0)
										sb.append(d.asText());
								}
								else
								if (v instanceof String) {
									if (!v.equals("0"))
										sb.append(d.asText());
								}
							}
							else
								sb.append(d.asText());
							
							sb.append("</p></td>");
						}
						else {
							if (maskedColumns.contains(
									table.convertColumnIndexToModel(c))) {
								sb.append("<td><p>");
								// A masked cell prints as many asterisks as its text has
								// characters.
								for(int i=0;i<d.asText().length();i++) sb.append("*");
								sb.append("</p></td>");
							}
							else
								sb.append("<td><p>").append(d.asText()).append("</p></td>");
						}
					}
				}
				sb.append("</tr>");
			}
		}
		// totals already holds a blank at the check column, so its indices match the model
		// columns.
		if (totals != null) {
			sb.append("<tr class='total'>");
			for (int c=0;c<totals.size();c++) {
				if (!hiddenColumns.contains(c) && groupColumn != c) {
					Value d= totals.elementAt(table.convertColumnIndexToModel(c));
					if (d instanceof DecimalValue ||
							d instanceof CurrencyValue ||
							d instanceof IntValue ||
							(d instanceof NumericValue && !((NumericValue)d).isText)) {
						sb.append("<td align='right'><p>");
						if ((numericColumns.contains(
								table.convertColumnIndexToModel(c)))) {
							Object v= d.getValue();
							if (v instanceof Long) {
								if ((Long)v!=0)
									sb.append(d.asText());
							}
							else
							if (v instanceof Integer) {
								if ((Integer)v!=0)
									sb.append(d.asText());
							}
							else
							if (v instanceof String) {
								if (!v.equals("0"))
									sb.append(d.asText());
							}
						}
						else
							sb.append(d.asText());
						
						sb.append("</p></td>");
					}
					else {
						if (maskedColumns.contains(
								table.convertColumnIndexToModel(c))) {
							sb.append("<td><p>");
							for(int i=0;i<d.asText().length();i++) sb.append("*");
							sb.append("</p></td>");
						}
						else
							sb.append("<td><p>").append(d.asText()).append("</p></td>");
					}
				}
			}
			sb.append("</tr>");
		}
		sb.append("</table>");
		
		return sb.toString();
	}

	public void setEditableColumns(Vector columns, Vector fields) {
		tableModel.setEditableColumns(columns, fields);
	}
	
	public void clearEditing() {
		// Editable columns are cleared and any edit in progress is cancelled.
		tableModel.clearEditableColumns();
		cellEditor.cancelCellEditing();
	}
	
	public void setReorderingAllowed(boolean b) {
		// When allowed, the user can drag header columns to new positions, and the view-order
		// methods follow those moves.
		table.getTableHeader().setReorderingAllowed(b);
	}
	
	public TableRowSorter getRowSorter() {
		return rowSorter;
	}

	public void setLeftColumns(Vector textLabels, Vector leftLabels, Vector rightLabels) {
		this.leftLabels= textLabels;
		// Under a dark theme the left and right vectors are swapped.
		if (ThemeManager.isDarkTheme()) {
			this.leftTotals= rightLabels;
			this.rightTotals= leftLabels;
		}
		else {
			this.leftTotals= leftLabels;
			this.rightTotals= rightLabels;
		}
	}
	
	public void setRightColumns(Vector textLabels1, Vector leftLabels, Vector rightLabels) {
		this.rightLabels= textLabels1;
		if (ThemeManager.isDarkTheme()) {
			this.leftSubtotals= rightLabels;
			this.rightSubtotals= leftLabels;
		}
		else {
			this.leftSubtotals= leftLabels;
			this.rightSubtotals= rightLabels;
		}
	}

	public void scrollToBottom() {
		// invokeLater lets the layout finish before the scroll bar moves to its end.
		SwingUtilities.invokeLater(() -> {
			tableScroll.getVerticalScrollBar().setValue(
				tableScroll.getVerticalScrollBar().getMaximum());
		});
	}
	
	public void scrollToSelected() {
		SwingUtilities.invokeLater(() -> {
			table.scrollRectToVisible(
					table.getCellRect(getSelectedRow(), 0, true));
		});
	}

	/**
	 * Selecciona todos los registros usando la selección de la tabla y no el 
	 * campo marcado.
	 */
	public void selectAll() {
		
		// sortMode 2 stays set, so later row loads select every row again.
		sortMode= 2;
		if (table.getRowCount()>0) {
			table.setRowSelectionInterval(0, table.getRowCount()-1);
		}
		
		table.getTableHeader().resizeAndRepaint();
	}

	/**
	 * Posición (grupo, fila) de una fila en las filas agrupadas
	 * @param row
	 * @return
	 */
	protected Point getRowPosition(int row) {
		// Walks row steps through the groups. Each step moves to the next row of group g, or to
		// the next group with r = -1 when g has no more rows. With group sizes 2 and 1, rows 0 to
		// 4 give (0,-1), (0,0), (0,1), (1,-1), (1,0); without groups, row n gives (n,-1).
		int g= 0;
		int r= -1;
		while (row!=0) {
			if (groups==null || r+1 >= groups.elementAt(g).size()) {
				g++;
				r= -1;
			}
			else
				r++;
			row--;
		}
				
		return new Point(g,r);
	}
	

	/**
	 * Convertir una fila de la vista al modelo, con filtrado o sin él.
	 * @param row
	 * @return
	 */
	protected int toModelRow(int row) {
		int currentRow;
		// Both branches go through the row sorter when there is one, since JTable's own conversion
		// uses it too.
		if (table.getRowSorter()!=null) {
			currentRow= table.getRowSorter().convertRowIndexToModel(row);
		}
		else {
			currentRow= table.convertRowIndexToModel(row);
		}
		
		return currentRow;
	}
	

	/**
	 * Convertir una fila del modelo a la vista, con filtrado o sin él.
	 * @param row
	 * @return
	 */
	protected int toViewRow(int row) {
		int currentRow;
		if (table.getRowSorter()!=null) {
			currentRow= table.getRowSorter().convertRowIndexToView(row);
		}
		else {
			currentRow= table.convertRowIndexToView(row);
		}
		
		return currentRow;
	}

	@Override
	public JComponent getComponent2() {
		// The panel, not the table, is the component to place in a layout.
		return getPanel();
	}
	

	/** Other names of setRows, setRowsAndSort and getRows: the rows the table shows. */
	public void setData(Vector rows) {
		setRows(rows);
	}

	public void setData(Vector rows, int sortIndex, int rowIndex) {
		setRowsAndSort(rows, sortIndex, rowIndex);
	}

	public Vector<Vector<Value>> getData() {
		return getRows();
	}

	/** Other name of getRowVector. */
	public Vector<Value> getRow(int i) {
		return getRowVector(i);
	}

	/** Makes listener the one row action: told when a row is double-clicked or chosen from the menu. */
	public void setRowListener(DoubleClickCellListener listener) {
		clearDoubleClickListeners();
		addDoubleClickListener(listener);
	}

	/** Other name of setRowListener. */
	public void setRowActionListener(DoubleClickCellListener listener) {
		setRowListener(listener);
	}

	/** The selected row's values, or null with no row selected. */
	public Vector<Value> getSelectedItem() {
		return getSelectedRowValues();
	}

	/** Marks column c as the rows' key: its values stay in the rows for the callers but it is hidden from view. */
	public void setKeyColumn(int c) {
		hideColumn(c);
	}

	/** Other name of setKeyColumn. */
	public void setIdColumn(int c) {
		setKeyColumn(c);
	}

	/** Other name of addDoubleClickListener. */
	public void setDoubleClickListener(DoubleClickCellListener listener) {
		addDoubleClickListener(listener);
	}

	/** Other name of addCellListener. */
	public void setCellListener(DoubleClickCellListener listener) {
		addCellListener(listener);
	}

	/** Other name of getRowSorter. */
	public TableRowSorter getSorter() {
		return getRowSorter();
	}


	/** Other name of getRowVector. */
	public Vector<Value> getRowValues(int i) {
		return getRowVector(i);
	}

	/** Other name of getCheckedRows: the rows the user marked. */
	public Vector<Vector<Value>> getSelectedRows() {
		return getCheckedRows();
	}

	/** Other name of selectNextRow. */
	public void selectNext() {
		selectNextRow();
	}

	/** Other name of selectPreviousRow. */
	public void selectPrevious() {
		selectPreviousRow();
	}

	/** Other name of scrollToSelected. */
	public void scrollToSelection() {
		scrollToSelected();
	}


	/** Other name of setData. */
	public void setColumns(Vector<String> columns, int expandColumn) {
		setData(columns, expandColumn);
	}

	/** Adds a column to the summed ones and builds the totals again. */
	public void setSummedColumn(int column) {
		// A column already listed is not added twice; the index counts without the check column,
		// as in sumColumns.
		if (!sumColumns.contains(column))
			sumColumns.add(column);
		buildTotals();
	}

	/** Sorts the rows ascending by the given column. */
	public void setSortColumn(int column) {
		if (table.getRowSorter() != null)
			table.getRowSorter().setSortKeys(java.util.List.of(new javax.swing.RowSorter.SortKey(column, javax.swing.SortOrder.ASCENDING)));
	}


	/** Other name of getSumColumns. */
	public Vector<Integer> getSummedColumns() {
		return getSumColumns();
	}

	/** Other name of setSummedColumn. */
	public void setAmountColumn(int column) {
		setSummedColumn(column);
	}

	/** Other names of the listener lists above, as the mouse helpers read them. */
	Vector<DoubleClickCellListener> rowDoubleClickListeners = doubleClickListeners;
	/**
	 * These initializers run after the fields they copy, so they name the same vector objects, and
	 * a listener added under either name is seen under both.
	 */
	Vector<DoubleClickCellListener> altDoubleClickListeners = rowListeners;
	Vector<DoubleClickCellListener> cellDoubleClickListeners = cellListeners;
	Vector<RightClickCellListener> rightClickCellListeners = popupListeners;
	Vector<RightClickRowListener> rightClickRowListeners = rightClickListeners;
	/** Told when the select-all header reaches its third state, and after a sortable column is sorted. */
	Vector<ActionListener> selectAllListeners = new Vector<ActionListener>();
	Vector<ActionListener> sortListeners = new Vector<ActionListener>();
	/** The header state of the check boxes that pick rows (groupColumn): 0 none, 1 all checked, 2 all taken. */
	int selectAllState = 0;
	/** Whether Enter in the last editable cell goes on to the next row. */
	boolean moveOnEnter = false;
	/** Model columns that show a zero as blank. */
	Vector<Integer> blankZeroColumns = new Vector<Integer>();
	/** Row colours: the keys of the rows of each colour with its background and foreground; the same for detail rows. */
	Vector<Vector> groupKeys = null, subgroupKeys = null;
	/**
	 * Read by index in step with the key vectors.
	 */
	Vector<Color> groupColors, groupColorsAlt, subgroupColors, subgroupColorsAlt;

	/** Makes a model column the check boxes that pick rows. */
	public void setCheckColumn(int column) {
		setGroupColumn(column);
	}

	/** The model column of the row check boxes, -1 when there is none. */
	public int getSelectionColumn() {
		return groupColumn;
	}

	/** Paints the rows whose first value is in keys.elementAt(i) with backgrounds(i) on foregrounds(i). */
	public void setRowColors(Vector keys, Vector backgrounds, Vector foregrounds) {
		groupKeys = keys;
		groupColors = backgrounds;
		groupColorsAlt = foregrounds;
		// The vectors are kept by reference; the repaint applies them.
		table.repaint();
	}

	/** The same as setRowColors for the detail rows under each grouped row. */
	public void setGroupDetailRows(Vector keys, Vector backgrounds, Vector foregrounds) {
		subgroupKeys = keys;
		subgroupColors = backgrounds;
		subgroupColorsAlt = foregrounds;
		table.repaint();
	}

	/** Shows a zero in the model column as blank. */
	public void addBlankZeroColumn(int column) {
		if (!blankZeroColumns.contains(column)) blankZeroColumns.add(column);
	}

	/** Told when the select-all header takes every row, and after a column is sorted. */
	public void addSelectAllListener(ActionListener listener) {
		selectAllListeners.add(listener);
	}

	public void addSortListener(ActionListener listener) {
		sortListeners.add(listener);
	}

	/** Other names of getRowPosition and toModelRow, as the renderer, model and mouse helpers call them. */
	Point rowPoint(int row) {
		return getRowPosition(row);
	}

	Point locate(int row) {
		return getRowPosition(row);
	}

	int indexAt(int row) {
		return toModelRow(row);
	}

	/** Works the totals out again after the rows picked or shown changed. */
	void recalculate() {
		buildTotals();
	}

	void refreshCounts() {
		buildTotals();
	}

	/** Other names of the summary, totals and filter bars over the columns, as the column listener reads them. */
	ButtonBarPanel headerRow = summaryPanel, detailRow = totalsPanel, filterRow = filterPanel;
	Vector<JLabel> detailLabels = totalsLabels;
	/** Column names in the order the user left them on screen. */
	Vector visibleColumnNames = new Vector();

	/** Lays the grid and its bars out again after a column moved. */
	void refreshLayout() {
		getPanel().revalidate();
		getPanel().repaint();
	}

	/** Lays the bars out again after the columns changed width. */
	void refreshSizes() {
		summaryPanel.getPanel().revalidate();
		totalsPanel.getPanel().revalidate();
		filterPanel.getPanel().revalidate();
	}

	/** setRowColors with the text colours first, as the item lists call it. */
	public void setRowTags(Vector keys, Vector foregrounds, Vector backgrounds) {
		// Swaps the last two arguments for setRowColors.
		setRowColors(keys, backgrounds, foregrounds);
	}

	/** Makes a column the one that takes the spare width, which the width fitting leaves alone. */
	public void setFixedColumn(int column) {
		// Takes effect at the next updateColumnWidths.
		fixedColumn = column;
	}

	/** Other names of addNumericColumn and hideColumn, as the account and item views call them. */
	public void setNumericColumn(int column) {
		addNumericColumn(column);
	}

	public void setHiddenColumn(int column) {
		hideColumn(column);
	}

	/** Other names of setTotalsData: the row of totals under the grid. */
	public void setFooter(Vector footer) {
		setTotalsData(footer);
	}

	public void setTotalsRow(Vector footer) {
		setTotalsData(footer);
	}

	public void setSummary(Vector footer) {
		setTotalsData(footer);
	}

	/** Other name of setCheckColumn: the column of check boxes that pick rows. */
	public void setSelectionColumn(int column) {
		setCheckColumn(column);
	}

	/** Other names of setTotals(int, Integer[]): the label column of the totals row and the summed columns. */
	public void setNumericColumns(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	public void setTotalColumns(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	public void setOptionsColumn(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	public void setGroupColumns(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	public void setComboColumn(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	public void setColumnGroup(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	public void setLinkedColumns(int labelColumn, Integer[] sums) {
		setTotals(labelColumn, sums);
	}

	/** Other name of addNumericColumn: the quantity columns of the reports. */
	public void markColumn(int column) {
		addNumericColumn(column);
	}

	/** Whether the table holds no rows. */
	public boolean isEmpty() {
		// A null rows vector also counts as empty.
		return rows == null || rows.isEmpty();
	}

	/** Other name of getSumColumns. */
	public Vector<Integer> getTotalColumns() {
		return getSumColumns();
	}

	/** Right-aligns a column, as numbers are shown. */
	public void setRightAligned(int column) {
		addNumericColumn(column);
	}

	/** Other name of isSelectAllMode: every row, shown or not, is taken. */
	public boolean isAllSelected() {
		return isSelectAllMode();
	}

	/** Other names of getCheckedRowsWithoutGroup and getCheckedGroupRows: the rows picked. */
	public Vector<Vector<Value>> getSelectedRowData() {
		return getCheckedRowsWithoutGroup();
	}

	public Vector<Vector<Value>> getSelectedGroups() {
		return getCheckedGroupRows();
	}

	/** Other name of getSelectedRow. */
	public int getSelectedRowIndex() {
		return getSelectedRow();
	}

	/** Other name of getTable. */
	public JTable getTableComponent() {
		return getTable();
	}

	/** Works the totals out again and repaints the rows. */
	public void refresh() {
		buildTotals();
		table.repaint();
	}

	/** Lets the user pick several rows at once (true) or one (false). */
	public void setMultiSelect(boolean b) {
		// A later setGroupColumn sets the mode again.
		table.setSelectionMode(b ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/** setCheckColumn under the name the record lists mark their leading "Sel" column by. */
	public void setSortDirection(int column) {
		setCheckColumn(column);
	}

	/** Other names of addCellListener (double clicks on a group's rows) and addRowListener, as the sortable lists pass their lambdas. */
	public void setDoubleClick(DoubleClickCellListener listener) {
		addCellListener(listener);
	}

	public void addRowActionListener(DoubleClickCellListener listener) {
		addRowListener(listener);
	}

	/** Told when the rows picked change (the same as addActionListener, through a ChangeEvent). */
	public void addChangeListener(javax.swing.event.ChangeListener listener) {
		// The listener runs after every setRows and setGroupRows, with the panel as the event
		// source.
		addActionListener(e -> listener.stateChanged(new javax.swing.event.ChangeEvent(this)));
	}

	/** The fixed-width export settings of the last export (width, flag, pad text, decimals per column), other names of widths, includeFlags, padChars and decimals. */
	public Vector prevIndexes, prevFlags, prevTexts, prevCounts;

	/** Builds the fixed-width text from the prev* settings and leaves the ones chosen in them; null if cancelled. */
	public String render() {
		// The prev* vectors are put into the fields so the dialog starts from them, then copied
		// back. On cancel, buildFormattedText leaves the fields as they were, so the same vectors
		// come back.
		widths = prevIndexes; includeFlags = prevFlags; padChars = prevTexts; decimals = prevCounts;
		String text = buildFormattedText();
		prevIndexes = widths; prevFlags = includeFlags; prevTexts = padChars; prevCounts = decimals;
		return text;
	}

	/** Column names in the order the user left them on screen (the names, not the two-line headers the table shows). */
	public Vector getColumnOrder() {
		Vector order = new Vector();
		// One name per view column, taken from the model column shown there.
		for (int c = 0; c < table.getColumnCount(); c++) order.add(columnNames.elementAt(table.convertColumnIndexToModel(c)));
		return order;
	}

	/** How many rows are picked. */
	public int getSelectedCount() {
		return countCheckedRows();
	}

	/** Other name of setGroupDetailRows. */
	public void setDetailRows(Vector keys, Vector backgrounds, Vector foregrounds) {
		setGroupDetailRows(keys, backgrounds, foregrounds);
	}

	/** The rows as they stand on screen, filtered and sorted. */
	public Vector<Vector<Value>> getDisplayedRows() {
		return getRowsByView();
	}

	/** Shows the filter bar over the columns (the names and types the filters work on are the grid's own). */
	public void enableFilters(Vector columns, Vector types) {
		// Shows the bar only; the filter fields already exist, one per column.
		filterPanel.setVisible2(true);
	}

	public void disableFilters() {
		filterPanel.setVisible2(false);
	}

	/** Empties every filter field. */
	public void clearFilters() {
		for (JTextField f : filterFields) f.setText("");
		// sort() runs the filter again over the now empty fields.
		rowSorter.sort();
	}

	/** Selects the row before the selected one. */
	public void pageBack() {
		selectPreviousRow();
	}

	/** Shows or hides the grid. */
	public void setTableVisible(boolean b) {
		// Hides only the table's scroll pane; the bars keep their place.
		tableScroll.setVisible(b);
	}

	/** setColumns with the column chooser menu (its items stay the caller's) and the expand column. */
	public void setColumns(Vector columns, com.taltetec.G4100.pagedmenu.SelectionMenu menu, int expandColumn) {
		setData(columns, expandColumn);
	}

	/** Removes every row. */
	public void clearRows() {
		// Goes through setRowsAndSort, so totals, widths and refresh listeners are updated too.
		setRows(new Vector<Vector<Value>>());
	}

	/** The columns frozen at the left (their widths are kept when fitting). */
	Vector<Integer> frozenColumns = new Vector<Integer>();

	/** Unfreezes every column past the first count ones. */
	public void setFrozenColumns(int count) {
		while (frozenColumns.size() > count) unfreezeColumn(frozenColumns.lastElement());
	}

	public void freezeColumn(int c) {
		// getColumn takes a view index; an index out of range is only recorded.
		if (!frozenColumns.contains(c)) frozenColumns.add(c);
		if (c >= 0 && c < table.getColumnCount()) table.getColumnModel().getColumn(c).setResizable(false);
	}

	public void unfreezeColumn(int c) {
		frozenColumns.removeElement(c);
		// Removes c from the frozen list and lets the view column at c be resized again.
		if (c >= 0 && c < table.getColumnCount()) table.getColumnModel().getColumn(c).setResizable(true);
	}

	/** Lays the grid out with the expand column and the header texts over the columns (rows and columns). */
	public void setLayout(int expandColumn, Vector rowHeaders, Vector columnHeaders) {
		// Goes through setData, so rows, totals, hidden columns and header rows are reset too.
		setData(getOriginalColumnNames(), columnHeaders, expandColumn);
	}

	/** Run by the fixed-width export menu item: saves the table as text; subclasses override it to export their own way. */
	public void onCompleted() {
		saveAsText();
	}

	/** Other name of setTotalsData: the totals row under the grid. */
	public void setTotals(Vector row) {
		setTotalsData(row);
	}

	/** The group header rows, each one heading its rows in the next setRows. */
	public void setGroups(Vector groupHeaders) {
		// Each header becomes a group of one row, cast to a Vector of values; setGroupRows then
		// inserts check cells into those vectors.
		Vector<Vector<Vector<Value>>> g = new Vector<Vector<Vector<Value>>>();
		for (Object header : groupHeaders) {
			Vector<Vector<Value>> one = new Vector<Vector<Value>>();
			one.add((Vector<Value>) header);
			g.add(one);
		}
		setGroupRows(g);
	}

	/** Sets the table back to no rows and no totals. */
	public void initialize() {
		// clearRows already rebuilds the totals; refresh also repaints.
		clearRows();
		refresh();
	}

	/** Other name of setRowColors with the text colours first. */
	public void setHighlights(Vector keys, Vector foregrounds, Vector backgrounds) {
		setRowTags(keys, foregrounds, backgrounds);
	}

	/** One of ListSelectionModel's modes (0: one row). */
	public void setRowSelectionMode(int mode) {
		// The mode is passed on as is, so 0 (SINGLE_SELECTION) allows one row.
		table.setSelectionMode(mode);
	}

	/** The summed columns, shown highlighted in the totals row. */
	public Vector<Integer> getHighlightedColumns() {
		return getSumColumns();
	}

	/** The group texts over the columns. */
	public Vector<String> getHeaderGroups() {
		return headerGroups;
	}

	/** The table model holding the rows. */
	public javax.swing.table.TableModel getLayoutModel() {
		return tableModel;
	}

	/** 0: the normal sort; 2: every row taken. */
	public void setSortMode(int mode) {
		// setRowsAndSort and setGroupRows read it and select every row again when it is 2.
		sortMode = mode;
	}

	/** Other name of addActionListener. */
	public void setRowAction(ActionListener listener) {
		addActionListener(listener);
	}

	/** Adds an empty row (its check cell unchecked) at the end of the rows shown, selects it and scrolls to it. */
	public void addNewRow() {
		// Does nothing while the table has no rows. Cells other than the check cell are null; the
		// row is appended to rows, the table is told its data changed, and then index
		// rows.size()-1 is selected.
		if (rows.isEmpty()) return;
		Vector<Value> row = new Vector<Value>();
		for (int c = 0; c < tableModel.getColumnCount(); c++) row.add(c == groupColumn ? new BooleanValue(false) : null);
		rows.add(row);
		tableModel.fireTableDataChanged();
		selectAndScrollTo(rows.size() - 1);
	}
}

/*
 * Builds a summary screen in two stacked parts: a top block with a header toolbar, the caller's
 * center panel and a date footer, and below it a scrollable grid of right-aligned count and amount
 * figures, one row per record kind. The constructor does all of the building, and each count and
 * amount button starts with the text "0"; the fields are public so the figures, labels and ratings
 * can be set from outside this class. Several public fields are second names for objects built
 * here, so a change made through either name reaches the same widget. setLocked and setVisible
 * share two flags: the center panel shows only when unlocked and visible, and the date footer
 * shows whenever the panel is unlocked.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.SwingConstants;

import com.taltetec.G4100.a.treasury.SummaryPanel;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.borders.StyledTitledBorder;

public class DashboardPanel extends WatermarkedPanel {
	/**
	 * Toolbar built from the SummaryPanel given to the constructor and placed at the top of the
	 * upper block, above the center panel.
	 */
	public ChartToolBar2	headerPanel;

	/**
	 * _summaryPanel holds the figures grid, contentPanel is the caller's center panel kept so
	 * setLocked and setVisible can hide it, and dateFooter holds the date range filter under the
	 * center panel.
	 */
	WatermarkedPanel _summaryPanel, contentPanel, dateFooter;

	// presupuestos: total, pendiente, aceptados (cantidad e importe)
	public ImageButton  
	presupuestosTotalQty = new ImageButton("0"),
	presupuestosTotalAmount = new ImageButton("0"),
	presupuestosPendingQty = new ImageButton("0"), 
	presupuestosPendingAmount = new ImageButton("0"), 
	presupuestosAcceptedQty = new ImageButton("0"), 
	presupuestosAcceptedAmount = new ImageButton("0");

	/**
	 * Pedidos row: the first pair fills the first quantity/amount columns (3 and 4) and the billed
	 * pair fills columns 5 and 6, so columns 7 to 10 stay empty in that row.
	 */
	public ImageButton pedidosQty = new ImageButton("0"), pedidosAmount = new ImageButton("0"),
	pedidosBilledQty = new ImageButton("0"), pedidosBilledAmount = new ImageButton("0");

	/**
	 * Albaranes row: same four columns as pedidos; the headers placed to their right in columns 7
	 * to 10 sit above the contratos figures of the next row.
	 */
	public ImageButton albaranesQty = new ImageButton("0"), albaranesAmount = new ImageButton("0"),
	albaranesBilledQty = new ImageButton("0"), albaranesBilledAmount = new ImageButton("0");

	/**
	 * Facturas row: totals in columns 3 and 4 and collected figures in columns 5 and 6, with the
	 * cobrados and impagados headers placed to their right.
	 */
	public ImageButton facturasQty = new ImageButton("0"), facturasAmount = new ImageButton("0"),
	                   facturasCollectedQty = new ImageButton("0"), facturasCollectedAmount = new ImageButton("0");

	/**
	 * Cobros row: the only row besides contratos that fills all eight value columns, 3 through 10,
	 * in the order listed here.
	 */
	public ImageButton cobrosQty = new ImageButton("0"), cobrosAmount = new ImageButton("0"),
	                   cobrosOverdueQty = new ImageButton("0"), cobrosOverdueAmount = new ImageButton("0"),
	                   cobrosTotalQty = new ImageButton("0"), cobrosTotalAmount = new ImageButton("0"),
	                   cobrosRemainingQty = new ImageButton("0"),cobrosRemainingAmount = new ImageButton("0");

	/**
	 * Contratos row: all eight value columns are used, so these pairs line up under the enCurso
	 * and anulados headers placed in columns 7 to 10 of the row above.
	 */
	public ImageButton contratosQty = new ImageButton("0"), contratosAmount = new ImageButton("0"),
	                   contratosActiveQty = new ImageButton("0"), contratosActiveAmount = new ImageButton("0"),
	                   contratosEndedQty = new ImageButton("0"), contratosEndedAmount = new ImageButton("0"),
	                   contratosPendingQty = new ImageButton("0"), contratosPendingAmount = new ImageButton("0");

	/**
	 * Incidencias row has a quantity in column 3 and a second figure in column 5; that second
	 * button is also reachable as incidenciasOpenQty.
	 */
	public ImageButton   incidenciasQty = new ImageButton("0"), incidenciasAmount = new ImageButton("0");

	/**
	 * Proyectos row follows the incidencias layout, with the second figure in column 5 also
	 * reachable as proyectosActiveQty.
	 */
	public ImageButton   proyectosQty = new ImageButton("0"), proyectosAmount = new ImageButton("0");

	/**
	 * Single balance figure placed in column 4 of the saldo row, also reachable as
	 * saldoClientesLabel.
	 */
	public ImageButton   saldoAmount = new ImageButton("0");
	/**
	 * Risk figures go in columns 4, 6 and 8, the amount columns, leaving the quantity columns of
	 * the riesgo row empty.
	 */
	public ImageButton   riesgoQty = new ImageButton("0"), riesgoAmount = new ImageButton("0"), riesgoLimit = new ImageButton("0");

	/**
	 * Icon button built from "control.png" rather than from the text "0"; it is placed with no
	 * fill, so it keeps its own size next to the balance figure.
	 */
	public ImageButton   saldoIndicator = new ImageButton("control.png",ThemeManager.mediumSpacing);

	/**
	 * All three start with empty text and are only placed by the constructor: the title across the
	 * top row, saldoLabel after the balance and riesgoLabel after the risk figures.
	 */
	public HelpLabel titleLabel, saldoLabel, riesgoLabel; 
	/**
	 * Range filter whose first label and first component are shown in the date footer; its first
	 * control may be preset from the value cache.
	 */
	public ListRangeFilter dateSelector;
	/**
	 * One rating panel per document row, placed in column 0; only the presupuestos, pedidos,
	 * albaranes, contratos and facturas rows have one.
	 */
	public RatingPanel presupuestosLink, pedidosLink, albaranesLink, contratosLink, facturasLink;

	/**
	 * Other names the summary window reads: the date range, the ratings, the open incidents and
	 * active projects (second figure of their rows), the customer balance and its accounting book,
	 * and the pending, live and total risk figures.
	 */
	public ListRangeFilter dateFields, cellEditor;
	/**
	 * Filled by the constructor with the same RatingPanel objects as the matching *Link fields.
	 */
	public RatingPanel presupuestosRating, pedidosRating, albaranesRating, contratosRating, facturasRating;
	/**
	 * The two counts point to the column-5 figure of their row, and saldoClientesLabel to the
	 * balance amount, not to separate widgets.
	 */
	public ImageButton incidenciasOpenQty, proyectosActiveQty, saldoClientesLabel;
	/**
	 * In row order these name riesgoQty, riesgoAmount and riesgoLimit, the buttons in columns 4, 6
	 * and 8.
	 */
	public ImageButton riesgoPendienteLabel, riesgoVivoLabel, riesgoTotalLabel;
	/**
	 * Same object as saldoLabel, the wide label to the right of the balance amount.
	 */
	public HelpLabel contabilidadLabel;

	/**
	 * Builds every child in a fixed order: the date footer first, then figure alignment, the
	 * rating panels, the toolbar, the field aliases, the upper block, and finally the grid rows.
	 * The aliases must be assigned after the objects they point to exist, or they would hold null.
	 */
	public DashboardPanel(SummaryPanel summaryPanel, WatermarkedPanel centerPanel) {

		this.contentPanel = centerPanel;
		dateFooter = new WatermarkedPanel();
		dateFooter.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		dateSelector = new ListRangeFilter(Messages.get("fecha"));
		// The cached value must be present and be a CalendarDate, since it is cast and then used
		// without a check.
		CalendarDate d = (CalendarDate) ValueCache.getByName("fecha_incial_para_informes");
		// When the cached date is empty, the filter keeps whatever value it started with.
		if (!d.isEmpty2())
			((BaseField) dateSelector.getControls().firstElement()).setValue2(d);
		// Two-column grid for the footer: the label sits at column 0 anchored EAST, and the field
		// at column 1 anchored WEST.
		dateFooter.setLayout2(new GridBagLayout());
		dateFooter.addChild((ComponentPanel)dateSelector.getLabels().firstElement(),
		               new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
		                                      ThemeManager.smallInsets,0,0));
		// weightx 1 on the field's cell lets that column take all the extra width, so the field
		// stays next to the label and the spare space ends up at its right.
		dateFooter.addChild((ComponentPanel)dateSelector.getComponents().firstElement(),
		               new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,
		                                      ThemeManager.smallInsets,0,0));
		// Preferred size of 800 by 600 is set on the component returned by getPanel(), not through
		// a call on this object directly.
		getPanel().setPreferredSize(new Dimension(800,600));

		// right-aligned values
		presupuestosTotalQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		// Value buttons are later added with HORIZONTAL fill, so each one stretches to its column
		// width; right alignment keeps the figures lined up at the right edge of the column.
		presupuestosTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		presupuestosPendingQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		presupuestosPendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		presupuestosAcceptedQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		presupuestosAcceptedAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		pedidosQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		pedidosAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		pedidosBilledQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		pedidosBilledAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		albaranesQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		albaranesAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		albaranesBilledQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		albaranesBilledAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		facturasQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		facturasAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		facturasCollectedQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		facturasCollectedAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		cobrosQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosOverdueQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosOverdueAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosTotalQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosRemainingQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		cobrosRemainingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		contratosQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosActiveQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosActiveAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosEndedQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosEndedAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosPendingQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		contratosPendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		incidenciasQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		incidenciasAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		proyectosQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		proyectosAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		// The balance and risk values get the same alignment; saldoIndicator is not included
		// because it shows an icon and is placed without fill.
		saldoAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		riesgoQty.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		riesgoAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
		riesgoLimit.getButton().setHorizontalAlignment(SwingConstants.RIGHT);

		//link
		presupuestosLink = new RatingPanel();
		// Each rating panel is created before the alias block below copies it into the matching
		// *Rating field.
		pedidosLink = new RatingPanel();
		albaranesLink = new RatingPanel();
		contratosLink = new RatingPanel();
		facturasLink = new RatingPanel();

		// The toolbar receives the SummaryPanel passed in; this class does nothing else with that
		// argument.
		headerPanel	= new ChartToolBar2(summaryPanel);

		//Build summary information panel
		_summaryPanel = new WatermarkedPanel();
		// Every cell in this grid uses weight 0, so GridBagLayout gives no extra space to any
		// column and centers the whole grid inside the scroll pane.
		_summaryPanel.setLayout2(new GridBagLayout());

		// Only titleLabel passes true as the second argument; the other two labels use the
		// one-argument constructor.
		titleLabel = new HelpLabel("", true);
		saldoLabel = new HelpLabel("");
		riesgoLabel = new HelpLabel("");
		// Chained assignment: dateFields, cellEditor and dateSelector all refer to one filter
		// object.
		dateFields = cellEditor = dateSelector;
		presupuestosRating = presupuestosLink;
		pedidosRating = pedidosLink;
		albaranesRating = albaranesLink;
		contratosRating = contratosLink;
		facturasRating = facturasLink;
		// The alias takes the button placed at column 5 of the incidencias row, its second figure,
		// not the quantity in column 3.
		incidenciasOpenQty = incidenciasAmount;
		proyectosActiveQty = proyectosAmount;
		saldoClientesLabel = saldoAmount;
		contabilidadLabel = saldoLabel;
		riesgoPendienteLabel = riesgoQty;
		riesgoVivoLabel = riesgoAmount;
		riesgoTotalLabel = riesgoLimit;

		// Upper block in BorderLayout: toolbar NORTH, caller's center panel CENTER, date footer
		// SOUTH. The same center panel is also kept in contentPanel so the lock and visibility
		// methods can hide it.
		WatermarkedPanel p = new WatermarkedPanel();
		p.setLayout2(new BorderLayout());
		p.addChild(headerPanel,BorderLayout.NORTH);
		p.addChild(centerPanel,BorderLayout.CENTER);
		p.addChild(dateFooter,BorderLayout.SOUTH);
        setLayout2(new BorderLayout());
	    // The upper block goes NORTH of this panel, so it keeps its preferred height; the scroll
	    // pane in CENTER takes all the remaining space.
	    addChild(p,BorderLayout.NORTH);
		addChild(new ScrollPanel(_summaryPanel),BorderLayout.CENTER);
		// Row 0: the title starts at column 1 and spans 10 columns (1 to 10), with a 20-pixel
		// bottom inset that separates it from the header rows.
		_summaryPanel.addChild(titleLabel,new GridBagConstraints(1,0,10,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,
		                       new Insets(5,5,20,5),0,0));
		// Row 1 group headers each span two columns: total over 3 and 4, pendiente over 5 and 6,
		// aceptados over 7 and 8. Columns 9 and 10 have no group header in this row.
		_summaryPanel.addChild(new HelpLabel(Messages.get("total"),true),new GridBagConstraints(3,1,2,1,0,0,
		                       GridBagConstraints.CENTER, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("pendiente"),true),new GridBagConstraints(5,1,2,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("aceptados"),true),new GridBagConstraints(7,1,2,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));

		// Row 2 repeats cantidad and importe over each column pair from 3 to 10, so every odd
		// column holds a quantity and every even column holds an amount.
		_summaryPanel.addChild(new HelpLabel(Messages.get("cantidad")),new GridBagConstraints(3,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("importe")),new GridBagConstraints(4,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("cantidad")),new GridBagConstraints(5,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("importe")),new GridBagConstraints(6,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("cantidad")),new GridBagConstraints(7,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("importe")),new GridBagConstraints(8,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		// The columns 9 and 10 pair gets its group names further down, from the anulados and
		// impagados labels placed in the albaranes and facturas rows.
		_summaryPanel.addChild(new HelpLabel(Messages.get("cantidad")),new GridBagConstraints(9,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("importe")),new GridBagConstraints(10,2,1,1,0,0,
		                       GridBagConstraints.CENTER,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		// Document rows start at grid row 3, because rows 0 to 2 hold the title and the two header
		// lines. Each section then steps l by one: presupuestos 3, pedidos 4, albaranes 5,
		// contratos 6, facturas 7, cobros 8, riesgo 9, saldo 10, incidencias 11, proyectos 12.
		int l=3;
		// Each document row follows the same pattern: rating panel in column 0 anchored EAST, icon
		// in column 1, bold name in column 2, and then the figures.
		_summaryPanel.addChild(presupuestosLink, new GridBagConstraints(0,l,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
		                       new Insets(10,5,10,5),0,0));
		// The icon is loaded at largeSpacing in both width and height and tinted with the panel
		// foreground and background colors; every row repeats this call with a different image
		// name.
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("presupuestos.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),
		                       new GridBagConstraints(1, l, 1, 1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("presupuestos"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST,
		                       GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		// Figures are anchored EAST and fill horizontally, which works with the right alignment
		// set earlier to keep the digits flush right.
		_summaryPanel.addChild(presupuestosTotalQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(presupuestosTotalAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(presupuestosPendingQty, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(presupuestosPendingAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(presupuestosAcceptedQty, new GridBagConstraints(7, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(presupuestosAcceptedAmount, new GridBagConstraints(8, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		l++;
		// Row 4 fills value columns 3 to 6 only.
		_summaryPanel.addChild(pedidosLink, new GridBagConstraints(0, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("pedidos.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),
		                       new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("pedidos"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(pedidosQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(pedidosAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(pedidosBilledQty, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(pedidosBilledAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		//albaranes
		l++;
		// Row 5 fills value columns 3 to 6, like pedidos.
		_summaryPanel.addChild(albaranesLink, new GridBagConstraints(0, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.NONE, new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("albaran.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),
		                       new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("albaranes"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(albaranesQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(albaranesAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(albaranesBilledQty, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(albaranesBilledAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));

		// Anchored SOUTH so these labels sit at the bottom of their cells, directly above the
		// contratos figures in columns 7 to 10 of the next row.
		_summaryPanel.addChild(new HelpLabel(Messages.get("enCurso"),true),new GridBagConstraints(7, l, 2, 1, 0, 0,
		                       GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("anulados"),true),new GridBagConstraints(9, l, 2, 1, 0, 0,
		                       GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));

		//contratos
		l++;
		// Row 6 is the first row to fill all eight value columns, so the column widths here also
		// depend on the contratos figures.
		_summaryPanel.addChild(contratosLink, new GridBagConstraints(0, l, 1, 1, 0, 0, GridBagConstraints.EAST,
		                       GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("contrato.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),
		                       new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("contratos"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosActiveQty, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosActiveAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosEndedQty, new GridBagConstraints(7, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosEndedAmount, new GridBagConstraints(8, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosPendingQty, new GridBagConstraints(9, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(contratosPendingAmount, new GridBagConstraints(10, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		//facturas
		l++;
		// Row 7 uses the same four-column layout as pedidos and albaranes.
		_summaryPanel.addChild(facturasLink, new GridBagConstraints(0, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("factura.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),
		                       new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("facturas"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(facturasQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(facturasAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(facturasCollectedQty, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(facturasCollectedAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		// Like the headers in the albaranes row, these two span two columns each and anchor SOUTH,
		// labeling columns 7 to 10 of the cobros row below.
		_summaryPanel.addChild(new HelpLabel(Messages.get("cobrados"),true),new GridBagConstraints(7, l, 2, 1, 0, 0,
		                       GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("impagados"),true),new GridBagConstraints(9, l, 2, 1, 0, 0,
		                       GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(10,5,10,5),0,0));
		//cobros
		l++;
		// Row 8 has no rating panel, so column 0 stays empty from here to the last row.
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("cobros.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),
		                       new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("cobros"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosOverdueQty, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosOverdueAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosTotalQty, new GridBagConstraints(7, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosTotalAmount, new GridBagConstraints(8, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosRemainingQty, new GridBagConstraints(9, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(cobrosRemainingAmount, new GridBagConstraints(10, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		//riesgo
		l++;
		// The risk row loads the same "cobros.png" image as the cobros row.
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("cobros.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("riesgo"), true),new GridBagConstraints(2, l, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		// Risk figures use only the amount columns 4, 6 and 8, leaving columns 3, 5 and 7 empty.
		_summaryPanel.addChild(riesgoQty, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(riesgoAmount, new GridBagConstraints(6, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(riesgoLimit, new GridBagConstraints(8, l, 1, 1, 0, 0,GridBagConstraints.EAST,
		                       GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		// riesgoLabel starts at column 9 and spans 3 columns (9 to 11), one column past the 10
		// used by every other row.
		_summaryPanel.addChild(riesgoLabel, new GridBagConstraints(9, l, 3, 1, 0, 0,GridBagConstraints.WEST,
		                       GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		//saldo
		l++;
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("contabilidad.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("saldo"), true),new GridBagConstraints(2, l, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		// The indicator sits in the quantity column 3 with no fill, anchored EAST, so it rests
		// against the balance amount in column 4.
		_summaryPanel.addChild(saldoIndicator, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(saldoAmount, new GridBagConstraints(4, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST,
		                       GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		// saldoLabel spans 6 columns, 5 through 10, so it can hold a long text without widening
		// any single figure column.
		_summaryPanel.addChild(saldoLabel, new GridBagConstraints(5, l, 6, 1, 0, 0,GridBagConstraints.WEST,
		                       GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		//incidencias
		l++;
		// Row 11 has a quantity in column 3 and its second figure in column 5, skipping amount
		// column 4.
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("incidencias.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("incidencias"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(incidenciasQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		// The button placed here is the one that incidenciasOpenQty also refers to.
		_summaryPanel.addChild(incidenciasAmount, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		//proyectos
		l++;
		// Row 12, the last grid row, mirrors the incidencias layout.
		_summaryPanel.addChild(new ImagePanel(IconLoader.load("proyecto.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing,
		                                ThemeManager.panelColors.foreground, ThemeManager.panelColors.background)),new GridBagConstraints(1, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(new HelpLabel(Messages.get("proyectos"), true),new GridBagConstraints(2, l, 1, 1, 0, 0,
		                       GridBagConstraints.WEST, GridBagConstraints.NONE,
		                       new Insets(10,5,10,5), 0, 0));
		_summaryPanel.addChild(proyectosQty, new GridBagConstraints(3, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
		// The button placed here is the one that proyectosActiveQty also refers to.
		_summaryPanel.addChild(proyectosAmount, new GridBagConstraints(5, l, 1, 1, 0, 0,
		                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		                       new Insets(10,5,10,5), 0, 0));
	}

	/**
	 * The two flags are combined each time either one changes; visible starts true, so until
	 * something calls setVisible, locking alone decides.
	 */
	boolean locked = false, visible = true;
	/**
	 * Stores the lock and recomputes both parts. For example, locked true hides both the center
	 * panel and the footer, and locked false with visible false shows the footer but keeps the
	 * center panel hidden.
	 */
	public void setLocked(boolean b) {
		locked = b;
		contentPanel.setVisible2(!locked && visible);
		dateFooter.setVisible2(!locked);
	}

	/**
	 * Changes only the visible flag. The footer still follows the lock alone, so it stays shown
	 * while unlocked even when b is false.
	 */
	public void setVisible(boolean b) {
		visible = b;
		contentPanel.setVisible2(!locked && visible);
		dateFooter.setVisible2(!locked);
	}
}

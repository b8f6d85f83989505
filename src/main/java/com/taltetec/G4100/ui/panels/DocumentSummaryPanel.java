/*
 * Builds a summary dashboard with a top block and a scrollable grid below it. The top block holds
 * a toolbar created from the given operation, the caller's extra filter panel, and an options
 * footer with a date filter. The grid has one row each for budgets, orders, delivery notes,
 * invoices, payments, the accounting balance and incidents. Each row shows an icon, a label and
 * value buttons in fixed columns under shared heading rows. The value buttons and labels are
 * public fields that start as "0" or empty, and this class never changes their text after
 * construction. setLocked and setActive share the locked and active flags and recompute which
 * parts of the top block are visible.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.treasury.BalanceSummaryPanel;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.SwingConstants;

public class DocumentSummaryPanel extends WatermarkedPanel
{

    /**
     * Toolbar placed at the very top of the top block; it is created from the operation passed to
     * the constructor.
     */
    public ChartToolBar2 header;
    /**
     * GridBag grid holding every heading label and value button; it is shown inside a ScrollPanel,
     * so it scrolls when it is taller than the space left for it.
     */
    WatermarkedPanel detailsPanel;
    /**
     * Holds the caller's extra filter panel rather than one created here; its visibility depends
     * on both locked and active.
     */
    WatermarkedPanel mainPanel;
    WatermarkedPanel footerPanel;
    /**
     * Every text value button starts with "0". In each Count/Amount pair that shares a row, the
     * count sits in the left column and the amount further right.
     */
    public ImageButton budgetTotalCount = new ImageButton("0");
    public ImageButton budgetTotalAmount = new ImageButton("0");
    public ImageButton budgetPendingCount = new ImageButton("0");
    public ImageButton budgetPendingAmount = new ImageButton("0");
    public ImageButton budgetAcceptedCount = new ImageButton("0");
    public ImageButton budgetAcceptedAmount = new ImageButton("0");
    public ImageButton orderTotalCount = new ImageButton("0");
    public ImageButton orderTotalAmount = new ImageButton("0");
    public ImageButton orderPendingCount = new ImageButton("0");
    public ImageButton orderPendingAmount = new ImageButton("0");
    public ImageButton deliveryNoteTotalCount = new ImageButton("0");
    public ImageButton deliveryNoteTotalAmount = new ImageButton("0");
    public ImageButton deliveryNotePendingCount = new ImageButton("0");
    public ImageButton deliveryNotePendingAmount = new ImageButton("0");
    public ImageButton invoiceTotalCount = new ImageButton("0");
    public ImageButton invoiceTotalAmount = new ImageButton("0");
    public ImageButton invoicePendingCount = new ImageButton("0");
    public ImageButton invoicePendingAmount = new ImageButton("0");
    public ImageButton paymentTotalCount = new ImageButton("0");
    public ImageButton paymentTotalAmount = new ImageButton("0");
    public ImageButton paymentPendingCount = new ImageButton("0");
    public ImageButton paymentPendingAmount = new ImageButton("0");
    public ImageButton paymentPaidCount = new ImageButton("0");
    public ImageButton paymentPaidAmount = new ImageButton("0");
    public ImageButton paymentUnpaidCount = new ImageButton("0");
    public ImageButton paymentUnpaidAmount = new ImageButton("0");
    public ImageButton incidentCount = new ImageButton("0");
    public ImageButton incidentAmount = new ImageButton("0");
    public ImageButton accountingBalance = new ImageButton("0");
    /**
     * Built from an image name and a size instead of text. It is the only value button that is not
     * right-aligned below and not stretched in its cell.
     */
    public ImageButton accountingIcon = new ImageButton("control.png", ThemeManager.mediumSpacing);
    /**
     * headerLabel starts empty and spans the grid's top row; accountingNote starts empty and sits
     * beside the accounting balance.
     */
    public HelpLabel headerLabel;
    public HelpLabel accountingNote;
    /**
     * Date filter shown in the options footer; its first control may be preset from the value
     * cache.
     */
    public ListRangeFilter dateSelector;

    /**
     * operation is only handed to the toolbar. extraFilter is stored as mainPanel as-is, so
     * setLocked and setActive toggle the caller's own panel object.
     */
    public DocumentSummaryPanel(BalanceSummaryPanel operation, WatermarkedPanel extraFilter)
    {
        mainPanel = extraFilter;
        footerPanel = new WatermarkedPanel();
        footerPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
        dateSelector = new ListRangeFilter(Messages.get("fecha"));
        // Precondition: the cache entry under this name must be a non-null CalendarDate, because
        // it is cast and then dereferenced on the next line.
        CalendarDate fIni = (CalendarDate) ValueCache.getByName("fecha_incial_para_informes");
        // Only a non-empty cached date is copied into the filter's first control; an empty one
        // leaves that control as ListRangeFilter set it up.
        if (!fIni.isEmpty2())
        {
            ((BaseField) dateSelector.getControls().firstElement()).setValue2(fIni);
        }
        footerPanel.setLayout2(new GridBagLayout());
        // The footer is a single two-cell row. The label sits in column 0, anchored east; the
        // control sits in column 1, anchored west with weightx 1 and fill NONE. As a result, the
        // label hugs the control and all spare width falls to the right of the control instead of
        // stretching it.
        footerPanel.addChild((ComponentPanel) dateSelector.getLabels().firstElement(), new GridBagConstraints(0, 0, 1, 1, .0, .0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        footerPanel.addChild((ComponentPanel) dateSelector.getComponents().firstElement(), new GridBagConstraints(1, 0, 1, 1, 1., .0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Sets the preferred size of the panel returned by getPanel to 800 by 600 pixels.
        this.getPanel().setPreferredSize(new Dimension(800, 600));
        // Right alignment works together with the HORIZONTAL fill used when these buttons are
        // added to the grid. Each button is widened to its column's width, so numbers in one
        // column share a right edge; for example, "7" and "1234" end at the same x.
        budgetTotalCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        budgetTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        budgetPendingCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        budgetPendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        budgetAcceptedCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        budgetAcceptedAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        orderTotalCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        orderTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        orderPendingCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        orderPendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        deliveryNoteTotalCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        deliveryNoteTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        deliveryNotePendingCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        deliveryNotePendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        invoiceTotalCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        invoiceTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        invoicePendingCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        invoicePendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentTotalCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentTotalAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentPendingCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentPendingAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentPaidCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentPaidAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentUnpaidCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        paymentUnpaidAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        incidentCount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        incidentAmount.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        accountingBalance.getButton().setHorizontalAlignment(SwingConstants.RIGHT);
        header = new ChartToolBar2(operation);
        detailsPanel = new WatermarkedPanel();
        detailsPanel.setLayout2(new GridBagLayout());
        headerLabel = new HelpLabel("", true);
        accountingNote = new HelpLabel("");
        // Header, mainPanel and footer stack in one BorderLayout panel that goes NORTH in this
        // panel, so they keep their preferred heights. The scrolled grid in CENTER takes all
        // remaining height.
        WatermarkedPanel panel = new WatermarkedPanel();
        panel.setLayout2(new BorderLayout());
        panel.addChild(header, BorderLayout.NORTH);
        panel.addChild(mainPanel, BorderLayout.CENTER);
        panel.addChild(footerPanel, BorderLayout.SOUTH);
        this.setLayout2(new BorderLayout());
        this.addChild(panel, BorderLayout.NORTH);
        this.addChild(new ScrollPanel(detailsPanel), BorderLayout.CENTER);
        // Row 0: headerLabel spans columns 1–10, with a 20-pixel bottom inset separating it from
        // the column headings. Column 0 is never used in this grid, and GridBagLayout gives a
        // column with no components zero width.
        detailsPanel.addChild(headerLabel, new GridBagConstraints(1, 0, 10, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 20, 5), 0, 0));
        // Row 1: each group heading spans two columns: "total" over 3–4, "pendiente" over 5–6 and
        // "aceptados" over 7–8. Columns 9–10 get no heading in this row.
        detailsPanel.addChild(new HelpLabel(Messages.get("total"), true), new GridBagConstraints(3, 1, 2, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("pendiente"), true), new GridBagConstraints(5, 1, 2, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("aceptados"), true), new GridBagConstraints(7, 1, 2, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // Row 2: a "cantidad" and "importe" heading pair sits over each column pair: 3–4, 5–6, 7–8
        // and 9–10.
        detailsPanel.addChild(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(3, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("importe")), new GridBagConstraints(4, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(5, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("importe")), new GridBagConstraints(6, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(7, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("importe")), new GridBagConstraints(8, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(9, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("importe")), new GridBagConstraints(10, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // lineNumber is the current grid row. Each data block adds its components at this row and
        // then increments it, so blocks appear in source order from row 3 (budgets) to row 9
        // (incidents). Inserting a block shifts every later row down by one.
        int lineNumber = 3;
        // Each data row starts with a square icon, largeSpacing on each side and drawn with the
        // theme's panel colours, in column 1, followed by its name label in column 2.
        detailsPanel.addChild(new ImagePanel(IconLoader.load("presupuestos.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("presupuestos"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // Every weight in this grid is 0, so no row or column claims extra space. GridBagLayout
        // then centres the whole grid in detailsPanel, and HORIZONTAL fill only widens a button to
        // the width of its column.
        detailsPanel.addChild(budgetTotalCount, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(budgetTotalAmount, new GridBagConstraints(4, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(budgetPendingCount, new GridBagConstraints(5, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(budgetPendingAmount, new GridBagConstraints(6, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        // Only the budget row fills columns 7–8, under the "aceptados" heading.
        detailsPanel.addChild(budgetAcceptedCount, new GridBagConstraints(7, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(budgetAcceptedAmount, new GridBagConstraints(8, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        lineNumber++;
        detailsPanel.addChild(new ImagePanel(IconLoader.load("pedidos.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("pedidos"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // The order row fills only the total and pending pairs, columns 3–6.
        detailsPanel.addChild(orderTotalCount, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(orderTotalAmount, new GridBagConstraints(4, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(orderPendingCount, new GridBagConstraints(5, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(orderPendingAmount, new GridBagConstraints(6, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        lineNumber++;
        detailsPanel.addChild(new ImagePanel(IconLoader.load("albaran.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // This row uses the "entradas" label key with the albaran.png icon and the deliveryNote
        // buttons.
        detailsPanel.addChild(new HelpLabel(Messages.get("entradas"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(deliveryNoteTotalCount, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(deliveryNoteTotalAmount, new GridBagConstraints(4, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(deliveryNotePendingCount, new GridBagConstraints(5, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(deliveryNotePendingAmount, new GridBagConstraints(6, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        // Columns 7–10 of this row carry no values. The "enCurso" and "anulados" labels each span
        // two columns and are anchored SOUTH, so they sit at the bottom of this row's cells, next
        // to the row below.
        detailsPanel.addChild(new HelpLabel(Messages.get("enCurso"), true), new GridBagConstraints(7, lineNumber, 2, 1, 0d, 0d, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("anulados"), true), new GridBagConstraints(9, lineNumber, 2, 1, 0d, 0d, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        lineNumber++;
        detailsPanel.addChild(new ImagePanel(IconLoader.load("factura.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("facturas"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(invoiceTotalCount, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(invoiceTotalAmount, new GridBagConstraints(4, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(invoicePendingCount, new GridBagConstraints(5, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(invoicePendingAmount, new GridBagConstraints(6, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        // Same placement as the "enCurso" pair: "pagado" spans columns 7–8 and "impagados" spans
        // 9–10. Being anchored to the bottom, they sit directly above the paid and unpaid pairs of
        // the payment row that follows.
        detailsPanel.addChild(new HelpLabel(Messages.get("pagado"), true), new GridBagConstraints(7, lineNumber, 2, 1, 0d, 0d, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("impagados"), true), new GridBagConstraints(9, lineNumber, 2, 1, 0d, 0d, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        lineNumber++;
        detailsPanel.addChild(new ImagePanel(IconLoader.load("pagos.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("pagos"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // The payment row is the only one that fills all eight value columns, 3–10.
        detailsPanel.addChild(paymentTotalCount, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentTotalAmount, new GridBagConstraints(4, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentPendingCount, new GridBagConstraints(5, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentPendingAmount, new GridBagConstraints(6, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentPaidCount, new GridBagConstraints(7, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentPaidAmount, new GridBagConstraints(8, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentUnpaidCount, new GridBagConstraints(9, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(paymentUnpaidAmount, new GridBagConstraints(10, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        lineNumber++;
        detailsPanel.addChild(new ImagePanel(IconLoader.load("contabilidad.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("saldo"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        // Accounting row: the icon button in column 3 uses fill NONE and keeps its own size, the
        // balance goes in column 4, and accountingNote spans columns 5–10 with HORIZONTAL fill.
        detailsPanel.addChild(accountingIcon, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(accountingBalance, new GridBagConstraints(4, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(accountingNote, new GridBagConstraints(5, lineNumber, 6, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        lineNumber++;
        detailsPanel.addChild(new ImagePanel(IconLoader.load("incidencias.png",
                ThemeManager.largeSpacing, ThemeManager.largeSpacing,
                ThemeManager.panelColors.filled, ThemeManager.panelColors.border)),
                new GridBagConstraints(1, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(new HelpLabel(Messages.get("incidencias"), true), new GridBagConstraints(2, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        detailsPanel.addChild(incidentCount, new GridBagConstraints(3, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
        // Incident row: the count is in column 3 and the amount in column 5; nothing is placed in
        // column 4 of this row.
        detailsPanel.addChild(incidentAmount, new GridBagConstraints(5, lineNumber, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
    }
    /**
     * locked starts false and active starts true, so until a setter runs, this class hides neither
     * mainPanel nor footerPanel.
     */
    boolean locked = false;
    boolean active = true;

    // The extra filter shows only while unlocked and active; the options footer only while unlocked.
    public void setLocked(boolean locked)
    {
        this.locked = locked;
        // Both flags are read on every call, so the result does not depend on the order the
        // setters run in. For example, setActive(false) followed by setLocked(false) still leaves
        // mainPanel hidden.
        mainPanel.setVisible2(!this.locked && active);
        footerPanel.setVisible2(!this.locked);
    }

    /**
     * Mirrors setLocked: it stores active and then recomputes both visibilities from both flags.
     * For example, with locked true, setActive(true) keeps mainPanel hidden because !locked is
     * false.
     */
    public void setActive(boolean active)
    {
        this.active = active;
        mainPanel.setVisible2(!locked && this.active);
        // Footer visibility depends only on locked, so this line reapplies the state the footer
        // already had.
        footerPanel.setVisible2(!locked);
    }
}

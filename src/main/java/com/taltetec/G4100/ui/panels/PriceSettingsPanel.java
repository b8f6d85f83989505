/*
 * Builds the options area for a profitability report: a header toolbar, tabs with document and
 * article filter views, and a box holding two radio groups (price source and grouping) plus a
 * rounding field. Starting selections and the rounding value are read from ValueCache entries.
 * Header, tabs and options sit in the north, while the report body is swapped into the centre
 * through setCurrentContent. setLocked and setEditable both go through refreshState, which decides
 * which of the tabs and the options box are shown.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.a.treasury.ProfitabilityReport;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DecimalEntryField;

public class PriceSettingsPanel extends WatermarkedPanel {
	/**
	 * Seven of these choose the price source and three (noJoin, joinByArticle,
	 * joinByArticleAndPrice) choose the grouping; the declaration order mixes the two groups.
	 */
	public RadioButtonField netPriceLastPurchase, grossPriceLastPurchase, estimatedCostPrice, noJoin, joinByArticle, joinByArticleAndPrice, lastPurchasePrice, lastEntryPrice, fifoPrice, fifoSeparate;
    /**
     * The panel currently in this panel's centre; it is null until setCurrentContent is first
     * called.
     */
    ComponentPanel currentContent = null;
    ProfitabilityReport context;
    public ChartToolBar2 headerPanel;
    TabbedPanel tabs = new TabbedPanel();
    WatermarkedPanel bottomPanel = new WatermarkedPanel();
    public DecimalEntryField roundingSelector;
    /**
     * The constructor never calls refreshState, so these flags only affect visibility once
     * setLocked or setEditable runs.
     */
    boolean locked = false, editable = true;

    public PriceSettingsPanel(ProfitabilityReport context, FilterPanel articlesFilter, FilterPanel budgetsFilter, FilterPanel ordersFilter, FilterPanel deliveryNotesFilter, FilterPanel invoicesFilter) {
        super();

        this.context = context;

        headerPanel = new ChartToolBar2(context);

        bottomPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));

    	netPriceLastPurchase = new RadioButtonField(Messages.get("precioNetoUltimaCompra"));
    	grossPriceLastPurchase = new RadioButtonField(Messages.get("precioBrutoUltimaCompra"));
    	estimatedCostPrice = new RadioButtonField(Messages.get("precioCosteEstimado"));
    	lastPurchasePrice = new RadioButtonField(Messages.get("precioUltimaCompra"));
        lastEntryPrice = new RadioButtonField(Messages.get("ultimoPrecioEntrada"));
        fifoPrice = new RadioButtonField(Messages.get("precioFIFO"));
        // Reuses the FIFO label and adds the "separar" text in parentheses, so the two FIFO
        // options differ only by that suffix.
        fifoSeparate = new RadioButtonField(Messages.get("precioFIFO")+" ("+Messages.get("separar")+")");
        noJoin = new RadioButtonField(Messages.get("noUnir"));
        joinByArticle = new RadioButtonField(Messages.format("unirPor1", new String[]{Messages.get("articulo")}));
        joinByArticleAndPrice = new RadioButtonField(Messages.format("unirPor1", new String[]{Messages.get("articulo") + " " +Messages.get("precio")}));

        // Two separate button groups let exactly one price source and one grouping mode be
        // selected at the same time.
        ButtonGroup group = new ButtonGroup();
        group.add(netPriceLastPurchase.getRadioButton());
        group.add(grossPriceLastPurchase.getRadioButton());
        group.add(estimatedCostPrice.getRadioButton());
        group.add(lastPurchasePrice.getRadioButton());
        group.add(lastEntryPrice.getRadioButton());
        group.add(fifoPrice.getRadioButton());
        group.add(fifoSeparate.getRadioButton());

        ButtonGroup group1 = new ButtonGroup();
        group1.add(noJoin.getRadioButton());
        group1.add(joinByArticle.getRadioButton());
        group1.add(joinByArticleAndPrice.getRadioButton());
        
        // This cache value is cast to Integer, unlike the Long casts used for the other cache
        // entries below.
        Integer decimales = (Integer)ValueCache.getByName("decimales_precios_ventas").getValue();

        int decimalPlaces = decimales.intValue();
        roundingSelector = new DecimalEntryField(decimalPlaces);
        

        bottomPanel.setLayout2(new GridBagLayout());

        // Row 0 holds the seven price options in columns 0 to 6. Only the first and last columns
        // get weightx 1.0, so spare width goes to both ends and the buttons stay packed together.
        bottomPanel.addChild(netPriceLastPurchase, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(lastPurchasePrice, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(grossPriceLastPurchase, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(estimatedCostPrice, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(lastEntryPrice, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));  
        bottomPanel.addChild(fifoPrice, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));  
        bottomPanel.addChild(fifoSeparate, new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));  

        // Row 1 reuses columns 0 to 2 for the grouping options, with weight again only on column
        // 0.
        bottomPanel.addChild(noJoin, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(joinByArticle, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(joinByArticleAndPrice, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

        // The rounding label and its input take columns 3 and 4 of row 1, next to the grouping
        // options.
        bottomPanel.addChild(new HelpLabel(Messages.get("redondeo")), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        bottomPanel.addChild(roundingSelector.getInput(), new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

        WatermarkedPanel documentsPanel = new WatermarkedPanel();
        documentsPanel.setLayout2(new GridBagLayout());
        // The four document filter views are stacked in column 0, rows 0 to 3. Each has weight 1.0
        // in both directions, so the visible ones share the tab's space.
        documentsPanel.addChild(budgetsFilter.getFilterView(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        documentsPanel.addChild(ordersFilter.getFilterView(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        documentsPanel.addChild(deliveryNotesFilter.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        documentsPanel.addChild(invoicesFilter.getFilterView(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // Only the budgets filter view starts visible in the documents tab.
        ordersFilter.getFilterView().setVisible2(false);
        deliveryNotesFilter.getFilterView().setVisible2(false);
        invoicesFilter.getFilterView().setVisible2(false);        
        
        tabs.addTab2(Messages.get("documentos"), documentsPanel);
        tabs.addTab2(Messages.get("articulos"), articlesFilter.getFilterView());
        
        WatermarkedPanel panel = new WatermarkedPanel();
        panel.setLayout2(new BorderLayout());
        panel.addChild(headerPanel, BorderLayout.NORTH);
        panel.addChild(tabs, BorderLayout.CENTER);
        panel.addChild(bottomPanel, BorderLayout.SOUTH);

        this.setLayout2(new BorderLayout());
        // Everything built so far goes to NORTH, which leaves CENTER free for the content passed
        // to setCurrentContent.
        this.addChild(panel, BorderLayout.NORTH);

        // Preselect the stored price source; unknown values fall back to the net price of the last purchase
        switch (((Long)ValueCache.getByName("control_rentabilidad_precio").getValue()).intValue()) {
    	// For example, a stored 6 selects fifoPrice, while a stored 1 or 0 matches no case and
    	// selects netPriceLastPurchase.
    	case 2 : lastPurchasePrice.setSelected2(true); break;
    	case 3 : grossPriceLastPurchase.setSelected2(true); break;
    	case 4 : estimatedCostPrice.setSelected2(true); break;
    	case 5 : lastEntryPrice.setSelected2(true); break;
    	case 6 : fifoPrice.setSelected2(true); break;
    	case 7 : fifoSeparate.setSelected2(true); break;
    	default : netPriceLastPurchase.setSelected2(true); break;
    	}
        
        // Preselect the stored grouping mode; unknown values mean no grouping
        switch (((Long)ValueCache.getByName("control_rentabilidad_unir").getValue()).intValue()) {
    	// A stored 3 selects joinByArticleAndPrice; a stored 1 matches no case and selects noJoin.
    	case 2 : joinByArticle.setSelected2(true); break;
    	case 3 : joinByArticleAndPrice.setSelected2(true); break;
    	default : noJoin.setSelected2(true); break;
    	}

        
        // The cache entry itself is passed here, not its getValue() result as in the switches
        // above.
        roundingSelector.setValue2(ValueCache.getByName("control_rentabilidad_redondeo"));
    }

    /**
     * The previous content is removed first so that only one component occupies the centre; on the
     * first call there is nothing to remove.
     */
    public void setCurrentContent(ComponentPanel content) {
        if (currentContent != null)
            removeChild(currentContent);
        currentContent = content;
        addChild(currentContent, BorderLayout.CENTER);
    }
    
    /**
     * If locked, both the tabs and the options box are hidden. If unlocked but not editable, only
     * the tabs are hidden. If unlocked and editable, both are shown.
     */
    private void refreshState() {
    	tabs.setVisible2(editable && !locked);
    	bottomPanel.setVisible2(!locked);
    }
    
    /**
     * Each setter stores its flag and then re-applies both visibilities, so the order in which
     * setLocked and setEditable are called does not change the result.
     */
    public void setLocked(boolean locked) {
    	this.locked = locked;
    	refreshState();
    }
    
    public void setEditable(boolean editable) {
    	this.editable = editable;
    	refreshState();
    }
}

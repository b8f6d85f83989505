/*
 * Builds a pricing screen with a toolbar, an options strip and a swappable table below. The
 * options strip holds three token-list selectors for persons, articles and rates, five check boxes
 * and a pair of VAT radio buttons. The constructor lays everything out once and picks the starting
 * VAT option from a cached setting. setCurrentPanel and setCurrentList each hold one swappable
 * component and remove the previous one before adding the next. setViewMode shows only the
 * selector that fits the chosen mode.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.a.treasury.PriceTablePanel;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.TokenListPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;

/**
 * Panel de tarifas: barra de herramientas, opciones de filtro por personas,
 * articulos o tarifas y una tabla o lista intercambiable.
 */
public class PricingPanel extends WatermarkedPanel
{
    public ChartToolBar2 toolBar;
    public TokenListPanel firstSelector;
    public TokenListPanel secondSelector, thirdSelector;
    public WatermarkedPanel optionsPanel;

    HelpLabel personasToggle, articulosToggle, tarifasToggle;

    /**
     * Holds the toolbar in NORTH, the options strip in SOUTH and the current filter list in
     * CENTER; it sits in this panel's NORTH, above the current table.
     */
    WatermarkedPanel contentPanel;

    public CheckBoxPanel discountField;
    public CheckBoxPanel referenceField;
    public CheckBoxPanel originField;
    public CheckBoxPanel finishedPricesField;
    public CheckBoxPanel discountedPriceField;
    public RadioButtonField ivaIncludedOption;
    public RadioButtonField ivaExcludedOption;
    /**
     * The table now in this panel's CENTER; null until setCurrentPanel is first called, which is
     * why that method checks before removing.
     */
    SortableTable currentPanel = null;
    /**
     * The filter view now in contentPanel's CENTER; null until setCurrentList is first called.
     */
    FilterPanel currentList = null;

    public PricingPanel(PriceTablePanel parent)
    {
	toolBar = new ChartToolBar2(parent);

	setLayout2(new BorderLayout());

	contentPanel = new WatermarkedPanel();
	contentPanel.setLayout2(new BorderLayout());

	contentPanel.addChild(toolBar, BorderLayout.NORTH);

	// Each selector filters on the auxiliary field of its own table. Only each selector's input
	// component goes into the options strip, placed after its matching label, so label and input
	// can be shown or hidden as a pair.
	firstSelector = new TokenListPanel(new FilterCondition(PersonaTable
		.getPersonaTable().getAuxiliaryField()));
	secondSelector = new TokenListPanel(new FilterCondition(
		Articles.getInstance().getAuxiliaryField()));
	thirdSelector = new TokenListPanel(new FilterCondition(Rates.find()
		.getAuxiliaryField()));
	personasToggle = new HelpLabel(Messages.get("personas"));
	articulosToggle = new HelpLabel(Messages.get("articulos"));
	tarifasToggle = new HelpLabel(Messages.get("tarifas"));

	optionsPanel = new WatermarkedPanel();

	optionsPanel.setLayout2(new FlowLayout(FlowLayout.LEFT, 5, 5));

	optionsPanel.setBorder2(new StyledTitledBorder(Messages
		.get("opciones")));

	optionsPanel.addChild(personasToggle);
	optionsPanel.addChild(firstSelector.getInput());
	optionsPanel.addChild(articulosToggle);
	optionsPanel.addChild(secondSelector.getInput());
	optionsPanel.addChild(tarifasToggle);
	optionsPanel.addChild(thirdSelector.getInput());

	discountField = new CheckBoxPanel(Messages.get("descuento"));
	discountedPriceField = new CheckBoxPanel(
		Messages.get("precioConDescuento"));
	referenceField = new CheckBoxPanel(Messages.get("referencia"));
	originField = new CheckBoxPanel(Messages.get("origen"));
	finishedPricesField = new CheckBoxPanel(Messages.get("preciosAcabados"));
	optionsPanel.addChild(discountField);
	optionsPanel.addChild(discountedPriceField);
	optionsPanel.addChild(referenceField);
	optionsPanel.addChild(originField);
	optionsPanel.addChild(finishedPricesField);
	ivaIncludedOption = new RadioButtonField(Messages.format(
		"con1", new String[] { Messages.get("IVA") }));
	ivaExcludedOption = new RadioButtonField(Messages.format(
		"sin1", new String[] { Messages.get("IVA") }));
	// Grouping the two VAT buttons makes selecting one clear the other, so exactly one stays
	// selected after the setup below.
	ButtonGroup optionsGroup = new ButtonGroup();
	optionsGroup.add(ivaIncludedOption.getRadioButton());
	optionsGroup.add(ivaExcludedOption.getRadioButton());
	optionsPanel.addChild(ivaIncludedOption);
	optionsPanel.addChild(ivaExcludedOption);
	// The cached "iva_incluido_en_ventas" value must be a Boolean. When it is true, the with-VAT
	// option starts selected; otherwise the without-VAT option does.
	if (((Boolean) ValueCache.getByName("iva_incluido_en_ventas")
		.getValue()).booleanValue())
	{
	    ivaIncludedOption.setSelected2(true);
	}
	else
	{
	    ivaExcludedOption.setSelected2(true);
	}
	contentPanel.addChild(optionsPanel, BorderLayout.SOUTH);

	addChild(contentPanel, BorderLayout.NORTH);
    }

    public void setCurrentPanel(SortableTable currentTable)
    {
	// The old table's panel is removed first so that the CENTER region only ever holds the latest
	// one. A null argument fails at getPanel after the old panel has already been removed.
	if (currentPanel != null)
	{
	    removeChild(currentPanel.getPanel());
	}
	currentPanel = currentTable;
	addChild(currentPanel.getPanel(), BorderLayout.CENTER);
    }

    public void setCurrentList(FilterPanel filterPanel)
    {
	// Works like setCurrentPanel but inside contentPanel: the previous filter view is removed
	// before the new one is added, and a null argument fails at getFilterView.
	if (currentList != null)
	{
	    contentPanel.removeChild(currentList.getFilterView());
	}
	currentList = filterPanel;
	contentPanel.addChild(currentList.getFilterView(), BorderLayout.CENTER);
    }

    public void setViewMode(int viewMode)
    {
	// Each mode shows one label-and-input pair and hides the other two. Mode 0 shows rates plus
	// the finished-prices box, mode 1 shows persons, and mode 2 shows articles; both of these hide
	// finished prices. Any other value changes nothing.
	switch (viewMode)
	{
	case 0:
	    personasToggle.setVisible2(false);
	    firstSelector.getInput().setVisible2(false);
	    articulosToggle.setVisible2(false);
	    secondSelector.getInput().setVisible2(false);
	    tarifasToggle.setVisible2(true);
	    thirdSelector.getInput().setVisible2(true);
	    finishedPricesField.setVisible2(true);
	    break;
	case 1:
	    personasToggle.setVisible2(true);
	    firstSelector.getInput().setVisible2(true);
	    articulosToggle.setVisible2(false);
	    secondSelector.getInput().setVisible2(false);
	    tarifasToggle.setVisible2(false);
	    thirdSelector.getInput().setVisible2(false);
	    finishedPricesField.setVisible2(false);
	    break;
	case 2:
	    personasToggle.setVisible2(false);
	    firstSelector.getInput().setVisible2(false);
	    articulosToggle.setVisible2(true);
	    secondSelector.getInput().setVisible2(true);
	    tarifasToggle.setVisible2(false);
	    thirdSelector.getInput().setVisible2(false);
	    finishedPricesField.setVisible2(false);
	    break;
	default:
	    break;
	}
    }
}

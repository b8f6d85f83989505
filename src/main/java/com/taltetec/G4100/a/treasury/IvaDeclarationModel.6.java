package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.data.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.data.tables.InvoiceListView;
import com.taltetec.G4100.data.tables.JournalEntries;
import com.taltetec.G4100.data.tables.PurchaseInvoice;
import com.taltetec.G4100.gui.text.Messages;
import com.taltetec.G4100.gui.widgets.AccountChooser;
import com.taltetec.G4100.gui.widgets.FilterPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

public class IvaDeclarationModel extends ActionWindow {
	WatermarkedPanel mainPanel = new WatermarkedPanel();
	WatermarkedPanel inputPanel = new WatermarkedPanel();
	WatermarkedPanel managementPanel = new WatermarkedPanel();
	WatermarkedPanel confirmPanel = new WatermarkedPanel();
	FilterPanel accountSelector = new FilterPanel(JournalEntries.getInstance());
	FilterPanel clientFilter = new FilterPanel(InvoiceListView.getInvoiceView());
	FilterPanel supplierFilter = new FilterPanel(PurchaseInvoice.getInstance());
	FilterPanel creditorFilter = new FilterPanel(ExpenseInvoiceTable.getInstance());
	AccountChooser accountChooser;
	TabbedPanel backButton;
	RadioButtonField clientSelection;
	RadioButtonField accountingOption;
	RadioButtonField clientOption = new RadioButtonField(Messages.get("clientes"));
	RadioButtonField providers = new RadioButtonField(Messages.get("proveedores"));
	RadioButtonField creditorOption = new RadioButtonField(Messages.get("acreedores"));
	/**
	 * Mode starts at 0. In refreshStates, modes 0–3 and 6 enable inputPanel, mode 4 enables
	 * managementPanel and mode 5 enables confirmPanel.
	 */
	int mode = 0;

	boolean locked = false;
	boolean active = true;

	@Override
	public void setVisible (boolean visible) {
		locked = visible;
		// refreshStates uses accountChooser, backButton, clientSelection and accountingOption, so
		// these must be assigned before the first call or it throws a NullPointerException.
		refreshStates();
	}

	@Override
	public void setEnabled (boolean enabled) {
		active = enabled;
		refreshStates();
	}

	// Enables each control according to the current mode, the lock flag and the selected options
	private void refreshStates() {
		// This selector ignores active, while every filter view and the back button also require
		// it.
		accountChooser.getSelector().setUsable( ! locked && mode < 4 && accountingOption.isSelected2());
		accountSelector.getFilterView().setUsable( ! locked && active && mode < 4 && accountingOption.isSelected2());
		// In mode 1 this filter needs only clientSelection. In mode 3 each of the three filters
		// also needs its own radio option selected.
		clientFilter.getFilterView().setUsable( ! locked && active && (mode == 1 && clientSelection.isSelected2() || mode == 3 && clientSelection.isSelected2() && clientOption.isSelected2()));
		supplierFilter.getFilterView().setUsable( ! locked && active && mode == 3 && clientSelection.isSelected2() && providers.isSelected2());
		creditorFilter.getFilterView().setUsable( ! locked && active && mode == 3 && clientSelection.isSelected2() && creditorOption.isSelected2());
		// These three panels depend only on locked and mode, so setEnabled(false) leaves them
		// usable.
		inputPanel.setUsable( ! locked && (mode < 4 || mode == 6));
		managementPanel.setUsable( ! locked && mode == 4);
		confirmPanel.setUsable( ! locked && mode == 5);
		backButton.setUsable( ! locked && active && (mode == 0 && clientSelection.isSelected2() || mode == 2 && clientSelection.isSelected2() || mode == 4 || mode == 6));
	}
	
	
	@Override
	public WatermarkedPanel getPanel() {
		return mainPanel;
	}
	
}

/*
 * Offers the names of the installed print services in a ComboField, as a blank first entry
 * followed by each name the lookup returned, and exchanges the chosen name as a TextValue. Both
 * constructors build the same list, one for a Setting and one for a FilterCondition. The list is
 * read once, so services added later appear only in a newly built field. Because the combo gets
 * the printers Vector itself, a combo index reads straight back from printers.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterComboField extends BaseField {

	Vector printers = new Vector();

	public PrinterComboField(Setting setting) {
		super(setting, new ComboField());

		// Null flavor and null attributes put no constraint on the lookup, so every service it
		// knows of is returned.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

		printers.add("");
		for (PrintService printService : services) {
			printers.add(printService.getName());
		}

		getComboModel().addItems(printers);
	}

	public PrinterComboField(FilterCondition condition) {
		super(condition, new ComboField());

		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

		printers.add("");
		for (PrintService printService : services) {
			printers.add(printService.getName());
		}

		getComboModel().addItems(printers);
	}

	public ComboField getComboModel() {
		return (ComboField) super.getComponent();
	}

	@Override
	public void clear2() {
		// Index 0 is the blank entry added ahead of the service names.
		getComboModel().setSelectedIndex2(0);
	}

	@Override
	public void setValue2(Value value) {
		if (value instanceof TextValue) {
			// A name that matches no entry leaves the selection unchanged, while a non-text value
			// clears it to the blank entry.
			for (int i = 0; i < printers.size(); i++) {
				if (value.getValue().equals(printers.elementAt(i))) {
					getComboModel().setSelectedIndex2(i);
					return;
				}
			}
		} else {
			clear2();
		}
	}

	@Override
	public Value getValue() {
		return getSelectedPrinter();
	}

	public TextValue getSelectedPrinter() {
		return new TextValue((String) printers.elementAt(getComboModel().getSelectedIndex3()));
	}

	@Override
	public void reset() {
		getComboModel().focus();
	}

	@Override
	public void addFocusListener2(java.awt.event.FocusListener f) {
		getComboModel().getCombo().addFocusListener(f);
	}

	@Override
	public void addKeyListener2(java.awt.event.KeyListener k) {
		getComboModel().addKeyListener4(k);
	}

	@Override
	public void attachListeners() {
		getComboModel().removeKeyListeners();
	}

	@Override
	public ComponentPanel getComponent() {
		return getComboModel();
	}
}

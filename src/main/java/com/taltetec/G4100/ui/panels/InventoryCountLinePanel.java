package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;

/**
 * The line form of a stock count: the reduced sales line form plus the count's own widgets. The
 * stored quantity is the typed quantity times the multiplier (units per box), the radios say
 * whether it replaces the quantity already counted for the line or is added to it, the warehouse
 * picker chooses the count line's warehouse, and the label below shows the theoretical stock.
 */
public class InventoryCountLinePanel extends SimpleSalesLinePanel {
	/** Units per typed quantity; starts at 1 with the sales quantity decimals. */
	public DecimalEntryField multiplierField;
	/** The saved quantity replaces the one already counted. */
	public RadioButtonField replaceRadio;
	/** The saved quantity is added to the one already counted. */
	public RadioButtonField sumRadio;
	/** The warehouse of the line (column 4 of InventoryCountLines). */
	public CodeSearchPanel warehouseCombo;
	/** Shows the theoretical quantity of the article in the chosen warehouse, finish and lot. */
	public HelpLabel spacerLabel;

	public InventoryCountLinePanel(boolean finishNeeded, boolean lotNeeded, boolean serialNeeded) {
		super(finishNeeded, lotNeeded, serialNeeded);
		int decimals = ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger().intValue();
		multiplierField = new DecimalEntryField(decimals);
		multiplierField.setValue2(new DecimalValue(1000000L, decimals));
		replaceRadio = new RadioButtonField(Messages.get("reemplazar"));
		sumRadio = new RadioButtonField(Messages.get("suma"));
		ButtonGroup mode = new ButtonGroup();
		mode.add(replaceRadio.getRadioButton());
		mode.add(sumRadio.getRadioButton());
		replaceRadio.setSelected(true);
		warehouseCombo = new CodeSearchPanel(new FilterCondition(InventoryCountLines.getInstance().getSource(4)));
		spacerLabel = new HelpLabel("");

		// Rows 3 and 4 below the notes line, label over input as in the rows above.
		addChild(new HelpLabel(Messages.get("multiplicador")), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(multiplierField.getInput(), new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(new HelpLabel(Messages.get("almacen")), new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(warehouseCombo.getSearchPanel(), new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(replaceRadio, new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(sumRadio, new GridBagConstraints(4, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(spacerLabel, new GridBagConstraints(1, 5, 20, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
	}
}

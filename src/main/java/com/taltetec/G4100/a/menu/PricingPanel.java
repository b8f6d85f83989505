/*
 * Extends the table panel with pricing actions for the document lines on the history table's
 * current page, plus a toggle for showing totals with or without taxes. A drawer button opens a
 * popup menu whose items pass the page's keys to the document generator and reload the rows when
 * it calls back. The history is built by createHistory as a sales totals model. Its callback opens
 * the first non-empty attachment, image or link column of the first record on the current page.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;

import java.io.File;
import java.util.Vector;

public class PricingPanel extends TablePanel {

	/**
	 * Filled in after the drawer button's listener is registered. The listener reads the field
	 * only when clicked, so the later assignment is still seen.
	 */
	PopupMenuPanel menu;

	/** The list of the priced records (the panel's history table). */
	SortableTable table;

	public PricingPanel(Section familyTable, Vector keys, ReferenceValue homeKey) {
		super(familyTable, keys, homeKey);
		// The callback in createHistory and all the menu actions read table rather than history,
		// so they depend on this assignment having run before they fire.
		table = history;

		ImageButton btnDrawer = new ImageButton("cajon.png", ThemeManager.largeSpacing);
		btnDrawer.addActionListener3(_ -> menu.showAt(btnDrawer, 10, 10));
		view.getToolBar().addGap();
		view.getToolBar().addTool(btnDrawer);

		menu = new PopupMenuPanel();
		SmallActionMenuItem refreshPrices = new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("actualizarPrecios"), _ -> {
			// An empty page skips the call entirely, so no generator work and no reload happen.
			Vector keysToRefresh = table.getPageKeys();
			if (keysToRefresh.size() > 0)
				DocumentGenerator.updatePricesForOrder((DocumentLines) sourceTable, keysToRefresh, _ -> reloadRows());
		});
		menu.addChild(refreshPrices);
		SmallActionMenuItem refreshIvas = new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("actualizarIvas"), _ -> {
			Vector keysToRefresh = table.getPageKeys();
			if (keysToRefresh.size() > 0)
				DocumentGenerator.recalculateIvasForOrder((DocumentLines) sourceTable, keysToRefresh, _ -> reloadRows());
		});
		menu.addChild(refreshIvas);
		SmallActionMenuItem discounts = new SmallActionMenuItem(IconLoader.load("ventas.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("aplicarDescuentos"), _ -> {
			Vector keysToDiscount = table.getPageKeys();
			if (keysToDiscount.size() > 0)
				DocumentGenerator.applyDiscountMode((DocumentLines) sourceTable, keysToDiscount, _ -> reloadRows());
		});
		menu.addChild(discounts);
		// This item passes the page keys with no size check and no reload callback.
		SmallActionMenuItem fixPrices = new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("fijarPrecios"), _ -> DocumentGenerator.fixPrices((DocumentLines) sourceTable, table.getPageKeys()));
		menu.addChild(fixPrices);

		ToggleButtonPanel btnIncludeTaxes = new ToggleButtonPanel("impuestos.png", ThemeManager.largeSpacing);
		// The toggle starts from the cached setting, which must hold a Boolean or the cast fails.
		btnIncludeTaxes.setSelected3(((Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue()).booleanValue());
		btnIncludeTaxes.addActionListener5(_ -> {
			((SalesTotalsModel) table).applyDefaultSort(btnIncludeTaxes.isSelected3());
			view.setTaxesIncluded(btnIncludeTaxes.isSelected3());
		});
		view.getToolBar().addGap();
		view.getToolBar().addTool(btnIncludeTaxes);
	}

	@Override
	protected SortableTable createHistory() {
		// The callback refreshes the columns and keeps only the URL-like ones. It then fetches
		// their values for one record and opens the first usable value in column order. It returns
		// after opening one, so at most one attachment, image or link is opened per call.
		return new SalesTotalsModel((DocumentLines) sourceTable, true, null, (_, _) -> {
			table.refreshColumns();
			// Keep only the columns that hold an attachment, an image or a link
			Vector urlcolumns = (Vector) table.getColumns().clone();
			// Going backwards keeps the unchecked indices valid. With 5 columns, removing index 3
			// leaves indices 0 to 2, which are still to be checked, where they were.
			for (int j=urlcolumns.size()-1; j>=0; j--) {
				if (  !( ((FilterCondition) urlcolumns.elementAt(j)).column instanceof ListField && ((ListField) ( (FilterCondition) urlcolumns.elementAt(j)).column).getSource() instanceof AttachmentBaseTable) &&
						!( ((FilterCondition) urlcolumns.elementAt(j)).column instanceof ListField && ((ListField) ( (FilterCondition) urlcolumns.elementAt(j)).column).getSource() instanceof Images) &&
						!( ((FilterCondition) urlcolumns.elementAt(j)).column instanceof LookupField && ((LookupField) ((FilterCondition) urlcolumns.elementAt(j)).column).getWidth() == 1))
					urlcolumns.removeElementAt(j);
			}
			if (urlcolumns.size() > 0) {
				// The result values line up with urlcolumns by index. This needs at least one key
				// on the current page, or elementAt(0) throws.
				Vector urls = DatabaseSession.getInstance().queryByAgent(sourceTable, urlcolumns, (LongValue) table.getCurrentPageKeys().elementAt(0));
				for (int j=0; j<urlcolumns.size(); j++)
					if (((FilterCondition) urlcolumns.elementAt(j)).column instanceof ListField && ((ListField) ((FilterCondition) urlcolumns.elementAt(j)).column).getSource() instanceof AttachmentBaseTable) {
						LongValue key = ((ReferenceValue) urls.elementAt(j)).getKey();
						// A key of zero or less means the attachment reference is unset, so the
						// loop moves on to the next column.
						if (key.getValue5() > 0) {
							MenuActions.showRecordEditorFor((AttachmentBaseTable) ((ListField) ((FilterCondition) urlcolumns.elementAt(j)).column).getSource(), key);
							return;
						}
					} else if (((FilterCondition) urlcolumns.elementAt(j)).column instanceof ListField && ((ListField) ((FilterCondition) urlcolumns.elementAt(j)).column).getSource() instanceof Images) {
						// The image bytes are written to a temporary .png. If null comes back,
						// nothing is opened and the next column is tried.
						File tempFile = FileDialogs.createTempFromStream("temp", ".png", ((LabelValue) urls.elementAt(j)).data);
						if (tempFile != null) {
							DeviceUtils.openFile(tempFile);
							return;
						}
					} else if (((FilterCondition) urlcolumns.elementAt(j)).column instanceof LookupField && ((LookupField) ((FilterCondition) urlcolumns.elementAt(j)).column).getWidth() == 1) {
						TextValue url = (TextValue) urls.elementAt(j);
						// Blank or whitespace-only text is skipped, so only a non-empty link is
						// opened.
						if (url.getText().trim().length() > 0) {
							DeviceUtils.openUrl(url.getText());
							return;
						}
					}
			}
		});
	}
}

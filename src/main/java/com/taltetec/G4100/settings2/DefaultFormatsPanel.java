/*
 * Builds a defaults group for a given attachment table, holding the seven format descriptors that
 * ValueCache derives for that table, one per view kind.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AttachmentBaseTable;

public class DefaultFormatsPanel extends SettingsGroup {
	public DefaultFormatsPanel(AttachmentBaseTable attachmentTable) {
		super(Messages.format("formatosPorDefectoDe1", new String[] { attachmentTable.getTableName() }), 10000);
		// The id is offset by the table's code after the superclass constructor runs with 10000,
		// so groups built for tables with different codes get different ids.
		id += attachmentTable.code;
		keys.add(ValueCache.getGridFor(attachmentTable));
		keys.add(ValueCache.getTableFor(attachmentTable));
		keys.add(ValueCache.getListFor(attachmentTable));
		keys.add(ValueCache.getFormFor(attachmentTable));
		keys.add(ValueCache.getPanelFor(attachmentTable));
		keys.add(ValueCache.getDialogFor(attachmentTable));
		keys.add(ValueCache.getChartFor(attachmentTable));
		children.add(attachmentTable);
	}
}

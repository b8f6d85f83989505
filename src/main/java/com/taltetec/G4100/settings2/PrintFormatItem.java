/*
 * Builds one list setting per attachment format: the key appends the format's name to
 * formatoImpresion:, and apply takes its choices from table 258 and adds a filter node that pairs
 * field 2 with the format's caption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

public class PrintFormatItem extends AbstractListSetting {

	AttachmentBaseTable format;

	public PrintFormatItem(DatabaseSession session, AttachmentBaseTable attachmentFormat) {
		// attachmentFormat must be non-null, because getName is called while the key is built.
		super(session, "formatoImpresion:" + attachmentFormat.getName(), Messages.get("formatoParaImpresion"), new LongValue(0L));
		format = attachmentFormat;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(258);
		items.add(new FilterNode(new FilterCondition(Registry.AuditThread.getTable(258).getField(2)), new TextValue(format.getCaption())));
	}

}

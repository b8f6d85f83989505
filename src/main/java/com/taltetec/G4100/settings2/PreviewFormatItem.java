/*
 * Builds one list setting per attachment format: the key appends the format's name to
 * formatoPrevisualizacion:, and apply takes its choices from table 258 and filters field 2 by the
 * format's caption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

public class PreviewFormatItem extends AbstractListSetting {

	AttachmentBaseTable format;

	public PreviewFormatItem(DatabaseSession session, AttachmentBaseTable attachmentFormat) {
		// The label wraps the second message in parentheses, giving text such as "A (B)", where A
		// is formatoParaFirma and B is previsualizacion.
		super(session, "formatoPrevisualizacion:" + attachmentFormat.getName(), Messages.get("formatoParaFirma") + " (" + Messages.get("previsualizacion") + ")", new LongValue(0L));
		format = attachmentFormat;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(258);
		// Each apply call appends one node to items.
		items.add(new FilterNode(new FilterCondition(Registry.AuditThread.getTable(258).getField(2)), new TextValue(format.getCaption())));
	}

}

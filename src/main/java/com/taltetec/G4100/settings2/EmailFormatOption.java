/*
 * Defines a required list setting for email formats with one instance per attachment table. Its
 * key is formatoEmail: plus the table's name, and apply shows registry table 258 filtered on
 * column 2 by the table's caption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

public class EmailFormatOption extends AbstractListSetting {

	AttachmentBaseTable format;

	public EmailFormatOption(
			DatabaseSession session,
			AttachmentBaseTable format
	) {
		// format is dereferenced here before it is stored, so a null argument throws
		// NullPointerException. A table named N gets the key formatoEmail:N.
		super(
				session,
				"formatoEmail:" + format.getName(),
				Messages.get("formatoParaEmail"),
				new LongValue(0L)
		);
		this.format = format;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(258);
		FilterCondition condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		TextValue value = new TextValue(format.getCaption());
		// The filter uses the caption, not the name used in the key. Each call adds one more node
		// to selected.
		selected.add(new FilterNode(condition, value));
	}

}

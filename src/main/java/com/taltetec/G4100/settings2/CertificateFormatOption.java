/*
 * Defines a required list setting with one instance per attachment table, keyed by that table's
 * name. On apply it shows registry table 258 and preselects a filter on column 2 that matches the
 * table's caption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

public class CertificateFormatOption extends AbstractListSetting {

	AttachmentBaseTable format;

	public CertificateFormatOption(
			DatabaseSession session,
			AttachmentBaseTable format
	) {
		// format.getName() is called before the field is stored, so a null format throws
		// NullPointerException here. For example, a table named N yields the key
		// formatoCertificado:N.
		super(
				session,
				"formatoCertificado:" + format.getName(),
				Messages.get("formatoCertificado"),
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
		// The filter matches getCaption(), whereas the key uses getName(). Each call appends to
		// selected without clearing it first.
		selected.add(new FilterNode(condition, value));
	}

}

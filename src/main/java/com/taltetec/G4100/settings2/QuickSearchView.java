/*
 * Defines a hidden, required setting per table, keyed "busqueda_rapida:" plus the target's name,
 * with default text cod. It takes the target's context in place of a session. apply() lists the
 * fields the search can use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class QuickSearchView extends AbstractSetting {
	/**
	 * The table whose fields supply the options. It must be non-null, because the constructor
	 * calls target.getName() before storing it.
	 */
	public AttachmentBaseTable target;
	public QuickSearchView(AttachmentBaseTable target) {
		super("busqueda_rapida:" + target.getName(), 
				Messages.format("campo1en2", new String[] {Messages.get("busqueda"), target.getTitle()}), 
				new TextValue("cod"), target.context);
		this.target = target;
		this.required = true;
		hidden = true;
	}
	@Override
	public void apply() {
		// A fresh Vector replaces any earlier options, so calling apply() again does not duplicate
		// entries.
		this.options = new Vector<FilterItem>();
		this.options.add(new FilterItem(new FilterCondition(target.getCodeField())));
		// The code field is always listed first, followed by each LookupField in getFields()
		// order.
		for (Field field : (Vector<Field>) target.getFields()) {
			// Skipping the id field keeps it out of the options even if it is a LookupField.
			if (field == target.getIdField()) continue;
			if (field instanceof LookupField) {
				this.options.add(new FilterItem(new FilterCondition(field)));
			}
		}
	}
}

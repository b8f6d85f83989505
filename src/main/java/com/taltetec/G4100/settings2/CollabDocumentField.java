/*
 * Defines a list setting stored under colaboracion_documento with default long value 4. Its
 * choices come from the shared DocumentTypeItems instance that apply() assigns to panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DocumentTypeItems;
import com.taltetec.G4100.app.text.Messages;

public class CollabDocumentField extends AbstractListSetting {
	public CollabDocumentField(DatabaseSession session) {
		super(session, "colaboracion_documento", Messages.get("documento"), new LongValue(4L));
	}
	@Override
	public void apply() {
		this.panel = DocumentTypeItems.getInstance();
	}
}

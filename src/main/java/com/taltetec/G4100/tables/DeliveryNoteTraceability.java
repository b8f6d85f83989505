/*
 * Declares a hidden link table relating two records of the same section: id_albaran_1 and
 * id_albaran_2 both point at registry section 96. Their captions differ only by the appended " 1"
 * and " 2", and both columns are set read-only after creation.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

/**Información de traza entre albaranes relacionados*/
public class DeliveryNoteTraceability extends Section {
	public DeliveryNoteTraceability(DatabaseSession context){
		super(context, "trazabilidad_albaranes_albaranes", Messages.get("albaranes") + " - " + Messages.get("albaranes"), false, 249L);
		visible = false;
	}

	public static DeliveryNoteTraceability getInstance() {
		return (DeliveryNoteTraceability)DatabaseSession.getInstance().registry.createSection(248);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "id_albaran_1", Messages.get("albaran") + " 1", Tables.DefinitionRegistry.createSection(96)));
		addItem(new ListField(this, "id_albaran_2", Messages.get("albaran") + " 2", Tables.DefinitionRegistry.createSection(96)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}

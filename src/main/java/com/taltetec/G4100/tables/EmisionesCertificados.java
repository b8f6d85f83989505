/*
 * Records each issuance of a certificado: which certificado, by which método, to which persona,
 * and the issue and delivery dates. The title comes from formatting "emisionesDe1" with the
 * localized "certificados". The section is hidden after construction. defineFields adds five
 * columns, locks all of them, and then requires the first.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class EmisionesCertificados extends Section {
	public EmisionesCertificados(DatabaseSession session) {
		// The title substitutes the single localized word into the "emisionesDe1" pattern.
		super(session, "emisiones_certificados", Messages.format("emisionesDe1", new String[]{
				Messages.get("certificados")}), false, 356L);
		this.visible = false;
	}

	public static EmisionesCertificados getInstance() {
		return (EmisionesCertificados) DatabaseSession.getInstance().sessionHelper.getById(355);
	}

	@Override
	public void defineFields() {

		ListField campoIdCertificado = new ListField(this, "id_certificado", Messages.get("certificado"),
				RoleHiddenFieldsTable.CodeTable.getById(294));
		addItem(campoIdCertificado);

		// The método choices come from IssuanceTypes.create(), a fresh list built when the fields
		// are defined.
		ListField campoIdMetodo = new ListField(this, "id_metodo", Messages.get("metodo"),
				IssuanceTypes.create());
		addItem(campoIdMetodo);

		ListField campoIdPersona = new ListField(this, "id_persona", Messages.get("persona"),
				RoleHiddenFieldsTable.CodeTable.getById(57));

		addItem(campoIdPersona);

		// Both dates use ImageField with a CalendarDate value. Issuance passes true and delivery
		// passes false.
		ImageField campoFechaEmision = new ImageField(this, "fecha_emision",
				Messages.get("fechaDeEmision"), new CalendarDate(true));
		addItem(campoFechaEmision);

		ImageField campoFechaEntrega = new ImageField(this, "fecha_entrega",
				Messages.get("fechaDeEntrega"), new CalendarDate(false));
		addItem(campoFechaEntrega);
		
		// Indexes 0 to 4 cover all five fields in order: id_certificado, id_metodo, id_persona,
		// fecha_emision and fecha_entrega.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);

		// Only id_certificado is required, so an issuance row cannot be left without its
		// certificado.
		getItem(0).setRequired(true);
	}
	
}

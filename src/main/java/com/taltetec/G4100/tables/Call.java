package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;

/**
 * The constructor sets optional (false: the table numbers its ids itself) and displayName after
 * super, so they override the values the base constructor set. Call has no addRelations of its
 * own and keeps the inherited one.
 */
public class Call extends AttachmentBaseTable {

	// Definimos la tabla
	public Call(DatabaseSession session) {
		// Llamamos al constructor de la clase base
		super(session, "llamadas", Messages.get("llamadas"), true, 353L);
		// Esta tabla utiliza ID numéricos automáticos
		optional = false;
		// Sobreescribimos el valor para autonombrar
		displayName = Messages.get("llamada");
	}

	// Devuelve la instancia única de la tabla
	public static Call getInstance() {
		// Obtenemos la tabla registrada en la sesión
		return (Call) DatabaseSession.getInstance().sessionHelper.getTable(352);
	}

	// Definición de los campos de la tabla
	@Override
	public void defineFields() {
		// Referencia
		addField(new RelationField(this, "referencia", Messages.get("referencia"), 9));
		// Comienzo
		addField(new CheckField(this, "comienzo", Messages.get("fechaDeComienzo"), new DateTime(false)));
		// Duración total
		addField(new RelationField(this, "duracion_total", Messages.get("duracionTotal"), 5));
		// Duración de conversación
		addField(new RelationField(this, "duracion_conversacion", Messages.get("duracionConversacion"), 5));
		// Duración específica
		addField(new RelationField(this, "duracion_especifica", Messages.get("duracionEspecifica"), 5));
		// Teléfono interno
		addField(new LookupField(this, "telefono_interno", Messages.get("telefonoInterno"), 16));
		// Teléfono externo
		addField(new LookupField(this, "telefono_externo", Messages.get("telefonoExterno"), 16));
		// Extensión
		addField(new LookupField(this, "extension", Messages.get("extension"), 16));
		// Recibida
		addField(new ReferenceField(this, "recibida", Messages.get("recibir"), new BooleanValue(true)));
		// Observaciones
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		// Geográfico
		addField(new ListField(this, "geografico", Messages.get("geografico"), DefinitionRegistry.tables.getTable(351)));
		// Agente
		addField(new ListField(this, "agente", Messages.get("agente"), DefinitionRegistry.tables.getTable(67)));
		// Factura
		addField(new ListField(this, "factura", Messages.get("factura"), DefinitionRegistry.tables.getTable(98)));
		// Gasto
		addField(new ListField(this, "gasto", Messages.get("gasto"), DefinitionRegistry.tables.getTable(184)));
		// El índice seleccionado para esta tabla es el del teléfono interno
		selectedIndex = 5;
		// Campos que se muestran en la línea
		getField(0).setShownInList(true);
		// Index 1 is comienzo.
		getField(1).setShownInList(true);
		// Index 2 is duracion_total.
		getField(2).setShownInList(true);
		// Hemos de mostrar este campo
		getField(5).setShownInList(true);
		// Index 10 is geografico and 11 is agente. Indexes follow the addField order above, with
		// 14 fields from 0 to 13.
		getField(10).setShownInList(true);
		getField(11).setShownInList(true);
		// Campos de referencia a otras tablas
		getField(10).setFilterable(true);
		// Indexes 10 to 13 are the four ListFields. If fields are inserted or reordered, these
		// calls must be updated too.
		getField(11).setFilterable(true);
		// Index 12 is factura and 13 is gasto. They can be filtered on but are not shown as list
		// columns.
		getField(12).setFilterable(true);
		getField(13).setFilterable(true);
		// No ponemos más columnas
	}

}

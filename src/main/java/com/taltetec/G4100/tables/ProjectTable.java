/*
 * Declares the project table: twenty fields in a fixed order, a positional set of read-only
 * fields, a default item, and eleven filter links from other tables back to a project.
 * defineFields must run before the index-based calls at its end, since getItem reads the fields by
 * their order of addition. addRelations adds its own links before the inherited ones from the
 * superclass.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Esta tabla almacena los datos de los proyectos.
 */
public class ProjectTable extends AttachmentBaseTable {

	/**
	 * Constructor
	 * 
	 * @param session
	 *            Identificador de la sesión.
	 */
	public ProjectTable(DatabaseSession session) {
		// The constructor passes 108 while getInstance looks the table up as 107.
		super(session, "proyectos", Messages.get("proyectos"), true, 108L);
		image = "proyecto.png";
	}

	public static ProjectTable getInstance() {
		// Resolves the shared instance as table 107 of the current session's helper and casts it
		// to this type.
		return (ProjectTable) DatabaseSession.getInstance().sessionHelper.getTable(107);
	}

	/**
	 * Define los campos del proyecto.
	 */
	@Override
	public void defineFields() {
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addItem(new LookupField(this, "referencia", Messages.get("referencia"), 80));
		addItem(new LookupField(this, "alias", Messages.get("alias"), 80));
		addItem(new LookupField(this, "nombre_comercial", Messages.get("nombreComercial"), 80));
		addItem(new ListField(this, "id_tipo", Messages.get("tipo"), DefinitionRegistry.tables.getTable(105)));
		addItem(new ListField(this, "id_metodo", Messages.get("metodo"), DefinitionRegistry.tables.getTable(106)));
		addItem(new ListField(this, "id_cliente", Messages.get("cliente"), DefinitionRegistry.tables.getTable(57)));
		addItem(new ListField(this, "id_agente", Messages.get("responsable"), DefinitionRegistry.tables.getTable(67)));
		// The situation list takes its values from the ProjectSituations instance instead of a
		// numbered table.
		addItem(new ListField(this, "id_situacion", Messages.get("situacion"), ProjectSituations.getInstance())); //$NON-NLS-1$
		addItem(new ImageField(this, "fecha_asignacion", Messages.get("fechaDeAsignacion"), new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_inicio", Messages.get("fechaDeInicio"), new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_prevista", Messages.get("fechaPrevista"), new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_limite", Messages.get("fechaLimite"), new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_fin", Messages.get("fechaDeFin"), new CalendarDate(false)));
		addItem(new TextField(this, "notas", Messages.get("notas")));
		addItem(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		addItem(new ListField(this, "responsable_inicial", Messages.get("responsableInicial"), DefinitionRegistry
				.tables.getTable(67)));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));
		addItem(new ListField(this, "resultado_final", Messages.get("resultadoFinal"), DefinitionRegistry.tables.getTable(341)));
		addItem(new ListField(this, "resultado_implantacion", Messages.get("resultadoImplantacion"), DefinitionRegistry.tables.getTable(342)));
		
		// Indices 0, 1, 2, 4, 6, 8 and 9 are nombre, referencia, alias, id_tipo, id_cliente,
		// id_situacion and fecha_asignacion; reordering the addItem calls would flag other fields.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(6).setReadOnly(true);
		getItem(8).setReadOnly(true);
		getItem(9).setReadOnly(true);
		
		// Index 15 is no_activo, the boolean field added with a false default.
		defaultItem = getItem(15);
	}

	/**
	 * Define las relaciones del proyecto.
	 */
	@Override
	public void addRelations() {
		// Only this link gets a label; the ten below pass false instead.
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(313), (ListField)DefinitionRegistry.tables.getTable(313).getItem(0), Messages
				.get("tareas")));
		// Each of these links casts an item of another table to ListField, taking item 55 in
		// tables 92, 94, 96, 98 and 100, item 37 in tables 123, 125, 127 and 129 and item 30 in
		// table 184; if a field is added or removed before those positions in any of them, the
		// wrong item is used or the cast throws.
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(92), (ListField)DefinitionRegistry.tables.getTable(92).getItem(55), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(94), (ListField)DefinitionRegistry.tables.getTable(94).getItem(55), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(96), (ListField)DefinitionRegistry.tables.getTable(96).getItem(55), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(98), (ListField)DefinitionRegistry.tables.getTable(98).getItem(55), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(100), (ListField)DefinitionRegistry.tables.getTable(100).getItem(55), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(123), (ListField)DefinitionRegistry.tables.getTable(123).getItem(37), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(125), (ListField)DefinitionRegistry.tables.getTable(125).getItem(37), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(127), (ListField)DefinitionRegistry.tables.getTable(127).getItem(37), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(129), (ListField)DefinitionRegistry.tables.getTable(129).getItem(37), false));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(184), (ListField)DefinitionRegistry.tables.getTable(184).getItem(30), false));
		super.addRelations();
	}
}

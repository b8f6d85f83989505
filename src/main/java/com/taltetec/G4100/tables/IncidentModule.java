/*
 * Declares the incident table and keeps one derived column in step with two others. defineFields
 * registers twenty-eight columns, and their order fixes the indexes used for the read-only,
 * sortable, visible, locked and calculated flags. addRelations links observation, tag, image and
 * other tables, relates the table to itself through incidencia_proveniente, adds one relation per
 * incidence union, and then registers entrada and salida as a source with index 0. refreshWith
 * handles that index: it reads entrada, salida and periodo_salida for batches of ids, computes the
 * minutes between the two dates, and writes back only rows whose stored period differs. Three
 * accessors expose the name and code fields.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;

public class IncidentModule extends AttachmentBaseTable {

	public IncidentModule(DatabaseSession helper) {
		super(
				helper,
				"incidencias", Messages.get("incidencias"),
				true, 85L
		);

		// The singular message key becomes displayName, while the plural one passed to the base
		// constructor titles the table.
		image = "incidencias.png";

		popupListeners = true;
		refreshListeners = 1;

		displayName = Messages.get("incidencia");
	}

	/**
	 * Fetches the shared instance from the session's registry by key 84. The cast throws if that
	 * entry is not an IncidentModule.
	 */
	public static IncidentModule getInstance() {
		return (IncidentModule)DatabaseSession.getInstance().sessionHelper.getTable(84);
	}

	@Override
	public void defineFields() {

		// Field indexes follow registration order, from anotador at 0 to referencia_externa at 27,
		// and the getField numbers below and in refreshWith depend on it. anotador defaults to the
		// key of Aplicacion.connectionState as it stands when fields are defined.
		addField(new ListField(this, "anotador", Messages.get("anotador"), RoleHiddenFieldsTable.CodeTable.getTable(67), Aplicacion.connectionState.getKey()));

		addField(new ListField(this, "persona", Messages.get("persona"), RoleHiddenFieldsTable.CodeTable.getTable(57)));

		addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 150));

		addField(new ListField(this, "responsable", Messages.get("responsable"), RoleHiddenFieldsTable.CodeTable.getTable(67)));

		addField(new ListField(this, "tipo", Messages.get("tipo"), RoleHiddenFieldsTable.CodeTable.getTable(81)));

		addField(new ListField(this, "medio", Messages.get("medio"), MediaTypes.create(), new LongValue(1L)));

		addField(new ReferenceField(this, "recibir", Messages.get("recibir"), new BooleanValue(false)));

		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 2));

		addField(new ListField(this, "resultado", Messages.get("resultado"), RoleHiddenFieldsTable.CodeTable.getTable(82)));

		addField(new CheckField(this, "entrada", Messages.get("fechaEntrada"), new DateTime(true)));

		addField(new CheckField(this, "activacion", Messages.get("fechaActivacion"), new DateTime(false)));

		addField(new CheckField(this, "prevista", Messages.get("fechaPrevista"), new DateTime(false)));

		addField(new CheckField(this, "limite", Messages.get("fechaLimite"), new DateTime(false)));

		addField(new CheckField(this, "salida", Messages.get("fechaSalida"), new DateTime(false)));

		addField(new ListField(this, "clasificacion", Messages.get("clasificacion"), RoleHiddenFieldsTable.CodeTable.getTable(83)));

		addField(new ListField(this, "responsable_inicial", Messages.get("responsableInicial"), RoleHiddenFieldsTable.CodeTable.getTable(67)));

		// Lists this same table, so an incident can point to another incident. addRelations builds
		// a relation from this field, index 16.
		addField(new ListField(this, "incidencia_proveniente", Messages.get("incidenciaProveniente"), this));

		addField(new RelationField(this, "id_grabacion", Messages.get("grabacion"), 9));

		addField(new CheckField(this, "confirmacion", Messages.get("fechaConfirmado"), new DateTime(false)));

		addField(new ReferenceField(this, "seguimiento", Messages.get("seguimiento"), new BooleanValue(false)));

		addField(new ListField(this, "tercero", Messages.get("tercero"), RoleHiddenFieldsTable.CodeTable.getTable(57)));

		addField(new RelationField(this, "duracion", Messages.get("duracion"), 9));

		addField(new ListField(this, "id_procedimiento", Messages.get("procedimiento"), RoleHiddenFieldsTable.CodeTable.getTable(195)));

		// periodo_salida, index 23, is the column refreshWith fills with the minutes between
		// entrada and salida.
		addField(new RelationField(this, "periodo_salida", Messages.format("periodoDe1", new String[]{Messages.get("salida")}), 9));

		addField(new ListField(this, "situacion", Messages.get("situacion"), IncidentSituations.getInstance()));

		addField(new ListField(this, "instalacion", Messages.get("instalacionIsbue"), RoleHiddenFieldsTable.CodeTable.getTable(212)));

		addField(new CheckField(this, "fecha_cambio", Messages.get("fechaDeCambio"), new DateTime(true)));

		addField(new LookupField(this, "referencia_externa", Messages.get("referenciaExterna"), 120));

		// Index 2 is descripcion.
		selectedIndex = 2;

		getField(1).setReadOnly(true); // persona
		getField(2).setReadOnly(true); // descripcion
		getField(3).setReadOnly(true); // responsable
		getField(4).setReadOnly(true); // tipo
		getField(7).setReadOnly(true); // prioridad
		getField(9).setReadOnly(true); // entrada
		getField(11).setReadOnly(true); // prevista
		getField(13).setReadOnly(true); // salida

		getField(0).setSortable(false);
		getField(9).setSortable(false);
		getField(13).setSortable(false);
		// Index 26 is fecha_cambio.
		getField(26).setSortable(false);

		getField(1).setVisible(true);
		getField(3).setVisible(true);

		// Index 23 is periodo_salida, which refreshWith writes, and 26 is fecha_cambio.
		getField(23).setLocked(true);
		getField(26).setLocked(true);

		getField(13).setCalculated(true);
		// Index 26 is fecha_cambio.
		lastItem = getField(26);
	}

	@Override
	public void addRelations() {
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(147), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(147).getField(0), Messages.get("observacionesInternas")));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(148), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(148).getField(0), Messages.get("observacionesPublicas")));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(149), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(149).getField(0), Messages.get("observacionesResultado")));
		// Relates incidents to one another through incidencia_proveniente, index 16, which lists
		// this same table.
		addRelation(new FilterColumn(this, (ListField)getField(16), Messages.get("incidencias")));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(194), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(194).getField(0), Messages.get("etiquetas")));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(251), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(251).getField(0), false));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(46), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(46).getField(0), Messages.get("imagenes")));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(296), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(296).getField(0), false));
		// Table 300's relation is added only when Aplicacion.debugEnabled is set, so the position
		// of every later relation depends on that flag.
		if (Aplicacion.debugEnabled)
			addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(300), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(300).getField(0), Messages.get("contacto")));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(313), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(313).getField(1), false));

		// The base relations come after the fixed relations and before the per-union relations
		// below.
		super.addRelations();

		// Each incidence union is both a Section and a UnionIncidencias; the casts rely on it.
		// Field 0 is the link, and field 1's display name fills the label.
		for (int i=0; i<RoleHiddenFieldsTable.CodeTable.getUnionIncidencias().size(); i++) {
			FilterColumn relation = new FilterColumn(
					(Section)RoleHiddenFieldsTable.CodeTable.getUnionIncidencias().elementAt(i),
					(ListField)((UnionIncidencias)RoleHiddenFieldsTable.CodeTable.getUnionIncidencias().elementAt(i)).getField(0),
					Messages.format("asociadoA1", new String[]{((UnionIncidencias)RoleHiddenFieldsTable.CodeTable.getUnionIncidencias().elementAt(i)).getField(1).getDisplayName()})
					);
			addRelation(relation);
		}

		Vector v = new Vector();
		v.add(getField(9)); // entrada
		v.add(getField(13));// salida

		// Registers entrada and salida with index 0, the only index refreshWith handles.
		addSource(this, new FilterCondition(getHelper()), 0, v);
	}

	@Override
	public void refreshWith(DatabaseSession helper, Vector LongValues, int index, int amount,
			ProgressDialog progressBar, ProgressDialog subProgressBar) {

		// Verbose output is off for the whole run and switched back on after the catch, so a
		// caught Exception does not leave it off.
		helper.setVerbose(false);
		// Ids are processed 1000 at a time. With 2500 ids, batches start at positions 0, 1000 and
		// 2000, and the last batch holds 500.
		int chunkSize = 1000;

		try {
			// Only index 0 is handled; any other index does nothing beyond toggling verbose.
			switch (index) {
			case 0:
				for (int i=0; i<LongValues.size(); i+=chunkSize) {

					// Se prepara la nube con el grupo de valores para ésta iteración
					//
					Vector condIds = new Vector();

					// Copies the batch and stops early at the end of the list.
					for (int c=i; (c<LongValues.size()) && (c<i+chunkSize); c++)
						condIds.add((LongValue)LongValues.get(c));

					// Se preparan las columnas para ir obteniendo los campos necesarios desde el servidor
					// para el grupo de valores de correspondencia LongValues
					//
					Vector columns = new Vector();
					// Each returned row follows this column order: 0 is the value matched against
					// each id, 1 salida, 2 entrada, 3 the stored periodo_salida.
					columns.add(new FilterCondition(getHelper()));
					columns.add(new FilterCondition(getField(13))); // salida
					columns.add(new FilterCondition(getField(9))); // entrada
					columns.add(new FilterCondition(getField(23))); // periodo_salida en minutos

					// Se aplica la consulta
					Vector condParams = new Vector();
					// Restricts the query to the ids in this batch.
					condParams.add(new FilterNode(new FilterCondition(getHelper()), condIds));
					Vector rp = helper.queryFromStart((Section) this, columns, condParams);

					// Se calculan en minutos los periodos entre entrada y salida y se guardan
					// solo los registros cuyo valor cambia
					//
					Vector ids = new Vector();
					Vector vals = new Vector();
					// Each id is matched against every returned row, so an id missing from the
					// result is skipped and never updated.
					for (LongValue id : (Vector<LongValue>)condIds)
						for (Vector filas : (Vector<Vector>)rp)
							if (((Value) filas.get(0)).equals(id)) {
								Vector nuevo = new Vector();
								// Minutes are salida minus entrada in milliseconds, divided by
								// 60000 and truncated. For example, entrada 10:00 and salida 11:30
								// give 5400000 ms, so 90. A salida before entrada gives a negative
								// count, and an empty date on either side gives 0.
								if (!((Value) filas.get(1)).isEmpty2() &&
										!((Value) filas.get(2)).isEmpty2())
									nuevo.add(new IntValue(
											(int)((((DateTime)filas.get(1)).getTimeInMillis() -
											((DateTime)filas.get(2)).getTimeInMillis()) / 60000l)));
								else
									nuevo.add(new IntValue(0));
								// Rows whose stored period already equals the new value are left
								// out, so unchanged rows cause no write.
								if (!((Value) nuevo.firstElement()).equals(filas.get(3))) {
									ids.add(id);
									vals.add(nuevo);
								}
							}

					Vector columnas = new Vector();
					columnas.add(getField(23)); // periodo_salida
					// Writes only the periodo_salida column for the changed ids; vals holds a
					// one-element row per id in the same order.
					helper.updateAll(this, ids, columnas, vals);

					if (progressBar != null) {
						// The bar is reset once per id in the batch. Cancellation is checked only
						// after a whole batch is written, and the break leaves the batch loop.
						for (LongValue id : (Vector<LongValue>)condIds)
							progressBar.reset();
						if (progressBar.isCancelled())
							break;
					}
					if (subProgressBar != null) {
						for (LongValue id : (Vector<LongValue>)condIds)
							subProgressBar.resetSubProgress();
						if (subProgressBar.isCancelled())
							break;
					}

				}
				break;
			}
		} catch (Exception e) {
			// Any Exception ends the run with a stack trace, and batches already written stay
			// written.
			e.printStackTrace();
		}

		helper.setVerbose(true);
	}

	/** The incident's description (the name field), which the map titles the incident's markers with. */
	public Field lookupField() {
		return getNameField();
	}

	/** The incident's number (its code), which the finishing check shows with the description. */
	public CodeField getNumberItem() {
		return getAuxiliaryField();
	}

	/** The incident's description (the name field), which the finishing check titles its list with. */
	public Field getDisplayItem() {
		return getNameField();
	}
}

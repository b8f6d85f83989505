/*
 * Declares the registro_eventos table. Its constructor passes the table name, a formatted title
 * and the number 395 to BaseTable. defineFields adds the columns in a fixed order, and the later
 * getField calls rely on that order. Once every column exists, each field is given
 * setEditable(false). getInstance fetches and casts the table registered as 394 in the current
 * session, and getPageSize caps the page size at three.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;

import java.util.Vector;

public class EventLogTable extends BaseTable
{
	public EventLogTable(DatabaseSession sessionParam)
	{
		// The false and 395L arguments go to BaseTable unchanged. The title is the registro1
		// message with the eventos text filled into its single placeholder.
		super(sessionParam,"registro_eventos",Messages.format("registro1",new String[] { Messages.get("eventos") }),false,395L);
		// This is assigned after super returns, so it overrides whatever the base constructor left
		// in visible.
		visible = false;
	}
	
	public static EventLogTable getInstance()
	{
		// The table is looked up by number 394 in the current session's helper, not in
		// sessionParam. The cast throws ClassCastException if something other than an
		// EventLogTable is registered under that number.
		return (EventLogTable)DatabaseSession.getInstance().sessionHelper.getTable(394);
	}

	@Override
	public void defineFields()
	{
		// The getField calls below address fields by the position they are added in: 0 is empresa,
		// 1 referencia, 10 fecha_creacion and 12 tipo. Inserting a field before these shifts those
		// positions.
		addField(new ListField(this,"empresa",Messages.get("empresa"),Tables.DefinitionRegistry.getTable(86)));
		addField(new LookupField(this,"referencia",Messages.get("referencia"),50));
		addField(new LookupField(this,"nombre_fiscal_software","Software: "+Messages.get("nombreFiscal"),100));
		addField(new LookupField(this,"nif_software","Software: "+Messages.get("nif"),20,3));
		addField(new LookupField(this,"nombre_software","Software: "+Messages.get("nombre"),20));
		addField(new LookupField(this,"id_software","Software: Id",2));
		addField(new LookupField(this,"version_software","Software: "+Messages.get("version"),20));
		addField(new LookupField(this,"instalacion_software","Software: "+Messages.get("instalacion"),9));
		addField(new LookupField(this,"nombre_fiscal_empresa",Messages.get("empresa")+": "+Messages.get("nombreFiscal"),100));
		addField(new LookupField(this,"nif_empresa",Messages.get("empresa")+": "+Messages.get("nif"),20,3));
		// fecha_creacion is the only date built with DateTime(true,true); the start, end and
		// previous dates below use DateTime(false,true).
		addField(new CheckField(this,"fecha_creacion",Messages.get("fechaDeCreacion"),new DateTime(true,true),true));
		addField(new LookupField(this,"uso_horario",Messages.get("usoHorario"),6));
		addField(new LookupField(this,"tipo",Messages.get("tipo"),2));
		addField(new RelationField(this,"num_integridad_huella",Messages.format("integridad1",new String[] { Messages.get("huellaHASH") }),3));
		addField(new RelationField(this,"num_integridad_firma",Messages.format("integridad1",new String[] { Messages.get("firma") }),3));
		addField(new RelationField(this,"num_trazabilidad_cadena",Messages.format("trazabilidad1",new String[] { Messages.get("cadena") }),3));
		addField(new RelationField(this,"num_trazabilidad_fecha",Messages.format("trazabilidad1",new String[] { Messages.get("fecha") }),3));
		addField(new LookupField(this,"tipo_anomalia",Messages.format("tipoDe1",new String[] { Messages.get("anomalia") }),2));
		addField(new TextField(this,"texto_anomalia",Messages.format("texto1",new String[] { Messages.get("anomalia") })));
		addField(new ListField(this,"registro_factura_anomalo",Messages.format("registro1Anomalo",new String[] { Messages.get("factura") }),Tables.DefinitionRegistry.getTable(392)));
		// The anomaly links and the four start/end links below point at definition-registry tables
		// 392 and 394. The number 394 is also the one getInstance looks up.
		addField(new ListField(this,"registro_evento_anomalo",Messages.format("registro1Anomalo",new String[] { Messages.get("evento") }),Tables.DefinitionRegistry.getTable(394)));
		addField(new CheckField(this,"fecha_inicio",Messages.get("inicio")+": "+Messages.get("fecha"),new DateTime(false,true),true));
		addField(new LookupField(this,"uso_horario_inicio",Messages.get("inicio")+": "+Messages.get("usoHorario"),6));
		addField(new CheckField(this,"fecha_fin",Messages.get("fin")+": "+Messages.get("fecha"),new DateTime(false,true),true));
		addField(new LookupField(this,"uso_horario_fin",Messages.get("fin")+": "+Messages.get("usoHorario"),6));
		addField(new ListField(this,"registro_factura_inicio",Messages.get("inicio")+": "+Messages.format("registro1",new String[] { Messages.get("factura") }),Tables.DefinitionRegistry.getTable(392)));
		addField(new ListField(this,"registro_factura_fin",Messages.get("fin")+": "+Messages.format("registro1",new String[] { Messages.get("factura") }),Tables.DefinitionRegistry.getTable(392)));
		addField(new ListField(this,"registro_evento_inicio",Messages.get("inicio")+": "+Messages.format("registro1",new String[] { Messages.get("evento") }),Tables.DefinitionRegistry.getTable(394)));
		addField(new ListField(this,"registro_evento_fin",Messages.get("fin")+": "+Messages.format("registro1",new String[] { Messages.get("evento") }),Tables.DefinitionRegistry.getTable(394)));
		addField(new TextField(this,"texto_evento",Messages.format("texto1",new String[] { Messages.get("evento") })));
		addField(new LookupField(this,"huella",Messages.get("huellaHASH"),64));
		addField(new LookupField(this,"tipo_anterior",Messages.get("anterior")+": "+Messages.get("tipo"),2));
		addField(new CheckField(this,"fecha_anterior",Messages.get("anterior")+": "+Messages.get("fechaDeCreacion"),new DateTime(false,true),true));
		addField(new LookupField(this,"uso_horario_anterior",Messages.get("anterior")+": "+Messages.get("usoHorario"),6));
		addField(new LookupField(this,"huella_anterior",Messages.get("anterior")+": "+Messages.get("huellaHASH"),64));
		// si_verifactu is given a BooleanValue of false.
		addField(new ReferenceField(this,"si_verifactu","SI VERI*FACTU",new BooleanValue(false)));
		addField(new TextField(this,"firma",Messages.get("firma")));
		// Read-only is set on empresa, fecha_creacion, referencia and tipo. The loop below then
		// also turns off editing on every field, these four included.
		getField(0).setReadOnly(true);
		getField(10).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(12).setReadOnly(true);
		//
		selectedIndex = 1;
		// Ningún campo es editable.
		Vector fields = getFields();
		// The loop reads getFields after all addField calls, so only fields added above it are
		// made non-editable.
		for(int i = 0;i<fields.size();i++)
			((Field)fields.get(i)).setEditable(false);
	}
	
	@Override
	public int getPageSize()
	{
		// Caps the page at three rows: a base size of 20 gives 3, while a base size of 2 stays 2.
		return Math.min(3,super.getPageSize());
	}

}

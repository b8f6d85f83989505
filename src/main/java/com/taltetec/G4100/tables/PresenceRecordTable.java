/*
 * Declares the registro_presencia table. defineFields adds the columns, marks some read-only and
 * locks the real times, methods and duration against manual change. addRelations registers entrada
 * and salida, keyed by the table's id field, as a source under 0 before the inherited relations.
 * refreshWith handles index 0 by reading rows in blocks and recomputing each row's duration in
 * minutes as salida minus entrada. It writes back rows whose stored duration differs. getTable
 * exposes the key field that these filter conditions wrap.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

public class PresenceRecordTable extends AttachmentBaseTable
{
	public PresenceRecordTable(DatabaseSession sessionParam)
	{
		// The true and 270L arguments go to AttachmentBaseTable unchanged. The flag assignments
		// that follow run after the base constructor.
		super(sessionParam,"registro_presencia",Messages.get("registroDePresencia"),true,270L);
		visible = true;
		image = "registro_presencia.png";
		popupListeners = true;
		refreshListeners = 1;
	}
	
	public static PresenceRecordTable getInstance()
	{
		// The table is fetched by number 269 from the current session's helper, not from
		// sessionParam. The cast fails with ClassCastException if another type sits under that
		// number.
		return (PresenceRecordTable)DatabaseSession.getInstance().sessionHelper.getTable(269);
	}

	@Override
	public void defineFields()
	{
		// agente and anotador (position 8) both point at registry table 67 and are passed the
		// connected user's id.
		addField(new ListField(this,"agente",Messages.get("agente"),Tables.DefinitionRegistry.getTable(67), Aplicacion.connectionState.getUserId()));
		addField(new CheckField(this,"entrada",Messages.get("entrada_AP"),new DateTime(true)));
		addField(new CheckField(this,"salida",Messages.get("salida_AP"),new DateTime(false)));
		addField(new ListField(this,"tipo_salida",Messages.format("tipoDe1",new String[] { Messages.get("pausa") }),Tables.DefinitionRegistry.getTable(380)));
		addField(new CheckField(this,"entrada_real",Messages.get("entradaReal"),new DateTime(false)));
		// metodo and metodo_salida (position 7) take their choices from
		// AttendanceRegistrationTypes.create() and are given LongValue 1.
		addField(new ListField(this,"metodo",Messages.get("metodoEntrada"),AttendanceRegistrationTypes.create(),new LongValue(1L)));
		addField(new CheckField(this,"salida_real",Messages.get("salidaReal"),new DateTime(false)));
		addField(new ListField(this,"metodo_salida",Messages.get("metodoSalida"),AttendanceRegistrationTypes.create(),new LongValue(1L)));
		addField(new ListField(this,"anotador",Messages.get("anotador"),Tables.DefinitionRegistry.getTable(67), Aplicacion.connectionState.getUserId()));
		addField(new DecimalField(this,"latitud",Messages.get("latitud"),6));
		addField(new DecimalField(this,"longitud",Messages.get("longitud_COORDENADA"),6));
		addField(new LookupField(this,"ip","IP",30));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		addField(new RelationField(this,"duracion",Messages.get("duracion"),3));
		addField(new ReferenceField(this,"validado",Messages.get("validado"),new BooleanValue(false)));
		addField(new ListField(this,"tipo_registro",Messages.format("tiposDe1",new String[] { Messages.get("registroDePresencia") }),PresenceRegisterTypes.getInstance(),new LongValue(1L)));		
		//
		selectedIndex = 12;
		//
		getField(0).setReadOnly(true);
		// Positions follow the addField order: 0 agente, 1 entrada, 2 salida, 12 observaciones. So
		// selectedIndex above also refers to observaciones.
		getField(1).setReadOnly(true);
		getField(2).setReadOnly(true);
		getField(12).setReadOnly(true);
		//
		getField(4).setLocked(true); // La fecha y hora de entrada real no debe ser modificada manualmente.
		getField(6).setLocked(true); // La fecha y hora de salida real no debe ser modificada manualmente.
		getField(5).setLocked(true); // El método de entrada no debe ser modificada manualmente.
		getField(7).setLocked(true); // El método de salida no debe ser modificada manualmente.
		getField(13).setLocked(true); // La duración no debe ser modificada manualmente.
	}
	
	@Override
	public void addRelations()
	{
		// The two fields listed here, entrada and salida, are the ones refreshWith subtracts to
		// get duracion.
		Vector fields = new Vector();
		fields.add(getField(1));
		fields.add(getField(2));
		// This is registered with 0, the only index refreshWith acts on. super.addRelations runs
		// afterwards, so the inherited relations are added after this source.
		addSource(this,new FilterCondition(getTable()),0,fields);
		super.addRelations();
	}
	
	// Recalcula la duración (salida - entrada) de los registros cuyo valor guardado no coincide.
	@Override
	public void refreshWith(DatabaseSession session,Vector refreshRows,int index,int groupedMode,ProgressDialog pd1,ProgressDialog pd2)
	{
		// Verbose output stays off for the whole recalculation. It is turned back on after the
		// try, also when an Exception was caught and printed.
		session.setVerbose(false);
		try
		{
			switch(index)
			{
				case 0 :
				{
					// The rows are split by partitionList with 1000 as the size argument, and each
					// resulting block becomes one key filter for a single query.
					Vector blocks = DatabaseSession.partitionList(refreshRows,1000);
					Vector within;
					int i;
					for(i = 0;i<blocks.size();i++)
					{
						within = new Vector();
						within.add(new FilterNode(new FilterCondition(getTable()),(Vector)blocks.get(i)));
						// Columns in each result row follow this list: 0 key, 1 entrada, 2 salida,
						// 3 duracion. The get(0) to get(3) casts below rely on that order.
						Vector fields = new Vector();
						fields.add(new FilterCondition(getTable()));
						fields.add(new FilterCondition(getField(1)));
						fields.add(new FilterCondition(getField(2)));
						fields.add(new FilterCondition(getField(13)));
						Vector existing = session.queryFirst(this,fields,within,0);
						DateTime d2 = null;
						DateTime d3 = null;
						long duration = 0;
						// filter and values are recreated for every block, so keys from one block
						// are never sent with another block's update.
						Vector filter = null;
						Vector values = null;
						Vector update = null;
						for(Object fv : existing)
						{
							d2 = (DateTime)((Vector)fv).get(1);
							d3 = (DateTime)((Vector)fv).get(2);
							duration = 0;
							// A missing entrada or salida gives a duration of 0. For example,
							// entrada 08:00 and salida 16:30 on the same day differ by 510 epoch
							// minutes.
							if(!d2.isEmpty2() && !d3.isEmpty2())
								duration = (d3.getEpochMinute()-d2.getEpochMinute());
							// The stored value must be an Integer. A stored 500 against a computed
							// 510 queues this row, while a matching 510 is skipped.
							if(((Integer)((Value)((Vector)fv).get(3)).getValue()).intValue()!=duration)
							{
								if(filter==null)
									filter = new Vector();
								if(values==null)
									values = new Vector();
								// filter and values grow in step: the nth key pairs with the nth
								// one-element row holding the new duration, narrowed to int.
								filter.add((LongValue)((Vector)fv).get(0));
								values.add(new Vector());
								((Vector)values.lastElement()).add(new IntValue((int)duration));
							}
							// This check sits inside the row loop. Once any mismatch is found,
							// updateAll runs after each later row with all keys collected so far
							// in the block.
							if(filter!=null && !filter.isEmpty())
							{
								update = new Vector();
								update.add(getField(13)); // Duración
								session.updateAll(this,filter,update,values); 
							}
						}
					}
					break;
				}
			}
		}
		catch(Exception exception1)
		{
			// Any Exception ends the whole refresh, including the remaining blocks, and is only
			// printed, so the caller receives no error.
			exception1.printStackTrace();
		}
		session.setVerbose(true);
	}

	/** The key field, under the name this table's refresh code uses for it. */
	public IdField getTable() {
		// addRelations and refreshWith wrap this field in FilterCondition to select rows by key.
		return getHelper();
	}
}

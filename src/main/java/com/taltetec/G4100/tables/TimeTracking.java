/*
 * Keeps a hidden history of time spent on incidents, with start and end dates, a derived duration,
 * a time type and notes. addRelations makes this section its own source, keyed on the start and
 * end columns. refreshWith walks a batch of ids and calls computeDuration for each, which reads
 * the two dates back and writes their difference in minutes into the duration column. The duration
 * column is read-only and locked, and computeDuration is the code here that writes it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.util.Vector;

/**Historial de tiempos de incidencias y tipos de tiempo para cada una*/
public class TimeTracking extends Section {
	public TimeTracking(DatabaseSession context){
		super(context, "tiempos", Messages.get("tiempos"), false, 297L);
		visible = false;
		image = "reloj-arena.png";
	}

	public static TimeTracking getInstance() {
		return (TimeTracking)DatabaseSession.getInstance().registry.createSection(296);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.createSection(84)));
		addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.createSection(67)));
		addItem(new CheckField(this, "inicio", Messages.get("fechaDeInicio"), new DateTime(true)));
		addItem(new CheckField(this, "fin", Messages.get("fechaDeFin"), new DateTime(false)));
		addItem(new RelationField(this, "duracion", Messages.get("duracion"), 4));
		addItem(new ListField(this, "tipo", Messages.get("tipo"), Tables.DefinitionRegistry.createSection(297)));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(4).setLocked(true);
	}

	@Override
	public void addRelations(){
		Vector fields = new Vector();
		fields.add(getItem(2));
		fields.add(getItem(3));
		// Registers this section as its own source, filtered through getHelper, with the start and
		// end columns passed as fields. This happens before the inherited relations are added.
		addSource(this, new FilterCondition(getHelper()), 0, fields);
		super.addRelations();
	}

	/**Actualiza el campo duración*/
	@Override
	public void refreshWith(DatabaseSession parentSession, Vector ids, int operation, int recentDays, ProgressDialog sequenceProgress, ProgressDialog itemProgress){
		// Each element is cast to LongValue, so any other element type in ids throws
		// ClassCastException.
		for(LongValue id : (Vector<LongValue>)ids){
			computeDuration(parentSession, id, operation, recentDays);
			// After each id, both progress dialogs are reset and checked if present. Cancelling
			// either one stops the loop before the next id, but the id just handled has already
			// been written.
			if(sequenceProgress != null){
				sequenceProgress.reset();
				if(sequenceProgress.isCancelled()){
					break;
				}
			}
			if(itemProgress != null){
				itemProgress.resetSubProgress();
				if(itemProgress.isCancelled()){
					break;
				}
			}
		}
	}

	public void computeDuration(DatabaseSession parentSession, LongValue idIncidence, int operation, int recentDays){
		// Verbose output is off for the whole computation and is turned back on after the catch,
		// so a caught exception still restores it.
		parentSession.setVerbose(false);
		try{
			// Only operation 0 is handled; any other value does nothing apart from the verbose
			// toggle.
			switch(operation){
				case 0: //actualizar
					Vector conditions = new Vector();
					conditions.add(new FilterCondition(getItem(2)));
					conditions.add(new FilterCondition(getItem(3)));
					// Element 0 of the result is taken as the start and element 1 as the end,
					// matching the order of the two conditions.
					Vector values = parentSession.queryByAgent(this, conditions, idIncidence);
					DateTime timeStart = (DateTime)values.get(0);
					DateTime timeEnd = (DateTime)values.get(1);
					int tiempoReal;
					// If either date is empty the duration is 0. Otherwise it is the difference in
					// minutes, e.g. a start at epoch minute 1000 and an end at 1090 give 90.
					if(timeEnd.isEmpty2() || timeStart.isEmpty2()){
						tiempoReal = 0;
					}else{
						// The long difference is cast to int, and an end earlier than the start
						// gives a negative value.
						tiempoReal = (int)(timeEnd.getEpochMinute() - timeStart.getEpochMinute());
					}
					Vector fields = new Vector();
					fields.add(getItem(4));
					Vector newValues = new Vector();
					newValues.add(new IntValue(tiempoReal));
					// Writes the single value into column 4, duracion, for the given incidence id.
					parentSession.updateLinks(this, idIncidence, fields, newValues);
					break;
			}
		}catch(Exception ex){
			// Exceptions are printed and swallowed, so refreshWith moves on to the next id.
			ex.printStackTrace();
		}
		parentSession.setVerbose(true);
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static TimeTracking getTableInstance() {
		return getInstance();
	}
}

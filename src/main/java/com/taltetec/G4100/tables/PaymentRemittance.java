/*
 * Defines the table of payment remittances with the same eleven columns and derived totals as the
 * collection remittances, but linked to other tables. Columns 8 (total) and 10 (accounted) are
 * locked and read-only, and runAction alone writes them. refreshWith iterates remittance
 * identifiers and applies the same column code to each. Code 0 sums field 6 of the rows in table
 * 79 whose field 11 holds the remittance. Code 1 flags the remittance as accounted when table 136
 * has a row whose field 12 holds it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

public class PaymentRemittance extends BaseTable {

	public PaymentRemittance(DatabaseSession databaseSession) {
		super(databaseSession, "remesas_pagos", Messages.get("remesasDePagos"), true, 81L);
		image = "remesa-pagos.png";
    expanded = true;
    // count = 2 equals the number of cases in runAction. refreshWith updates progress only for
    // column codes below it.
    count = 2;
  }
	
	public static PaymentRemittance findInstance(){
  	// Returns the table at index 80 in the session helper. The cast fails if another type is
  	// stored there.
  	return (PaymentRemittance) DatabaseSession.getInstance().sessionHelper.get(80);
  }

	@Override
	public void defineFields() {
  	// The index comments give the positions that getField(8), getField(10) and the read-only
  	// settings depend on. Reordering fields breaks them.
  	addField(new ListField(this, "id_serie", Messages.get("serie"), Tables.catalog.get(88))); //0
  	addField(new LookupField(this, "referencia", Messages.get("referencia"), 50)); //1
  	addField(new ImageField(this, "fecha_elaboracion", Messages.get("fechaDeElaboracion"), new CalendarDate(true))); //2
  	addField(new ImageField(this, "fecha_cargo", Messages.get("fechaDeCargo"), new CalendarDate(false))); //3
  	addField(new ImageField(this, "fecha_envio", Messages.get("fechaDeEnvio"), new CalendarDate(false))); //4
  	addField(new ImageField(this, "fecha_abono", Messages.get("fechaDeAbono"), new CalendarDate(false))); //5
  	addField(new ListField(this, "id_producto_financiero", Messages.get("productoFinanciero"), Tables.catalog.get(78))); //6
  	addField(new ListField(this, "id_situacion", Messages.get("situacion"), RemittanceSituations.getInstance())); //7
  	//The total is a calculated value
  	addField(new DecimalField(this, "total", Messages.get("total"), ((Integer) Tables.settings.option("decimales_precios_totales").getValue()).intValue())); //8
  	addField(new TextField(this, "observaciones", Messages.get("observaciones"))); //9
  	//The accounting field is calculated based on the accounting entries
    addField(new ReferenceField(this, "contabilizado", Messages.get("contabilizado"), new BooleanValue(false))); //10

  	getField(8).setLocked(true);
  	getField(10).setLocked(true);
  	getField(8).setSortable(false);
  	getField(10).setSortable(false);
  	getField(8).setReadOnly(true);

		selectedIndex = 1;
  	
  	getField(1).setReadOnly(true);
  	getField(2).setReadOnly(true);
  	getField(7).setReadOnly(true);
  	getField(8).setUnique(true);

  	// Appends the settings descriptors for the payment remittance series and the default series to
  	// this table's field list.
  	fields.add(Tables.settings.findDescriptor("serie_remesas_pagos"));
  	fields.add(Tables.settings.findDescriptor("serie_de_cv_por_defecto"));
  }

	@Override
	public void addRelations(){
  	// Field 11 of table 79 is also the filter column of the total recalculation. Keeping both on
  	// the same field keeps the relation and the total consistent.
  	FilterColumn filterColumn = new FilterColumn(Tables.catalog.get(79), (ListField) Tables.catalog.get(79).getField(11));
  	addColumn(filterColumn);
  	// Uses field 12 of table 136, where the collection remittance uses field 9. Case 1 of
  	// runAction counts on this same field.
  	filterColumn = new FilterColumn(Tables.catalog.get(136), (ListField) Tables.catalog.get(136).getField(12), Messages.get("asientos"));
  	addColumn(filterColumn);
		super.addRelations();
  }
  
  @Override
  public void refreshWith(DatabaseSession databaseSession, Vector vector, int column, int propaga, ProgressDialog progressDialog, ProgressDialog progressDialog2){
    LongValue identifier;
    Iterator iterator = vector.iterator();
    
		while(iterator.hasNext()){
    	identifier = ((LongValue) iterator.next());
    	runAction(databaseSession, identifier, column, propaga);
    	if(column < count){
	    	if(progressDialog != null){
	    		progressDialog.reset();
	    		if(progressDialog.isCancelled()){
	    			return;
	    		}
	    	}
	    	if(progressDialog2 != null){
	    		progressDialog2.resetSubProgress();
	    		if(progressDialog2.isCancelled()){
	    			break;
	    		}
	    	}
    	}
    }
  }
  
	/**
	 * Writes one derived column for one remittance via updateLinks. An unknown code does nothing.
	 * Errors are printed and swallowed. Verbose is disabled during the work and then set to true
	 * regardless of its earlier state.
	 */
	public void runAction(DatabaseSession session, LongValue identifier, int column, int propaga){
  	session.setVerbose(false);
  	
		try{
	  	switch(column){
		  	case 0:
		  		//Recalculates the total from the linked records
		  		Vector filterColumns = new Vector();
		  		FilterCondition sumColumn = new FilterCondition(session.sessionHelper.get(79).getField(6));
		  		filterColumns.add(sumColumn);
		  		Vector filterNodes = new Vector();
		  		FilterNode filterNode = new FilterNode(new FilterCondition(session.sessionHelper.get(79).getField(11)), identifier);
		  		filterNodes.add(filterNode);
		  		Vector results;
		  		results = session.queryFromStart(session.sessionHelper.get(79), filterColumns, filterNodes);
		  		// Summed as a long over the first element of each result row. For example, 400,000
		  		// plus 600,000 gives 1,000,000. With no linked rows the total is written as zero.
		  		long acumulado = 0;
		  		Iterator iterator = results.iterator();
		  		while(iterator.hasNext()){
		  			acumulado+=((DecimalValue) ((Vector) iterator.next()).firstElement()).getAmount();
		  		}
		  		Vector destinationFields = new Vector();
		  		destinationFields.add(getField(8));
		  		Vector values = new Vector();
		  		// The sum is converted with FixedPointMath.fromMicros at the precision of the
		  		// total field.
		  		values.add(FixedPointMath.fromMicros(acumulado, ((DecimalField) getField(8)).getPrecision()));
		  		session.updateLinks(this, identifier, destinationFields, values);
		  		break;
	  		case 1:
		  		//Marks the remittance as accounted when it has accounting entries
		  		filterNodes = new Vector();
		  		filterNode = new FilterNode(new FilterCondition(session.sessionHelper.get(136).getField(12)), identifier);
		  		filterNodes.add(filterNode);
		  		int cantidad = session.countFor(session.sessionHelper.get(136), filterNodes);
		  		destinationFields = new Vector();
		  		destinationFields.add(getField(10));
		  		values = new Vector();
		  		// True when at least one entry row points at this remittance, false when none do.
		  		values.add(new BooleanValue(cantidad > 0));
		  		session.updateLinks(this, identifier, destinationFields, values);
		  		break;
	  	}
		}
		catch(Exception e){
		  e.printStackTrace();
		}
		
		session.setVerbose(true);
  }
	/** Same as {@link #findInstance()}, under the name its callers use. */
	public static PaymentRemittance getInstance() {
		return findInstance();
	}
}

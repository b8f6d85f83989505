/*
 * Supplies a fixed menu of calendar groupings for one field of a Section, where each entry is a
 * FilterItem whose condition wraps that field and the shared FilterList. The constructor stores
 * the section, the field's position in its items and the criteria. getItems then builds a fresh
 * Vector on each call: eight entries in a set order, plus a ninth when the field at that position
 * is a CheckField. isReady returns true unconditionally, so the list can be requested at any time
 * after construction.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.support.callbacks.Selection;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.app.text.Messages;

class CalendarColumns extends Selection{
	/**
	 * Position of the chosen field in vista.items. Each entry casts the element at this position
	 * to Field, so an index out of range or a non-Field element makes getItems throw.
	 */
	final int indice;
	final FilterList criterio;
	final Section vista;
	
	CalendarColumns(Section thisSection, int campo, FilterList c) {
		super();
		vista=thisSection;
		indice=campo;
		criterio=c;
	}
	
	@Override
	public boolean isReady(){
		return true;
	}
	
	@Override
	public Vector getItems(){
		FilterCondition con;
		Vector v1=new Vector();

		con=new FilterCondition(new Cell2(10));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		// The condition is attached after the add, through lastElement, so each block must add its
		// item before it assigns the condition.
		v1.add(new FilterItem(Messages.get("dia")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(15));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("semana")+"/"+Messages.get("anio")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(6));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("mes")+"/"+Messages.get("anio")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(17));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("diasSemana")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(11));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("mes")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(7));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("anio")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(16));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("TAM")+" "+Messages.get("semana")));
		((FilterItem)v1.lastElement()).condition=con;
		
		con=new FilterCondition(new Cell2(9));
		con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
		v1.add(new FilterItem(Messages.get("TAM")+" "+Messages.get("mes")));
		((FilterItem)v1.lastElement()).condition=con;
		
		// la hora solo se ofrece para campos de fecha
		if(vista.items.elementAt(indice) instanceof CheckField){
			con=new FilterCondition(new Cell2(13));
			con.operation.leftOutput=new FilterCondition((Field)vista.items.elementAt(indice),criterio);
			v1.add(new FilterItem(Messages.get("hora")));
			((FilterItem)v1.lastElement()).condition=con;
		}
		
		// Holds eight entries, or nine with the hour entry last when the field is a CheckField.
		return v1;
	}
}

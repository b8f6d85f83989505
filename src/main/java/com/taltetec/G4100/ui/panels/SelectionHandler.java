package com.taltetec.G4100.ui.panels;

import java.awt.Point;
import java.util.Vector;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;

//Handler for selection callbacks
class SelectionHandler extends PointHandler {
	
	//Tracked values
	final FilterCondition channel;
	final CalendarDate item;
	final DatabaseSession updater;
	
	//Primary calendar being managed
	final CalendarView graph;
	
	//The constructor
	SelectionHandler(CalendarView f, FilterCondition channel2, CalendarDate item2, DatabaseSession updater2) {
		
		//Init super
		super();
		
		//Save props
		graph = f;
		// channel.column is the single field written on every dropped item.
		channel = channel2;
		item = item2;
		updater = updater2;
	}
	
	//Call the atom updater with the updated list
	@SuppressWarnings("unchecked")
	@Override
	public void handle(Object ref, Point pt) {
		
		//Init vars
		Vector<String> names = new Vector<String>();
		// names and values are matched by index, so the one column goes with the one value.
		names.add(channel.column.getName());
		Vector<Object> values = new Vector<Object>();
		values.add(item);
		
		//Iterate to update the dropped atoms
		for(LongValue atom : (Vector<LongValue>)((ImageTransferable)ref).items) {
			// ref must be an ImageTransferable whose items are LongValue; anything else throws
			// ClassCastException.
			updater.updateLinks(graph.session, atom, names, values);
		}
		
		//Notify change
		graph.listener.actionPerformed(null);
	}
}

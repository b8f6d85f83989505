package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.datetime.CalendarDate;

//Listener to monitor for mouse clicks on an item row
class ItemDoubleClickListener extends MouseAdapter {

	//Track the item in this row
	final CalendarDate item;
	
	//The primary calendar being managed
	final CalendarView graph;
	
	//The constructor
	ItemDoubleClickListener(CalendarView f, CalendarDate item2) {
		
		//Init parent
		super();
		
		//Save props
		graph = f;
		// A double click passes this item to the callbacks with a null point. Any click count
		// above one also fires.
		item = item2;
	}
	
	//Catch mouse click
	@Override
	public void mouseClicked(MouseEvent e) {
		
		//Detect double click
		if(e.getClickCount()>1) {
			
			//Notify parent
			graph.clickEvent.handle(item, null);
		}
	}
}

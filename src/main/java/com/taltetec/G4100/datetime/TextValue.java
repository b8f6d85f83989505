package com.taltetec.G4100.datetime;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class TextValue extends Value implements Transferable {
	String text;
	
	public TextValue(String text) {
		this(text, false) ;
	}
	
	/**
	 * Null becomes the empty string, so getText never returns null. Trimming happens only when
	 * asked for.
	 */
	public TextValue(String val,boolean trim){
		text = val;
		if (text==null) text = "";
		if (trim) {
			text = text.trim() ;
		}
	}
	
	public String getText(){
		return text;
	}
	
	public String toString(){
		return text;
	}

	public boolean equals(Object o){
		if (o==null) return false;
		if (o instanceof Value){
			if (((Value)o).getValue()==null){
				return getText()==null;
			}
			if (o instanceof TextValue){
				return ((TextValue)o).getText().equals(text);
			}
		}
		return false;
	}
	

	public boolean equalsIgnoreCase2(Object o){
		if (o==null) return false;
		if (o instanceof Value){
			if (((Value)o).getValue()==null){
				return getText()==null;
			}
			if (o instanceof TextValue){
				return ((TextValue)o).getText().equalsIgnoreCase(text);
			}
		}
		return false;
	}
	public String asText(){
		return text;
	}
	
	/**
	 * Case-insensitive order made by lowercasing both sides. A non-text Value compares as 0.
	 * compareTo uses this, so sorting ignores case while equals does not.
	 */
	public int compareIgnoreCase(Value o){
		if (o instanceof TextValue){
			return text.toLowerCase().compareTo(((TextValue)o).getText().toLowerCase());
		}
		return 0;
	}

	
	@Override
	public DataFlavor[] getTransferDataFlavors() {
	    DataFlavor[] flavors = new DataFlavor[1];
	    flavors[0] = DataFlavor.stringFlavor;

	    return flavors;
	}

	/**
	 * Only stringFlavor is served; any other flavor throws UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor)
	   throws UnsupportedFlavorException {
	    if (flavor.equals(DataFlavor.stringFlavor) && (text!=null)) {
	      return text;
	    }
	    throw new UnsupportedFlavorException(flavor);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
	    DataFlavor[] flavors = getTransferDataFlavors();
	    for (int i = 0; i < flavors.length; i++) {
	      if (flavor.equals(flavors[i])) {
	        return true;
	      }
	    }
	 
	    return false;
	}

	/**
	 * Empty means zero length, so whitespace-only text counts as not empty unless it was trimmed
	 * at construction.
	 */
	@Override
	public boolean isEmpty2() {
		return text==null || text.length()==0 ;
	}


	
	public Object getValue() {
		return this.getText() ;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareIgnoreCase((Value) o);
	}

	/** The text itself, under the names the phone fields, entry editor and toolbars read it by. */
	public String getRawValue() {
		return getText();
	}

	public String getValue6() {
		return getText();
	}

	/** equalsIgnoreCase2 under the name the report presenter matches text rows by. */
	public boolean matches(Object o) {
		return equalsIgnoreCase2(o);
	}

	/** The text under the names the about panel and the pivot report read it by, as the String methods of the same names give it. */
	public String getName() {
		return getText();
	}

	public String trim() {
		return getText().trim();
	}

	public String toUpperCase() {
		return getText().toUpperCase();
	}

	/** The text of a phone field, the number the call actions dial. */
	public String getPhoneNumber() {
		return getText();
	}
}

/*
 * Plain holder of an id, a name and a value; count starts at zero and callers change it.
 */
package com.taltetec.G4100.tables;

class IdNameEntry {
    public long id;
    public String name;
    public long value;
    public long count=0;
    
    IdNameEntry(long id, String name,long value) {
    	this.id = id;
    	this.name = name;
    	this.value = value;
    }

}

package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

import java.util.Enumeration;
import java.util.Vector;

public abstract  class ListaTipo extends TablaBase {
	
	/**
	 * Callers of getElementos get this same vector, so any change they make alters the list.
	 */
	protected Vector elementos; /* ReferenceValue<LongValue, NumericValue, TextValue> */
	public Vector getElementos(){ return elementos; }

	/**
	 * Constructor
	 */
	public ListaTipo(String idTabla, String titulo){
		super(idTabla, titulo);
		elementos = new Vector();
	}
	
	
	/**
	 * Agrega un elemento con clave consecutiva
	 * @param item Elemento
	 */
	protected void addItem(TextValue item){
		// The key is computed before adding, so the first element gets 1 and the third gets 3.
		// Mixing this with explicit keys can repeat a key.
		elementos.add(new ReferenceValue(new LongValue(this.elementos.size() + 1), new NumericValue(this.elementos.size() + 1), item));
	}
	
	
	/**
	 *	Agrega un elemento con clave propia
	 */
	protected void addItem(LongValue itemId,TextValue item){
		// The sort number always equals the explicit key.
		elementos.add(new ReferenceValue(itemId, new NumericValue(itemId.getLong().longValue()), item));
	}
	
	
	/**
	 * Obtiene el texto de un elemento dada su referencia
	 * @param id referencia del elemento
	 * @return texto del elemento
	 */
	@Override
	public TextValue valueAt(LongValue id){
		// Linear search: with duplicate keys, the first one added wins.
		for(int i=0;  i < elementos.size(); i++) {
			if (((ReferenceValue) elementos.elementAt(i)).getKey().equals(id)) 
				return ((ReferenceValue) elementos.elementAt(i)).getTag();
		 } 
		// An unknown key returns empty text, never null.
		return new TextValue("");
	}

	
	/**
	 * Encuentra las coincidencias
	 * @param value Texto a buscar
	 * @return Lista de resultados encontrados
	 */
	@Override
	public Vector find(TextValue valueToFind){
		// Returns whole ReferenceValue entries whose text passes containsAllWords.
		Vector matches = new Vector();
		
		for(int i=0;  i < elementos.size(); i++) 
			if (TextUtils.containsAllWords(((ReferenceValue) elementos.elementAt(i)).getTag().getText(), valueToFind.getText()))
				matches.add((ReferenceValue) elementos.elementAt(i));
		
		return matches;
	}
	
    /*
     * Encuentra los elementos que coinciden con un texto dado
     */
	@Override
	public Vector find(TextValue valueToFind, boolean wildcards) {
		Vector matches = new Vector();
		
		for(int i=0;  i < elementos.size(); i++) {
			// With wildcards set, a match needs case-insensitive equal text. Otherwise
			// containsAllWords decides. Only keys are returned.
			if (wildcards) {
				if (((ReferenceValue) elementos.elementAt(i)).getTag().getText().toLowerCase().equals(valueToFind.getText().toLowerCase())) 
					matches.add(((ReferenceValue) elementos.elementAt(i)).getKey());
			}
			else if (TextUtils.containsAllWords(((ReferenceValue) elementos.elementAt(i)).getTag().getText(), valueToFind.getText()))
				matches.add(((ReferenceValue) elementos.elementAt(i)).getKey());
		}
		return matches;
    }

	@Override
	public int size2() {
		return elementos.size();
	}
	
	/** 
	 * Obtiene el valor anterior.
	 * Si el valor es el primero, lo devuelve como resultado 
	 *  
	 * @param seed 
	 * @return valor anterior, el mismo nuevo si es el primero
	 */
	@Override
	public long previousValue(LongValue seed) {
		// Returns the largest number below the seed. Only numbers of 0 or more can qualify. With
		// keys 1 to 3, seed 2 gives 1, and seed 1 gives 1 back.
		long rc = -1;
		for (Enumeration candidates = elementos.elements(); candidates.hasMoreElements();){
			ReferenceValue candidate = (ReferenceValue) candidates.nextElement();
			if (candidate.getNumber() < seed.getLong() && candidate.getNumber() > rc) 
				rc = candidate.getNumber();
		}
		return rc > -1 ? rc : seed.getLong();
	}

	/** 
	 * Obtiene el siguiente valor.
	 * Si el valor es el último, lo devuelve como resultado 
	 *  
	 * @param seed 
	 * @return siguiete valor, el mismo nuevo si es el ultimo
	 */
	@Override
	public long nextValue(LongValue seed) {
		// Returns the smallest number above the seed. With keys 1 to 3, seed 2 gives 3, and seed 3
		// gives 3 back.
		long rc = Long.MAX_VALUE;
		for (Enumeration candidates = elementos.elements(); candidates.hasMoreElements();){
			ReferenceValue candidate = (ReferenceValue) candidates.nextElement();
			if (candidate.getNumber() > seed.getLong() && candidate.getNumber() < rc) 
				rc = candidate.getNumber();
		}
		return rc < Long.MAX_VALUE ? rc : seed.getLong();
	}

	/** addItem(TextValue) under the name some lists use. */
	protected void addValue(TextValue item){
		addItem(item);
	}

	/** Same as {@link #getElementos()}, under the name its callers use. */
	public Vector getRecords() {
		return getElementos();
	}
}

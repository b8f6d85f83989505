package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Catálogo identificado por un código
 */
public abstract class TablaBase extends CatalogBase {
	
	// Identificador
	String codigo;
	/**
	 * buildRows matches the code against field 0 of the favorites table.
	 */
	public String getCodigo(){ return codigo; }
	/** getCodigo() under the name the item lists use. */
	public String getTableCode(){ return getCodigo(); }
	
	/**
	 * Constructor
	 */
	public TablaBase(String idTable, String title){
		super(title);
		codigo = idTable;
	}
	
	/**
	 * Obtiene el valor almacenado
	 * @param id identificador
	 * @return valor almacenado
	 */
	public abstract TextValue valueAt(LongValue id);
	
	/**
	 * Encuentra las coincidencias
	 * @param value Texto a buscar
	 * @return Lista de resultados encontrados
	 */
	public abstract Vector /* ReferenceValue */ find(TextValue value);
	
    /*
     * Encuentra los elementos que coinciden con un texto dado
     */
	public abstract Vector /* LongValue */ find(TextValue target, boolean wildcards);

	/**
	 * Obtiene el número de valores
	 * @return Número de valores
	 */
	public abstract int size2();

	// No hay imágenes
	public ImageValue describe(LongValue value){ return null; }
	// No hay títulos
	public String getSubtitle(){ return null; }
	/** getSubtitle() under the name the item lists use: the title of the extra column, or null for none. */
	public String getExtraColumnTitle(){ return getSubtitle(); }
	/** describe(LongValue) under the name the item lists fill the extra column by. */
	public ImageValue getExtraColumnValue(LongValue id){ return describe(id); }
	/** valueAt(LongValue) under the name the record window titles a value by. */
	public TextValue getText(LongValue id){ return valueAt(id); }
	/** find(TextValue) under the name the item lists load every entry by (an empty text). */
	public Vector search(TextValue value){ return find(value); }
	/** size2() under the names the page field and the multiple choice read the number of values by. */
	public int getSize(){ return size2(); }
	public int getRowCount(){ return size2(); }
	/** nextValue(LongValue) under the name the record window picks its starting value by (the first after 0). */
	public long findId(LongValue seed){ return nextValue(seed); }
	
	/** 
	 * Obtiene el valor anterior.
	 * Si el valor es el primero, lo devuelve como resultado 
	 *  
	 * @param seed 
	 * @return valor anterior, el mismo nuevo si es el primero
	 */
	public long previousValue(LongValue seed) {
		// The base class has no ordered values, so both directions return the seed unboxed. A null
		// seed throws NullPointerException.
		return seed.getLong(); 
	}
		
	/** 
	 * Obtiene el siguiente valor.
	 * Si el valor es el último, lo devuelve como resultado 
	 *  
	 * @param seed 
	 * @return siguiete valor, el mismo nuevo si es el ultimo
	 */
	public long nextValue(LongValue seed) {
		return seed.getLong(); 
	}

    /**
     * Construye la lista de referencias a partir de los registros guardados para este código
     */
    public Vector buildRows() {

        // The first condition keeps favorite rows whose field 0 equals this table's code. The
        // second node groups two conditions on field 2: the current connection's id and 0.
        Vector queryParts = new Vector();
        queryParts.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getItem(0)), new TextValue(getCodigo())));
        queryParts.add(new FilterNode(6));
        ((FilterNode) queryParts.lastElement()).children.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getItem(2)), Aplicacion.connectionState.getKey()));
        ((FilterNode) queryParts.lastElement()).children.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getItem(2)), new LongValue(0L)));
        
        // Only field 1 is read, and it holds the stored key.
        Vector selectedFields = new Vector();
        selectedFields.add(new FilterCondition(FavoriteTable.getFavoriteTable().getItem(1)));
        
        Vector searchResults = DatabaseSession.getInstance().queryBasic(FavoriteTable.getFavoriteTable(), selectedFields, queryParts);

        Vector rc = new Vector();
        // Each row's first value must be an Integer, or the cast throws ClassCastException.
        for (Enumeration searchResultRows = searchResults.elements(); searchResultRows.hasMoreElements(); ) {
            Vector searchResultFields = (Vector) searchResultRows.nextElement();
            // The key and the number both come from the same value. The text comes from valueAt,
            // so an unknown key gets whatever text the subclass returns for it.
            LongValue valueAt = new LongValue(((Integer) ((Value) searchResultFields.firstElement()).getValue()).intValue());
            rc.add(new ReferenceValue(valueAt, new NumericValue(valueAt.getLong().longValue()), this.valueAt(valueAt)));
        }
        // Returns an empty vector when no favorite rows match.
        return rc;
    }

}

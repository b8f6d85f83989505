package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.support.callbacks.Selection;
import java.util.Vector;

/**
 * Fuente de datos que obtiene registros relacionados de forma encadenada.
 * <p>
 * En {@code outer} está la sección origen y en {@code index} el índice del
 * ítem de relación que se recorre a partir de ella. {@code criteria} contiene
 * los filtros ya acumulados; a una copia de ellos se añade el criterio del
 * ítem indicado.
 */
class ChainedRecordStep extends Selection {

	/**
	 * Section whose item at index supplies the extra criterion.
	 */
	final Section outer;

	final CatalogBase owner;

	final FilterList criteria;

	final int index;

	final boolean reverse;

	final boolean distinct;

	final Section parentQuery;

	final Vector columns;

	/**
	 * Remaining depth. getItems builds the next level with one less, so 3 becomes 2.
	 */
	final int depth;

	/**
	 * Crea la fuente para avanzar hasta el siguiente registro relacionado.
	 * @param section sección origen
	 * @param owner tabla cuyos registros se pretende obtener
	 * @param criteria filtros ya acumulados
	 * @param index índice del ítem de relación a recorrer
	 * @param reverse primer indicador que se pasa a la construcción de filas
	 * @param distinct segundo indicador que se pasa a la construcción de filas
	 * @param parentQuery selección padre
	 * @param columns columnas que se construirán
	 * @param depth profundidad restante
	 */

	ChainedRecordStep(Section section,
					  CatalogBase owner,
					  FilterList criteria,
					  int index,
					  boolean reverse,
					  boolean distinct,
					  Section parentQuery,
					  Vector columns,
					  int depth) {

		this.outer = section;
		this.owner = owner;
		this.criteria = criteria;
		this.index = index;
		this.reverse = reverse;
		this.distinct = distinct;
		this.parentQuery = parentQuery;
		this.columns = columns;
		this.depth = depth;

	}     //ChainedRecordStep(Section, CatalogBase, FilterList, int, boolean, boolean, Section, Vector, int)

	/**
	 * Indica que la fuente ya puede servir datos.
	 */
	@Override
	public boolean isReady() {

		// Always true, so callers never wait before calling getItems.
		return true;

	}     //isReady()

	/**
	 * Devuelve los registros de {@code owner} que cumplen los filtros,
	 * con un nivel menos de profundidad.
	 * @return vector de registros
	 */
	@Override
	public Vector getItems() {

		// The owner must be a Section, or this cast throws ClassCastException.
		Section members = (Section)owner;
		// The criterion is added to the list returned by copy(), not to criteria itself. Repeated
		// calls therefore start from the same accumulated filters.
		FilterList filter = criteria.copy();
		// The item at index in outer must be a ListField. The criterion is its value being true.
		filter.addCriterion((ListField)outer.items.elementAt(index),true);

		return members.buildRowsFull(filter,reverse,distinct,parentQuery,columns,depth-1);

	}     //getItems()

}     //ChainedRecordStep

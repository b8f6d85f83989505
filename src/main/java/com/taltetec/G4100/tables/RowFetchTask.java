package com.taltetec.G4100.tables;

import com.taltetec.G4100.support.callbacks.Selection;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterList;

import java.util.Vector;

/**
 * Esta clase almacena una selección que recorre un nivel del camino entre tablas
 */
class RowFetchTask extends Selection
{
	/**
	 * Selección del registro que se recorre
	 */
	final FilterList source;
	
	/**
	 * Campo del registro por el que se recorre
	 */
	final int index;
	
	/**
	 * Indica si se deben incluir o no los registros ocultos
	 */
	final boolean includeHidden;
	
	/**
	 * Indica si se deben incluir o no los registros archivados
	 */
	final boolean includeArchived;
	
	/**
	 * Tabla que se pasa al siguiente nivel
	 */
	final Section parent;
	
	/**
	 * Registros a los que se llega
	 */
	final Vector path;
	
	/**
	 * Número de niveles que quedan por recorrer
	 */
	final int depth;
	
	/**
	 * Dueño de la tarea a la que se asocia
	 */
	final Section owner;
	
	/**
	 * Always reports ready, and the work happens in getItems.
	 */
	@Override public boolean isReady()
	{return true;}
	
	/**
	 * Each call walks one level. The criterion goes onto fetchSet, the object copy() returned,
	 * rather than onto source. The depth handed down is one less, so 3 becomes 2. index must
	 * address a FilterColumn in owner.getActions(), or the lookup or cast throws. The same path
	 * and parent objects are passed on.
	 */
	@Override public Vector getItems()
	{
		// Creamos el filtro para añadir el siguiente registro al camino
		final FilterList fetchSet=source.copy();
		
		// Añadimos el criterio de la columna que se recorre
		fetchSet.addCriterion(((FilterColumn)owner.getActions().elementAt(index)).key, false);
		
		// Invocamos el siguiente nivel de recorrido recursivamente
		return ((FilterColumn)owner.getActions().elementAt(index)).table.fetchRows
			   (
				fetchSet,
				includeHidden, 
				includeArchived,
				parent, 
				path,
				depth-1
			   );
	}
	
	/**
	 * Inicializa la selección
	 * 
	 * @param owner Dueño de la tarea a la que se asocia
	 * @param source Selección de registros inicial
	 * @param index Campo del registro a buscar en cada recorrido
	 * @param includeHidden Indica si se deben incluir los registros ocultos
	 * @param includeArchived Indica si se deben incluir los registros archivados
	 * @param parent Tabla que se pasa al siguiente nivel
	 * @param path Registros a los que se llega
	 * @param depth Profundidad para recursiones estáticas
	 */
	RowFetchTask(Section owner, FilterList source, int index, boolean includeHidden, boolean includeArchived, Section parent, Vector path, int depth)
	{
		// Guardamos el dueño original de la tarea
		this.owner=owner;
		
		// Guardamos la estructura original de la tarea
		this.source=source;
		// All fields are final, so a task keeps the inputs it was built with.
		this.index=index;
		this.includeHidden=includeHidden;
		this.includeArchived=includeArchived;
		this.parent=parent;
		this.path=path;
		this.depth=depth;
	}
}

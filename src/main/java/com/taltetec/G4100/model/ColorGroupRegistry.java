/*
 * Builds a shared, static list of colour groups from two database reads: group rows from
 * TableColorTable, sorted descending on its field 2, and member rows from ColorFilterTable, sorted
 * ascending on its id. Each group row is tied to a section by caption, and rows with no matching
 * section are dropped. Member rows are attached to a group when their id column equals the group's
 * id. getGroups runs load lazily while the list is null, and calling load directly rebuilds the
 * list.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

public class ColorGroupRegistry {

	public static void load() {
		// The list is replaced before any query runs. If a query below throws, groups stays this
		// partly filled vector, and getGroups will not call load again.
		groups = new Vector();
		// Carga secciones
		Vector secciones = DatabaseSession.getInstance().sessionHelper.getSections();
		// Carga grupos de colores
		Vector remoteColores = new Vector();
		// The order of these columns sets the row indexes read below: 0 is field 3 (section
		// caption), 1 is field 5 (fill colour), 2 is field 4 (text colour), 3 is field 0 (label),
		// 4 is the id, and 5 is field 6 (hint).
		remoteColores.add(new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getField(3)));
		remoteColores.add(new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getField(5)));
		remoteColores.add(new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getField(4)));
		remoteColores.add(new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getField(0)));
		remoteColores.add(new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getIdField()));
		remoteColores.add(new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getField(6)));
		Vector localColores = new Vector();
		Vector dataColores = DatabaseSession.getInstance().select(
			com.taltetec.G4100.tables.TableColorTable.getInstance(), remoteColores, localColores, 0, 
			new FilterCondition(com.taltetec.G4100.tables.TableColorTable.getInstance().getField(2)), SortOrder.DESCENDING);
		// Carga color de colores
		Vector remoteCampoColor = new Vector();
		// Member rows map as: 0 is field 1, 1 is field 2, 2 is field 0 (matched against the group
		// id), and 3 is field 3.
		remoteCampoColor.add(new FilterCondition(com.taltetec.G4100.tables.ColorFilterTable.getInstance().getField(1)));
		remoteCampoColor.add(new FilterCondition(com.taltetec.G4100.tables.ColorFilterTable.getInstance().getField(2)));
		remoteCampoColor.add(new FilterCondition(com.taltetec.G4100.tables.ColorFilterTable.getInstance().getField(0)));
		remoteCampoColor.add(new FilterCondition(com.taltetec.G4100.tables.ColorFilterTable.getInstance().getField(3)));
		Vector localCampoColor = new Vector();
		Vector dataCampoColor = DatabaseSession.getInstance().selectRows(
			com.taltetec.G4100.tables.ColorFilterTable.getInstance(), remoteCampoColor, localCampoColor, 0, 
			new FilterCondition(com.taltetec.G4100.tables.ColorFilterTable.getInstance().getIdField()), SortOrder.ASCENDING, false);
		// Va creando grupos
		for (Iterator i = dataColores.iterator(); i.hasNext(); ) {
			Vector rowColores = (Vector)i.next();
			CellStyle2 group = new CellStyle2();
			String seccion = ((Value)rowColores.elementAt(0)).asText();
			for (Iterator j = secciones.iterator(); j.hasNext(); ) {
				Section sec = (Section)j.next();
				// The first section whose caption equals the group's text wins. With no match,
				// article stays null and the whole row is skipped.
				if (sec.getCaption().equals(seccion)) {
					group.article = sec;
					break;
				}
			}
			if (group.article != null) {
				// Each colour is a packed RGB integer, so Color(int) gives an opaque colour.
				group.fillColor = new Color(((IntValue)rowColores.elementAt(1)).getInteger().intValue());
				group.textColor = new Color(((IntValue)rowColores.elementAt(2)).getInteger().intValue());
				group.label = ((Value)rowColores.elementAt(3)).asText();
				group.productId = (LongValue)rowColores.elementAt(4);
				group.hint = ((Value)rowColores.elementAt(5)).asText();
				Vector memberColores = new Vector();
				for (Iterator j = dataCampoColor.iterator(); j.hasNext(); ) {
					Vector rowMembers = (Vector)j.next();
					// Members keep the ascending id order of their query. Each member is stored as
					// a three-element vector of columns 0, 1 and 3, without the group id.
					if (((Value)rowMembers.elementAt(2)).equals(rowColores.elementAt(4))) {
						memberColores.add(new Vector());
						((Vector)memberColores.lastElement()).add((Value)rowMembers.elementAt(0));
						((Vector)memberColores.lastElement()).add((Value)rowMembers.elementAt(1));
						((Vector)memberColores.lastElement()).add((Value)rowMembers.elementAt(3));
					}
				}
				group.format = new FilterPanel(group.article, false, null, true);
				group.variants = memberColores;
				groups.add(group);
			}
		}
	}
	
	public static Vector getGroups() {
		if (groups == null) 
			load();
		return(groups);
	}
	
	/**
	 * Null means not loaded yet. getGroups uses this to decide whether to call load.
	 */
	static Vector groups = null;

}

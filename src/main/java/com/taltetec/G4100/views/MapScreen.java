/*
 * Adds a map item to the inherited panel's cell editor. In mode 1, it selects field 1 of each
 * RoutePersonTable row whose field 0 equals the first selected value, and passes those ids to
 * MapHtmlBuilder.showPersonaMap; it does nothing when no rows match.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.RoutePersonTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Enumeration;
import java.util.Vector;

public class MapScreen extends ContextMenu
{
	public MapScreen(final AttachmentBaseTable tabla)
	{
		super(tabla);
			
			
		SmallActionMenuItem mapa=new SmallActionMenuItem (IconLoader.load("mapa.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), Messages.get("mapa"), (e)->{
			if (mode==1)
			{
				Vector campos=new Vector();
				campos.add(new FilterCondition(RoutePersonTable.getInstance().getField(1)));
				
				Vector filtro=new Vector();
				filtro.add(new FilterNode(new FilterCondition (RoutePersonTable.getInstance().getField(0)), (Value)selection.firstElement()));
				// Only the one requested column is selected, so each returned row is a vector
				// whose first element is that field 1 value.
				Vector tuplas=DatabaseSession.getInstance().select (RoutePersonTable.getInstance(), campos, filtro, 0, null, null, false);
			
				Vector puntos=new Vector();
				for (Enumeration en=tuplas.elements(); en.hasMoreElements();)
				{				
					Vector temp=(Vector)en.nextElement();	
					puntos.add(((LongValue)temp.firstElement()));
				}
				
				if (puntos.size()>0)
					MapHtmlBuilder.showPersonaMap(puntos);
			}
		});
		
		
		// The item goes into cellEditor rather than being a toolbar button like those on the other
		// screens.
		getPanelLayout().cellEditor.addItem(mapa);

		
		
	}							
}

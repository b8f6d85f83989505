/*
 * Builds a shared, static list of ArticleLine entries from three reads: family rows from
 * FilterTable sorted by its sort field, line rows from FilterLines, and favourite ids limited by
 * the FilterTable caption and the current user. Each family is matched to the first entry section
 * whose code equals its column 1, and families with no matching section are skipped. The entry's
 * visible flag says whether its id is a favourite. Its colours are derived from the stored values
 * when the family is flagged special, and otherwise it uses the shared ThemeManager.buttonColors.
 * getEntries runs load lazily while the list is null.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.FilterLines;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeColors;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

public class EntryRegistry {
	
	public static void load() {
		// The list is replaced before the queries run. A failure below leaves it partly filled,
		// and getEntries will not retry.
		entries = new Vector();
		// Carga secciones
		Vector secciones = DatabaseSession.getInstance().sessionHelper.getEntrySections();
		// Carga familias
		AttachmentBaseTable familyArticle = FilterTable.getInstance();
		Section articleLines = FilterLines.getFilterLines();
		// Family row indexes: 0 is the id, and 1 to 8 are fields 0 to 7 in order.
		Vector remoteFamilias = new Vector();
		remoteFamilias.add(new FilterCondition(familyArticle.getIdField()));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(0)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(1)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(2)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(3)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(4)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(5)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(6)));
		remoteFamilias.add(new FilterCondition(familyArticle.getField(7)));
		Vector localFamilias = new Vector();
		Vector dataFamilias = DatabaseSession.getInstance().select(
			familyArticle, remoteFamilias, localFamilias, 0, 
			new FilterCondition(familyArticle.getSortField()), SortOrder.ASCENDING);
		// Carga líneas de artículo
		Vector remoteLineas = new Vector();
		// Line row indexes: 0 is field 1, 1 is field 2, 2 is field 0 (the family id it belongs
		// to), and 3 is field 3.
		remoteLineas.add(new FilterCondition(articleLines.getField(1)));
		remoteLineas.add(new FilterCondition(articleLines.getField(2)));
		remoteLineas.add(new FilterCondition(articleLines.getField(0)));
		remoteLineas.add(new FilterCondition(articleLines.getField(3)));
		Vector localLineas = new Vector();
		Vector dataLineas = DatabaseSession.getInstance().selectRows(
			articleLines, remoteLineas, localLineas, 0, 
			new FilterCondition(articleLines.getIdField()), SortOrder.ASCENDING, false);
		// Carga favoritos
		Vector favoritos = new Vector();
		Vector remoteFavoritos = new Vector();
		remoteFavoritos.add(new FilterCondition(com.taltetec.G4100.tables.FavoriteTable.getInstance().getField(1)));
		Vector localFavoritos = new Vector();
		// These nodes pair FavoriteTable field 0 with the FilterTable caption and field 2 with the
		// current user, so the favourites are read per table and per user.
		localFavoritos.add(new FilterNode(
			new FilterCondition(com.taltetec.G4100.tables.FavoriteTable.getInstance().getField(0)), 
			new TextValue(FilterTable.getInstance().getCaption())));
		localFavoritos.add(new FilterNode(
			new FilterCondition(com.taltetec.G4100.tables.FavoriteTable.getInstance().getField(2)), 
			Aplicacion.connectionState.getCurrentUser()));
		Vector dataFavoritos = DatabaseSession.getInstance().queryFromStart(
			com.taltetec.G4100.tables.FavoriteTable.getInstance(), remoteFavoritos, localFavoritos);
		// Favourite ids arrive as IntValue and are rebuilt as LongValue, the type of the family id
		// in column 0, because the contains test below compares against that value.
		for (Iterator k = dataFavoritos.iterator(); k.hasNext(); ) 
			favoritos.add(new LongValue(((IntValue)(((Vector)k.next()).firstElement())).getInteger().intValue()));
		// Va creando entradas
		for (Iterator i = dataFamilias.iterator(); i.hasNext(); ) {
			Vector rowFamilia = (Vector)i.next();
			for (Iterator j = secciones.iterator(); j.hasNext(); ) {
				Section sec = (Section)j.next();
				// Column 1 is unboxed as a Long. A value of any other type, or null, throws here.
				if (sec.code == ((Long)((Value)rowFamilia.elementAt(1)).getValue()).longValue()) {
					ArticleLine entry = new ArticleLine();
					entry.familyId = (LongValue)rowFamilia.elementAt(0);
					entry.article = sec;
					entry.code = ((Value)rowFamilia.elementAt(2)).asText();
					entry.articleId = ((ReferenceValue)rowFamilia.elementAt(3)).getReference();
					entry.active = (Boolean)((Value)rowFamilia.elementAt(4)).getValue();
					entry.visible = favoritos.contains(rowFamilia.get(0));
					Boolean especial = (Boolean)((Value)rowFamilia.elementAt(5)).getValue(); 
					// Non-special families all share the one buttonColors object, so changing it
					// affects every such entry.
					if (especial.booleanValue()) {
						boolean modoOscuro;
						Color fillColor, textColor;
						// In a dark theme, column 6 is the fill and column 7 the text colour; in a
						// light theme the two are swapped.
						if (ThemeManager.isDarkTheme()) {
							modoOscuro = true;
							fillColor = new Color(((Integer)((Value)rowFamilia.elementAt(6)).getValue()).intValue());
							textColor = new Color(((Integer)((Value)rowFamilia.elementAt(7)).getValue()).intValue());
						}
						else {
							modoOscuro = false;
							textColor = new Color(((Integer)((Value)rowFamilia.elementAt(6)).getValue()).intValue());
							fillColor = new Color(((Integer)((Value)rowFamilia.elementAt(7)).getValue()).intValue());
						}
						// Each channel is averaged with 128, pulling the fill halfway toward mid
						// grey: a fill of (200, 40, 0) gives (164, 84, 64). Results always stay
						// within 64 to 191.
						Color selectionColor = new Color((fillColor.getRed() + 128) / 2, (fillColor.getGreen() + 128) / 2, (fillColor.getBlue() + 128) / 2);
						entry.image = new ThemeColors();
						entry.image.background = fillColor;
						entry.image.highlight = selectionColor;
						entry.image.foreground = textColor;
						entry.image.selection = textColor;
						entry.image.border = textColor;
						// Both rounded and enabled follow the dark-theme flag.
						entry.image.rounded = modoOscuro;
						entry.image.hover = textColor;
						entry.image.enabled = modoOscuro;
						entry.image.disabledBackground = Color.green.darker();;
					}
					else 
						entry.image = ThemeManager.buttonColors;
					entry.name = ((Value)rowFamilia.elementAt(8)).asText();
					entry.lines = new Vector();
					for (Iterator k = dataLineas.iterator(); k.hasNext(); ) {
						Vector rowLineas = (Vector)k.next();
						// Lines are attached when column 2 equals the family id, and each is kept
						// as columns 0, 1 and 3.
						if (((Value)rowLineas.elementAt(2)).equals(rowFamilia.elementAt(0))) {
							entry.lines.add(new Vector());
							((Vector)entry.lines.lastElement()).add((Value)rowLineas.elementAt(0));
							((Vector)entry.lines.lastElement()).add((Value)rowLineas.elementAt(1));
							((Vector)entry.lines.lastElement()).add((Value)rowLineas.elementAt(3));
						}
					}
					entries.add(entry);
					// Stops at the first matching section, so each family yields at most one
					// entry.
					break;
				}
			}
		}
	}
	
	public static Vector getEntries() {
		if (entries == null) 
			load();
		return(entries);
	}

	static Vector entries = null;

}

package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.text.Messages;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.element.ElementSpec;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.query.FilterNode;

import java.awt.image.BufferedImage;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;

// Builds print layouts from a page image, computes column widths for tables,
// creates number formats, queries stored entries and hands documents on for saving to files.
public class ReportBuilder {

/*...................................................................................................
..	Create a PrintLayout from a full-page image.
	The image size (pixels at 300 dpi) gives the page size in millimetres; a landscape
	page is stored with width and height swapped and flagged. A single element covering
	the page body holds the image.
	----------------------------------------------------------------------------------------------------
*/
	public static PrintLayout createPageFromImage( BufferedImage image, ReportLayout imageReport)
		{
		// Callers get null, not an empty layout, when there is no report.
		if ( imageReport	== null)
			return null;
		PrintLayout paper	= new PrintLayout();
		paper.pageWidth		= imageReport.width;
		paper.pageHeight		= imageReport.height;
		// Pixels at 300 dpi are turned into millimetres and truncated. 2480 px gives 209.97,
		// stored as 209, and 3508 px gives 297.
		paper.pageWidthMm		= (int) (((double)paper.pageWidth)/300.0*25.4);
		paper.pageHeightMm	= (int) (((double)paper.pageHeight)/300.0*25.4);
		// Only the millimetre sizes are swapped; pageWidth and pageHeight keep the image's pixel
		// orientation. A zero height leaves the page unswapped.
		if ( paper.pageWidthMm > paper.pageHeightMm
		&&   paper.pageHeightMm > 0)
			{
			int temp			= paper.pageWidthMm;
			paper.pageWidthMm	= paper.pageHeightMm;
			paper.pageHeightMm	= temp;
			// Set only for swapped, landscape pages.
			paper.printAutomatically	= true;
			}
		// Margin of 480 pixels (at 300 dpi) in each direction
		paper.headerBand.height		= paper.pageHeight	- 480;
		paper.spacing		= paper.pageWidth	- 480;
		// Align the image exactly to the body of the page.
		FieldElement f		= new FieldElement( paper.headerBand);
		paper.headerBand.elements.add( f);
		f.content					= new FilterCondition((Field) null);
		f.x						= 0;
		f.y						= 0;
		// Uses the same 480-pixel reduction as the band, so the element fills the band exactly.
		f.width					= paper.pageWidth	- 480;
		f.height					= paper.pageHeight	- 480;
		// The image is stored under key 0 in the layout items; the element's content has no field.
		paper.items.add( new LabelValue( new LongValue( 0
			), new ImageValue( new javax.swing.ImageIcon( image))
			));
		return paper;
		}
	/**
	 * Returns one Integer width per title. With no titles the result still holds one entry equal
	 * to xSpacePIxels. No row may have more cells than there are titles.
	 */
	private static Vector computeColumnWidths
		(	Vector titulos, Vector filas, java.awt.Font fTitulos, java.awt.Font fItems
		,	int xSpacePIxels )
		{
		// The Canvas only supplies FontMetrics for the two fonts.
		java.awt.Canvas		canvas			= new java.awt.Canvas();
		java.awt.FontMetrics	fonttitulos	= canvas.getFontMetrics( fTitulos);
		java.awt.FontMetrics	fontitems	= canvas.getFontMetrics( fItems);
		// Calcular primero los espacios necesarios: la palabra más larga y el texto
		// completo, tanto del encabezamiento como de los datos, y luego repartir
		// el ancho de la banda en proporción.
		Vector widths		= new Vector();
		Vector anchos2		= new Vector();
		for ( int i=0; i<titulos.size(); i++)
			{
			String[] textosEnAncho	= ((String) titulos.elementAt( i)).split(" ");
			double tanchoMax	= 0.0;
			for ( String text : textosEnAncho)
				{
				// Every column but the last gets 15 pixels of padding. anchos2 keeps the widest
				// single word, the narrowest width that does not split a word.
				double tancho	= fonttitulos.getStringBounds( text, null).getWidth() + (i<titulos.size()-1? 15: 0);
				if ( tancho > tanchoMax)
					tanchoMax	= tancho;
				}
			anchos2.add( tanchoMax);
			// widths keeps the width of the whole text on one line.
			widths.add( fonttitulos.getStringBounds( (String) titulos.elementAt( i), null).getWidth() + (i<titulos.size()-1? 15: 0));
			}
		for ( int r=0; r<filas.size(); r++)
			for ( int c=0; c<((Vector) filas.elementAt( r)).size(); c++)
				{
				double tanchoMax	= (Double) anchos2.elementAt( c);
				String[] textosEnAncho	= ((Value) ((Vector) filas.elementAt( r)).elementAt( c)).toMarkedString().split(" ");
				for ( String text : textosEnAncho)
					{
					double tancho	= fontitems.getStringBounds( text, null).getWidth() + (c<titulos.size()-1? 15: 0);
					if ( tancho > tanchoMax)
						tanchoMax	= tancho;
					}
				anchos2.setElementAt( tanchoMax, c);
				double tancho		= fontitems.getStringBounds( ((Value) ((Vector) filas.elementAt( r)).elementAt( c)).toMarkedString(), null).getWidth() + (c<titulos.size()-1? 15: 0);
				if ( tancho > (Double) widths.elementAt( c))
					widths.setElementAt( tancho, c);
				}
		// The one-line width is never left below the widest word.
		for ( int i=0; i<anchos2.size(); i++)
			if ( (Double) anchos2.elementAt( i) > (Double) widths.elementAt( i))
				widths.setElementAt( (Double) anchos2.elementAt( i), i);
		// The last column takes whatever width is left over.
		Vector computedWidths	= new Vector();
		int	spaceUsed		= 0;
		int	spaceTotal		= 0;
		for ( int i=0; i<anchos2.size(); i++)
			{
			// Each column is truncated to whole pixels before summing.
			spaceUsed		= spaceUsed  + (int) ((Double) anchos2.elementAt( i)).doubleValue();
			spaceTotal		= spaceTotal + (int) ((Double)   widths.elementAt( i)).doubleValue();
			}
		int	spaceUsed2		= 0;
		// If there is not enough space, warn and shrink proportionally
		if ( xSpacePIxels < spaceUsed)
			{
			Dialogs.showError( Messages.get("anchoInsuficiente"));
			for ( int i=0; i<anchos2.size()-1; i++)
				{
				double proportion	= (Double) anchos2.get( i) / spaceUsed;	// 0.0 to 1.0
				// Each column gives up space in proportion to its minimum. With minimums 100, 200
				// and 100 and 300 pixels, the first two get 75 and 150, and the last gets 300 -
				// 225 = 75.
				computedWidths.add( (int) Math.ceil( (Double) anchos2.get( i) + (xSpacePIxels-spaceUsed) * proportion));
				spaceUsed2	+= (Integer) computedWidths.lastElement();
				}
			}
		else
			for ( int i=0; i<anchos2.size()-1; i++)
				{
				// Extra space is shared by how far a column's one-line text exceeds its widest
				// word. Adding the column count keeps the divisor above zero when no column has
				// slack. With minimums 50 and 50, one-line widths 150 and 50 and 300 pixels, the
				// first column gets ceil(50 + 200*100/102) = 247 and the last gets 53.
				double proportion	= (((Double)   widths.elementAt( i)) - ((Double) anchos2.elementAt( i))) / (spaceTotal-spaceUsed + anchos2.size());	// 0.0 to 1.0
				computedWidths.add( (int) Math.ceil( (Double) anchos2.elementAt( i) + (xSpacePIxels-spaceUsed) * proportion));
				spaceUsed2	+= (Integer) computedWidths.lastElement();
				}
		// The rounding up of the other columns is absorbed here, so the widths always sum to
		// exactly xSpacePIxels.
		computedWidths.add( xSpacePIxels - spaceUsed2);
		return computedWidths;
		}
/*...................................................................................................
..	Create a DecimalFormat for printed numbers. A format below 1 is read from the
	"formato_numerico_impreso" setting.
		2     decimal comma, no grouping
		3     decimal point, comma grouping
		4     decimal comma, point grouping
		5-8   as other, 2, 3 and 4 with two fixed decimals, rounding half up
		9-11  as other, 3 and 4 with no decimals, rounding half up
		other decimal point, no grouping
	----------------------------------------------------------------------------------------------------
*/
	public static DecimalFormat createNumberFormat( long formatoNumerico, DatabaseSession Sesion)
		{
		if ( formatoNumerico < 1)
			formatoNumerico	= (Long) Sesion.config.getOption("formato_numerico_impreso").getCurrent();
		// Formats that set no fraction digits keep the default pattern's digits and its HALF_EVEN
		// rounding.
		DecimalFormat	df	= new DecimalFormat();
		DecimalFormatSymbols dfs	= new DecimalFormatSymbols();
		switch ( (int) formatoNumerico)
			{
			case 2:
				dfs.setDecimalSeparator(',');
				df.setGroupingUsed( false);
				break;
			case 3:
				dfs.setDecimalSeparator('.');
				dfs.setGroupingSeparator(',');
				df.setGroupingUsed( true);
				break;
			case 4:
				dfs.setDecimalSeparator(',');
				dfs.setGroupingSeparator('.');
				df.setGroupingUsed( true);
				break;
			case 5:
				dfs.setDecimalSeparator('.');
				df.setGroupingUsed( false);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 6:
				dfs.setDecimalSeparator(',');
				df.setGroupingUsed( false);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 7:
				dfs.setDecimalSeparator('.');
				dfs.setGroupingSeparator(',');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			// With case 8, 1234.5 prints as "1.234,50"; with case 11 it prints as "1.235".
			case 8:
				dfs.setDecimalSeparator(',');
				dfs.setGroupingSeparator('.');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 9:
				  dfs.setDecimalSeparator( '.');
				df.setGroupingUsed( false);
				df.setMaximumFractionDigits( 0);
				df.setMinimumFractionDigits( 0);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 10:
				dfs.setDecimalSeparator( '.');
				dfs.setGroupingSeparator(',');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 0);
				df.setMinimumFractionDigits( 0);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 11:
				  dfs.setDecimalSeparator( ',');
				dfs.setGroupingSeparator('.');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 0);
				df.setMinimumFractionDigits( 0);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			default:
				dfs.setDecimalSeparator('.');
				df.setGroupingUsed( false);
			}
		// Set after the switch because the format takes a copy of the symbols, so later changes to
		// dfs would not show.
		df.setDecimalFormatSymbols( dfs);
		return df;
		}
/*...................................................................................................
..	Build the entry list for a section: stored entries whose field 2 holds the
	section caption, sorted descending by field 38.
*/
	public static Vector queryEntries( Section s)
		{
		Vector filter		= new Vector();
		// The order of these columns fixes the indexes read below: 0 is the key, 1 is field 0, 2
		// is field 3, 3 is field 25, 4 is field 27 and 5 is field 26.
		filter.add( new FilterCondition(			StoredFormats.getInstance().getKeyField()					) );
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(0	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(3	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(25	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(27	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(26	) )	);
		Vector search		= new Vector();
		// Only rows whose field 32 is false are listed.
		search.add( new FilterNode(				new FilterCondition(	StoredFormats.getInstance().getField(32)), new BooleanValue( false)));
		search.add( new FilterNode(				new FilterCondition(	StoredFormats.getInstance().getField( 2)), new TextValue(    s.getCaption())));
		Vector result		= DatabaseSession.getInstance().queryFirstSorted(
			StoredFormats.getInstance(), filter, search, 0
			,	new FilterCondition(	StoredFormats.getInstance().getField( 38))
			,	SortOrder.DESCENDING);
		Vector entries		= new Vector();
		// A null result gives an empty list.
		if ( result != null)
			for ( Vector item : (Vector<Vector>) result)
				{
				ElementSpec control	= new ElementSpec();
				control.value	= (LongValue) item.get( 0);
				control.name		= ((Value) item.get( 1)).asText();
				// The owner is the section whose caption equals field 3. If several match, the
				// last one wins; if none match, owner stays unset.
				for ( Section ed : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections())
					if ( ed.getCaption().equals( ((Value) item.elementAt( 2)).getValue()))
						control.owner    = ed;
				control.visible	= ((BooleanValue) item.elementAt( 3)).getBoolean();
				control.order		= ((IntValue    ) item.elementAt( 4)).getInteger();
				control.label		= ((Value       ) item.elementAt( 5)).asText();
				entries.add( control);
				}
		return entries;
		}
	// Same as queryEntries, but the section caption may be in field 2 or field 3.
	public static Vector queryEntriesByType( Section s)
		{
		// The column order must match queryEntries, because the rows are read the same way.
		Vector filter		= new Vector();
		filter.add( new FilterCondition(			StoredFormats.getInstance().getKeyField()  				) );
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(0	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(3	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(25	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(27	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(26	) )	);
		Vector search		= new Vector();
		search.add(	new FilterNode(		new FilterCondition(	StoredFormats.getInstance().getField( 32)), new BooleanValue( false)));
		// The two caption conditions are added as children of this node, not directly to search.
		search.add(	new FilterNode(																				  6 ));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 2)), new TextValue(    s.getCaption())));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 3)), new TextValue(    s.getCaption())));
		Vector result		= DatabaseSession.getInstance().queryFirstSorted(
			StoredFormats.getInstance(), filter, search, 0
			,	new FilterCondition(	StoredFormats.getInstance().getField( 38))
			,	SortOrder.DESCENDING);
		Vector entries		= new Vector();
		if ( result != null)
			for ( Vector item : (Vector<Vector>) result)
				{
				ElementSpec control	= new ElementSpec();
				control.value	= (LongValue) item.get( 0);
				control.name		= ((Value) item.get( 1)).asText();
				for ( Section ed : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections())
					if ( ed.getCaption().equals( ((Value) item.elementAt( 2)).getValue()))
						control.owner    = ed;
				control.visible	= ((BooleanValue) item.elementAt( 3)).getBoolean();
				control.order		= ((IntValue    ) item.elementAt( 4)).getInteger();
				control.label		= ((Value       ) item.elementAt( 5)).asText();
				entries.add( control);
				}
		return entries;
		}
	/**
	 * Counts with the same search as queryEntriesByType, so the two must be kept in step. Returns
	 * true only when at least one row matches.
	 */
	public static boolean hasMatchingEntries(
		 Section s
		)
		{
		Vector search		= new Vector();
		search.add(	new FilterNode( new FilterCondition(	StoredFormats.getInstance().getField( 32)), new BooleanValue( false)));
		search.add(	new FilterNode( 								6 ));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 2)), new TextValue(    s.getCaption())));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 3)), new TextValue(    s.getCaption())));
		return DatabaseSession.getInstance().countFor(
			StoredFormats.getInstance(), search
			)	> 0;
		}
	/**
	 * Each overload fills one more argument with null and passes the call on. All of them end in
	 * saveMergedPdf, with its last two arguments null.
	 */
	public static void saveToFile(
		 DatabaseSession session, Section band, PrintLayout paper
		,	Vector piecesInThisCopy, java.io.File file
		)
		{
		saveToFileWithParams( session, band, paper, piecesInThisCopy, file, null);
		}
	public static void saveToFileWithParams(
		 DatabaseSession session, Section band, PrintLayout paper
		,	Vector piecesInThisCopy, java.io.File file
		,	HashMap parameters
		)
		{
		saveToFileWithSections( session, band, paper, piecesInThisCopy, null, file, parameters);
		}
	public static void saveToFileWithSections(
		 DatabaseSession session, Section bande, PrintLayout paper
		,	Vector pieces, Vector thisCompanysViewDefinitions, java.io.File file
		,	HashMap parameters
		)
		{
		saveMergedPdf( session, bande, paper, pieces, thisCompanysViewDefinitions, file, parameters, null, null);
		}
	}

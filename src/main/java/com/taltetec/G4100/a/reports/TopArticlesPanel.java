/*
 * Compares this year's and last year's figures for the leading articles. refresh queries invoice
 * lines grouped by article against the start of the year and keeps the 29 highest. It then queries
 * the same articles over the previous year, merges both into [article, last year, this year] rows,
 * and emits two rows per article through loadRows. buildComponent turns the data into a table with
 * one row per article and adds an icon comparing this year's figure, projected to 365 days, with
 * last year's.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.SeriesDefaults;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

 public class TopArticlesPanel extends Chart
{
   /**
    * Caps how many of the sorted articles refresh keeps; at most this many keys go into the second
    * query.
    */
   final int     maxRows = 29;
   
   
   
   public TopArticlesPanel()
   {
      title = "TOP "+Messages.get("articulos");
   }



   @Override
   public void refresh()
   {
      Vector articles = new Vector();
      Vector keyArticles = new Vector();

      FilterList inFilter = new FilterList( (ListField) FacturasLineasView.getInstance().getField( 0 ),
                                            true );
      
      // Unlike inFilter, this list also gets a criterion on InvoiceListView field 0; it is used
      // for the series condition in both queries.
      FilterList cFilter = new FilterList( (ListField) FacturasLineasView.getInstance().getField( 0 ),
                                           true );
      
      cFilter.addCriterion( (ListField) InvoiceListView.instance().getField( 0 ), true );
      
      Cell2 gc = new Cell2( 4 );
      gc.leftOutput = new FilterCondition( FacturasLineasView.getInstance().getField( 7 ) );
            
      Vector fcs = new Vector();
      fcs.add( new FilterCondition( FacturasLineasView.getInstance().getField( 1 ) ) );
            
      Vector fns = new Vector();
      
      // Both queries depend on this value: the first compares field 1 against it, and the second
      // uses it as the upper bound of last year's range.
      CalendarDate startOfYear = new CalendarDate( true ).startOfYear();
      
      fns.add( new FilterNode( new FilterCondition( InvoiceListView.instance().getField( 1 ), inFilter ),
                               startOfYear,
                               3
             )
      );
      
      fns.add( new FilterNode( new FilterCondition( Series.instance().getField( 0 ), cFilter ),
                               SeriesDefaults.defaultSeries()
             )
      );

      Vector ldserie = DatabaseSession.getInstance().queryByOperation( FacturasLineasView.getInstance(), gc, fcs,
                                                                                      fns );

      // Sorts in descending order of the amount in column 1, so the first maxRows rows are the
      // largest.
      ldserie.sort( (Comparator<Vector>) (o1, o2) ->
                    ((Value)   o2.get(1)).compareTo( (Value)   o1.get(1) )
      );
      
      for ( int row = 0; row < ldserie.size() && row < maxRows; row++ )
      {
         articles.add( (Vector) ldserie.get(row) );
         // The keys of the kept rows become the article-list filter of the second query.
         keyArticles.add( ((ReferenceValue) ((Vector) ldserie.get(row)).get(0)).getKey() );
      }

      // Mismos artículos en el año anterior
      
      Vector artsum = new Vector();
      
      CalendarDate endOfLastYear = startOfYear;
      // Last year's range runs from twelve months before the start of this year up to the start of
      // this year.
      CalendarDate startOfLastYear = startOfYear.addMonths( -12 );
      
      artsum.add( new FilterNode( new FilterCondition( InvoiceListView.instance().getField( 1 ), inFilter ),
                               startOfLastYear,
                               3
             )
      );
      
      artsum.add( new FilterNode( new FilterCondition( InvoiceListView.instance().getField( 1 ), inFilter ),
                               endOfLastYear,
                               9
     )
      );
      
      artsum.add( new FilterNode( new FilterCondition( Series.instance().getField( 0 ), cFilter ),
                                  SeriesDefaults.defaultSeries()
      ) );
      
      artsum.add( new FilterNode( new FilterCondition( FacturasLineasView.getInstance().getField( 1 ) ),
                               keyArticles )
      );

      ldserie = DatabaseSession.getInstance().queryByOperation( FacturasLineasView.getInstance(), gc,
                                                                                      fcs, artsum );
      
      // Inserting last year's amount at index 1 pushes this year's amount to index 2; rows with no
      // last-year amount stay at size 2.
      for ( Vector artflds : (Vector<Vector>) ldserie )
      {
         for ( Vector rowflds : (Vector<Vector>) articles )
         {
            if ( artflds.get(0).equals( rowflds.get(0) ) )
            {
               rowflds.insertElementAt( artflds.get(1), 1 );
               break;
            }
         }
      }
      
      // Padding also inserts at index 1, so a missing last-year figure becomes zero in the
      // last-year slot: for example, [a, 120] becomes [a, 0, 120].
      for ( Vector rowflds : (Vector<Vector>) articles )
      {
         while ( rowflds.size() < 3 )
         {
            rowflds.insertElementAt( new DecimalValue( 0, 0 ), 1 );
         }
      }
      
      Vector vrows = new Vector();
      
      // Two rows per article, labelled with last year's and this year's number, carry the amounts
      // from index 1 and index 2.
      for ( Vector vrow : (Vector<Vector>) articles )
      {
         vrows.add( new Vector() );
         ((Vector) vrows.lastElement()).add( vrow.get(0) );
         ((Vector) vrows.lastElement()).add( new TextValue( String.valueOf( new CalendarDate( true ).getYear() -1 ) ) );
         ((Vector) vrows.lastElement()).add( vrow.get(1) );
         vrows.add( new Vector() );
         ((Vector) vrows.lastElement()).add( vrow.get(0) );
         ((Vector) vrows.lastElement()).add( new TextValue( String.valueOf( new CalendarDate( true ).getYear() ) ) );
         ((Vector) vrows.lastElement()).add( vrow.get(2) );
      }
      
      loadRows( vrows );
   }
   
   

   @Override
   public JComponent   buildComponent( Vector articles, Vector rows, Vector header, String variableTitle )
   {
      // The header holds the article column, one column per value in rows, and a blank column for
      // the comparison icon.
      Vector headrow = new Vector();
   
      headrow.add( Messages.get("articulo") );
      
      for ( Value hdr : (Vector<Value>) rows )
      {
         headrow.add( hdr.asText() );
      }
      
      headrow.add( "" );
      
      // transpose yields one vector per table row and each gets its article inserted at index 0,
      // so articles must have no more entries than vcolumns.
      Vector vcolumns = transpose( header );
      
      for ( int col = 0; col < articles.size(); col++ )
      {
         ((Vector) vcolumns.get(col)).insertElementAt( articles.get(col), 0 );
      }
      
      DataTablePanel2 tableopy = new DataTablePanel2( headrow, 0 );
      
      for ( Vector vcolumn : (Vector<Vector>) vcolumns )
      {
         // Columns 1 and 2 are rebuilt as DecimalValue from their Long contents before the
         // comparison loop reads them.
         vcolumn.setElementAt( new DecimalValue( ((Long) ((Value) vcolumn.get(1)).getObject()).longValue(), 0 ), 1 );
         vcolumn.setElementAt( new DecimalValue( ((Long) ((Value) vcolumn.get(2)).getObject()).longValue(), 0 ), 2 );
      }
      
      int dayThisY = new CalendarDate( true ).getDayOfYear();
      
      for ( Vector vcolumn : (Vector<Vector>) vcolumns )
      {
         // Column 1 is taken as last year's total; column 2 is this year's total, scaled by the
         // day of the year.
         long saleres = ((Long) ((Value) vcolumn.get(1)).getObject()).longValue();
         // Cifra anual: tiene que ser escalada a los 365 días.
         long saleresThisY =
              ( ( ((Long) ((Value) vcolumn.get(2)).getObject()).longValue() ) / dayThisY ) * 365;
         
         // The integer division runs before the multiply: 1000 on day 100 gives 1000 / 100 = 10,
         // then 10 * 365 = 3650; that figure passes through DecimalValue.getAmount before the
         // comparison.
         saleresThisY = new DecimalValue( saleresThisY, 0 ).getAmount();
         
         // A higher projection gets feliz.png, an equal one gets borrar.png tinted dark yellow,
         // and a lower one gets triste.png, each 20 by 20.
         if ( saleresThisY > saleres )
            vcolumn.add( IconLoader.load( "feliz.png", 20, 20 ) );
         else if ( saleresThisY == saleres )
            vcolumn.add( IconLoader.load( "borrar.png", 20, 20,
                                         false, Color.YELLOW.darker() ) );
         else
            vcolumn.add( IconLoader.load( "triste.png", 20, 20 ) ); 
      }
      
      // Rows are cut to the chart's row limit (flags) when it is positive and below the row count.
      if ( flags > 0 && vcolumns.size() > flags )
      {
         vcolumns = new Vector( vcolumns.subList(0,flags) );
      }
      
      tableopy.setRows( vcolumns );

      // The table sits in a single GridBagLayout cell that stretches both ways, with 10-pixel
      // margins except 5 at the bottom.
      WatermarkedPanel tbkpanel = new WatermarkedPanel();
      tbkpanel.setLayout2( new GridBagLayout() );
      
      tbkpanel.addChild( tableopy,
                         new GridBagConstraints( 0, 0,
                                                 1, 1, 
                                                 1.0, 1.0,
                                                 GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH,
                                                 new Insets( 10, 10, 5, 10 ), 0, 0
                        )
      );
      
      return tbkpanel.getPanel();
   }
}

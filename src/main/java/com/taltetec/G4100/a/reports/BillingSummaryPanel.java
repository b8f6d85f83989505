/*
 * Charts invoice amounts by period for just under six years of the default sales series. A single
 * grouped query over InvoiceListView is sorted by its key column and, when non-empty, passed
 * through fillMissingMonths and rollingSum. Each row is then relabelled and the result goes to
 * loadRows as one unnamed series drawn in dark green.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.SeriesDefaults;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

public class BillingSummaryPanel extends Chart
{
   public BillingSummaryPanel()
   {
      title = Messages.format( "TAMDe1", new String[] { Messages.get("facturacion") } );
   }

   @Override
   public void refresh()
   {
      Cell2 gc = new Cell2( 4 );
      gc.leftOutput = new FilterCondition( InvoiceListView.instance().getField( 19 ) );
            
      Vector <FilterCondition> fcs = new Vector();
      
      Cell2 pc = new Cell2( 9 );
      pc.leftOutput = new FilterCondition( InvoiceListView.instance().getField( 1 ) );
      
      fcs.add( new FilterCondition( pc ) );
            
      Vector fns = new Vector();
      
      // The window ends at the end of the current month and reaches back to the end of the month
      // 71 months earlier; both bounds apply to field 1, the same field the result is grouped by.
      CalendarDate currentMonth = new CalendarDate( true ).endOfMonth();
      CalendarDate earlyMonth = new CalendarDate( true ).addMonths( -71 ).endOfMonth();
      
      fns.add( new FilterNode( new FilterCondition( InvoiceListView.instance().getField( 1 ) ),
                               currentMonth,
                               4
             )
      );
      
      fns.add( new FilterNode( new FilterCondition( InvoiceListView.instance().getField( 1 ) ),
                               earlyMonth,
                               8
             )
      );
      
      FilterList seriesOfSales = new FilterList( (ListField) InvoiceListView.instance().getField( 0 ), true );
      
      // Restricts the invoices to the series returned by SeriesDefaults.defaultSeries().
      fns.add( new FilterNode( new FilterCondition( Series.instance().getField( 0 ), seriesOfSales ),
                               SeriesDefaults.defaultSeries()
             )
      );

      Vector ldserie = DatabaseSession.getInstance().queryByOperation( InvoiceListView.instance(), gc,
                                                                                      fcs, fns );
      
      // Sorting first hands the inherited helpers their rows in ascending key order; on an empty
      // result both helpers are skipped and an empty vector reaches loadRows.
      ldserie.sort( Comparator.comparing( v -> (Comparable) ((Vector) v).get(0) ) );
      
      if ( ! ldserie.isEmpty() )
      {
         fillMissingMonths( ldserie );

         ldserie = rollingSum( ldserie );
      }
      
      for ( Vector ldfields : (Vector<Vector>) ldserie )
      {
         // Drops characters 3 and 4 of the key's text, so "abcdefg" becomes "abcfg"; every key
         // text must be at least five characters long, or substring throws.
         ldfields.setElementAt( new TextValue( ((Value) ldfields.get(0)).asText().substring(0,3) +
                                               ((Value) ldfields.get(0)).asText().substring(5) ),
                                0
         );
         
         // The empty label inserted at index 1 gives every row the [key, series label, amount]
         // shape, with a single blank series.
         ldfields.insertElementAt( new TextValue( "" ), 1 );
      }

      loadRows( ldserie );
   }



   @Override
   public JComponent buildComponent( Vector rows, Vector header, Vector ordinates, String variableTitle )
   {
      ChartPanel cpanel = new ChartPanel( 0, null, rows, header, ordinates, false );
      
      cpanel.setStylesheet( stylesheetFor( ThemeManager.darkGreen ) );
      
      return (JComponent) (Object) cpanel.getFxPanel();
   }
}

/*
 * Charts expense invoice amounts by period for just under four years of the default series. It
 * works like the billing summary, except that each amount is negated before sorting, so the
 * inherited fillMissingMonths and rollingSum steps operate on the negated figures. The result is
 * one unnamed series drawn in dark red.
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
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

public class ExpensesSummaryPanel extends Chart
{
   public ExpensesSummaryPanel()
   {
      title = Messages.format( "TAMDe1", new String[] { Messages.get("gastos") } );
   }

   

   @Override
   public void refresh()
   {
      Cell2 gc = new Cell2( 4 );
      gc.leftOutput = new FilterCondition( ExpenseInvoiceTable.instance().getField( 9 ) );
      
      Vector <FilterCondition> fcs = new Vector();
      
      Cell2 pc = new Cell2( 9 );
      pc.leftOutput = new FilterCondition( ExpenseInvoiceTable.instance().getField( 1 ) );
      
      fcs.add( new FilterCondition( pc ) );
      
      Vector fns = new Vector();
      
      CalendarDate currentMonth = new CalendarDate( true ).endOfMonth();
      // The lower bound is the end of the month 47 months before the current one; both bounds
      // apply to field 1, which is also the grouping field.
      CalendarDate earlyMonth = new CalendarDate( true ).addMonths( -47 ).endOfMonth();
      
      fns.add( new FilterNode( new FilterCondition( ExpenseInvoiceTable.instance().getField( 1 ) ),
                               currentMonth,
                               4
             )
      );
      
      fns.add( new FilterNode( new FilterCondition( ExpenseInvoiceTable.instance().getField( 1 ) ),
                               earlyMonth,
                               8
             )
      );
      
      FilterList seriesOfExpenses = new FilterList( (ListField) ExpenseInvoiceTable.instance().getField( 0 ), true );
      
      fns.add( new FilterNode( new FilterCondition( Series.instance().getField( 0 ), seriesOfExpenses ),
                               SeriesDefaults.defaultSeries()
             )
      );

      Vector lrgastos = DatabaseSession.getInstance().queryByOperation( ExpenseInvoiceTable.instance(), gc,
                                                                                      fcs, fns );

      // Flips the sign of column 1 in place; the cast requires each amount to be a DecimalValue.
      for ( Vector ldfields : (Vector<Vector>) lrgastos )
      {
         ((DecimalValue) ldfields.get(1)).negate();
      }
      
      // The empty check guards both helpers; an empty result still reaches loadRows as an empty
      // vector.
      lrgastos.sort( Comparator.comparing( v -> (Comparable) ((Vector) v).get(0) ) );
      
      if ( ! lrgastos.isEmpty() )
      {
         fillMissingMonths( lrgastos );

         lrgastos = rollingSum( lrgastos );
      }
      
      for ( Vector ldfields : (Vector<Vector>) lrgastos )
      {
         // Removes characters 3 and 4 from the key text, so "abcdefg" becomes "abcfg"; the text
         // needs at least five characters.
         ldfields.setElementAt( new TextValue( ((Value) ldfields.get(0)).asText().substring(0,3) +
                                               ((Value) ldfields.get(0)).asText().substring(5) ),
                                0
         );
         
         // The blank label at index 1 yields rows of the form [key, "", amount] for a single
         // series.
         ldfields.insertElementAt( new TextValue( "" ), 1 );
      }
      
      loadRows( lrgastos );
   }



   @Override
   public JComponent buildComponent( Vector rows, Vector header, Vector ordinates, String variableTitle )
   {
      // Same chart type as the billing summary; only the colour differs.
      ChartPanel cpanel = new ChartPanel( 0, null, rows, header, ordinates, false );
      
      cpanel.setStylesheet( stylesheetFor( ThemeManager.darkRed ) );
      
      return (JComponent) (Object) cpanel.getFxPanel();
   }
}

/*
 * Builds a chart of two amounts per key for one accounting period. It reads the period's label and
 * a linked reference from AccountingTable, then runs the same grouped LedgerEntry query twice,
 * with the account-group filter set to "7" and then to "6". It merges the second result into the
 * first by key and emits two labelled rows per key, plus a trailing title row, through loadRows.
 * The period comes from getDefaultLArc, which both refresh and the drill action call, so a
 * subclass that overrides it moves the whole panel, navigation included, to another period.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

public class AccountingResultsPanel extends Chart
{
   public AccountingResultsPanel()
   {
      title = Messages.get("resultadosContables")+": ";
      
      // getDefaultLArc is called only when the drill fires, not while this constructor runs, so a
      // subclass's override is the one that takes effect.
      drillAction = ( sue ) ->
      {
         // Por defecto, para navegar al presente. En el panel de Resultados del pasado,
         // se sobreescribe el método "getDefaultLArc()", que devolverá el ejercicio contable del pasado.
         MenuActions.showAccountingControlIfEnabled( getDefaultLArc() );
      };
   }
   
   
   
    /**
     * Reads the period key from ValueCache under the name "contabilidad_por_defecto"; the cast
     * requires that cached entry to be a LongValue.
     */
    protected LongValue        getDefaultLArc()
    {
      return (LongValue) ValueCache.getByName( "contabilidad_por_defecto" );
    }
   
   

   @Override
   public void refresh()
   {
      // Resolved once per refresh; the header lookup and the journal-entry filter both use this
      // value.
      LongValue larc = getDefaultLArc();
      
      // Stays zero when the period lookup returns null, so the ledger filter then runs with key 0.
      LongValue lreserva = new LongValue( 0 );
      
      Vector <FilterCondition> fcs = new Vector();
      
      fcs.add( new FilterCondition( AccountingTable.instance().getField( 3 ) ) );
      fcs.add( new FilterCondition( AccountingTable.instance().getField( 1 ) ) );
      fcs.add( new FilterCondition( AccountingTable.instance().getField( 11 ) ) );
      
      // The result is read by position 0, 1 and 2, matching the order of the three fields in fcs;
      // a null result only resets the title without a name.
      Vector deno = DatabaseSession.getInstance().queryByAgent( AccountingTable.instance(), fcs, larc );
      
      if ( deno != null )
      {
         // The first field is preferred for the title; the second is used only when the first
         // renders as empty text.
         String den = ((Value) deno.get(0)).asText();
         if ( den.isEmpty() ) den = ((Value) deno.get(1)).asText();
         
         title = Messages.get("resultadosContables")+": "+den;
         lreserva = ((ReferenceValue) deno.get(2)).getKey();
      }
      else
         title = Messages.get("resultadosContables")+": ";
         
      
      FilterList ljcontlu = new FilterList( (ListField) LedgerEntry.instance().getField( 0 ),
                                            true );
      
      FilterList ljcontlupuntu = new FilterList( (ListField) LedgerEntry.instance().getField( 1 ),
                                            true );   
      
      Cell2 cellOperation = new Cell2( 4 );   
      cellOperation.leftOutput = new FilterCondition( LedgerEntry.instance().getField( 4 ) );
      
      Vector gcs = new Vector();
      
      Cell2 gc = new Cell2( 11 );
      gc.leftOutput = new FilterCondition( JournalEntries.instance().getField( 1 ), ljcontlu );
      gcs.add( new FilterCondition( gc ) );
      
      Vector fns = new Vector();
      
      // Asientos del ejercicio contable.
      fns.add( new FilterNode( new FilterCondition( JournalEntries.instance().getField( 0 ),
                                                    ljcontlu
                                                  ),
                               larc
             )
      );
      
      fns.add( new FilterNode( new FilterCondition( LedgerEntry.instance().getField( 0 ) ),
                               lreserva,
                               1
             )
      );
      
      fns.add( new FilterNode( new FilterCondition( AccountTable.instance().getGroupField(), ljcontlupuntu ),
                               new NumericValue( "7" ),
                               13
             )
      );
      
      // Each result row holds the group key at index 0 and the computed amount at index 1; the "7"
      // rows become the base series that the "6" amounts are merged into.
      Vector ldserie0 = DatabaseSession.getInstance().queryByOperation( LedgerEntry.instance(), cellOperation,
                                                                                      gcs, fns );
      
      // Se repite la consulta con el valor "6" en el último filtro; su importe se añade a la fila del mismo mes.
      ((FilterNode) fns.lastElement()).value = new NumericValue( "6" );
      
      Vector ldserie2 = DatabaseSession.getInstance().queryByOperation( LedgerEntry.instance(), cellOperation,
                                                                                      gcs, fns );
      
      // Appends each "6" amount to the "7" row with an equal key, where it becomes index 2; break
      // stops at the first match, and a "6" key with no "7" row is dropped.
      for ( Vector ldf2 : (Vector<Vector>) ldserie2 )
      {
         for ( Vector ldf0 : (Vector<Vector>) ldserie0  )
         {
            if ( ldf2.get(0).equals( ldf0.get(0) ) )
            {
               ldf0.add( ldf2.get(1) );
               break;
            }
         }
      }
      
      // Only index 1 is negated, so a "7" row [k, -500] with a "6" amount of 300 becomes [k, 500,
      // 300], and a key with no "6" amount is padded to [k, 500, 0].
      for ( Vector ldf0 : (Vector<Vector>) ldserie0 )
      {
         ((DecimalValue) ldf0.get(1)).negate();
         
         while ( ldf0.size() < 3 )
         {
            ldf0.add( new DecimalValue( 0, 0 ) );
         }
      }
      
      ((Vector<Vector>) ldserie0).sort( ( a, b ) -> ( (Value) a.firstElement() ).compareTo( b.firstElement() ) );
      
      // Flattens the merged rows into two rows per key, each shaped [key, series label, amount],
      // in ascending key order: sales/income takes index 1 and purchases/expenses takes index 2.
      Vector vrows = new Vector();
      
      for ( Vector vrow : (Vector<Vector>) ldserie0 )
      {
         vrows.add( new Vector() );
         ((Vector) vrows.lastElement()).add( vrow.get(0) );
         ((Vector) vrows.lastElement()).add( new TextValue( Messages.get("ventas")+" / "+Messages.get("ingresos") ) );
         ((Vector) vrows.lastElement()).add( vrow.get(1) );
         vrows.add( new Vector() );
         ((Vector) vrows.lastElement()).add( vrow.get(0) );
         ((Vector) vrows.lastElement()).add( new TextValue( Messages.get("compras")+" / "+Messages.get("gastos") ) );
         ((Vector) vrows.lastElement()).add( vrow.get(2) );
      }
      
      // A trailing row keyed -VARIABLE- carries the current title with a zero amount.
      vrows.add( new Vector() );
      ((Vector) vrows.lastElement()).add( new TextValue( "-VARIABLE-" ) );
      ((Vector) vrows.lastElement()).add( new TextValue( title ) );
      ((Vector) vrows.lastElement()).add( new DecimalValue( 0, 0 ) );
      
      loadRows( vrows );
   }



   /**
    * Stores the title it is given, then lists green before red, the same order in which refresh
    * adds the sales and purchases rows for each key.
    */
   @Override
   public JComponent buildComponent( Vector rows, Vector header, Vector ordinates, String variableTitle )
   {
      title = variableTitle;
      
      ChartPanel cpanel = new ChartPanel( 1, null, rows, header, ordinates, false );
      
      Vector colorsOfSeries = new Vector<>();
      
      colorsOfSeries.add( ThemeManager.darkGreen );
      colorsOfSeries.add( ThemeManager.darkRed );
      
      cpanel.setStylesheet( buildStylesheet( colorsOfSeries ) );
      
      return (JComponent) (Object) cpanel.getFxPanel();
   } 
}

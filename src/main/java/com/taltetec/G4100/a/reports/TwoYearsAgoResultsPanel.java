/*
 * Moves the accounting results panel back two periods by following field 4 of AccountingTable
 * twice, starting from the default period. If either lookup returns null, the key falls back to 0.
 * Because refresh and the drill action both call getDefaultLArc, the whole panel, navigation
 * included, uses the result.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.util.Vector;

public class TwoYearsAgoResultsPanel extends AccountingResultsPanel
{
   @Override
   protected LongValue        getDefaultLArc()
   {
      LongValue thatLArc = super.getDefaultLArc();

      Vector <FilterCondition> fcs = new Vector();
      
      fcs.add( new FilterCondition( AccountingTable.instance().getField( 4 ) ) );
      
      Vector deno = DatabaseSession.getInstance().queryByAgent( AccountingTable.instance(), fcs, thatLArc );
    
      if ( deno != null )
      {
         LongValue thisLArc = ((ReferenceValue) deno.get(0)).getKey();
         
         Vector deno2 = DatabaseSession.getInstance().queryByAgent( AccountingTable.instance(), fcs, thisLArc );
         
         if ( deno2 != null )
            return ((ReferenceValue) deno2.get(0)).getKey();
      }
      
      return new LongValue( 0 );
   }
}

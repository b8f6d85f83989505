/*
 * Moves the accounting results panel back one period. getDefaultLArc follows field 4 of the
 * default AccountingTable record and returns the referenced key, or 0 when the lookup yields null.
 * Since refresh and the drill action both call getDefaultLArc, the whole panel shifts with it.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.util.Vector;

public class PreviousYearResultsPanel extends AccountingResultsPanel
{
   @Override
   protected LongValue        getDefaultLArc()
   {
      LongValue thisLArc = super.getDefaultLArc();
      
      Vector <FilterCondition> fcs = new Vector();
      
      fcs.add( new FilterCondition( AccountingTable.instance().getField( 4 ) ) );
      
      Vector deno = DatabaseSession.getInstance().queryByAgent( AccountingTable.instance(), fcs, thisLArc );
    
      if ( deno != null )
         return ((ReferenceValue) deno.get(0)).getKey();
      else
         return new LongValue( 0 );
   }
}

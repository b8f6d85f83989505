/*
 * Callback that, given a Vector of item ids, finds a ledger entry matching both the owner's
 * selection and those ids, and writes the first match into field 13 of the target bank statement
 * line. It then refreshes the owner's view and opens the other invoice assignment screen for
 * accounting_ref.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.LedgerEntry;

import java.awt.Point;
import java.util.Vector;

class ItemMoveHandler extends PointHandler 
{
	final TreasuryReportPanel owner;
	final LongValue target;
	final LongValue accounting_ref;
	
    ItemMoveHandler(TreasuryReportPanel father, LongValue o, LongValue o2) 
    {
        owner			=	father;
        target			=	o;
        accounting_ref	=	o2;
    }

    @Override
    public void handle(Object o, Point p) 
    {
        // Any other payload skips the database work but still refreshes the view and opens the
        // assignment screen.
        if(o instanceof Vector) 
        {
            // looks up the ledger entry joining the selection with the dropped items and links it to the target line
            Vector listaparam=new Vector();
            listaparam.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getField(1)),owner.selection));
            listaparam.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getField(0)),(Vector)o));
            Vector resultado=DatabaseSession.getInstance().findValues(LedgerEntry.fromRegistry(),listaparam,1);
            // With no match the statement line is left unchanged; when there are matches, only the
            // first element of the result is written.
            if(resultado.size()>0) 
            {
                Vector tabla_destino=new Vector();
                tabla_destino.add(BankStatementLine.getInstance().getField(13));
                Vector valores_borrar=new Vector();
                valores_borrar.add((Value)resultado.firstElement());
                DatabaseSession.getInstance().updateValues(BankStatementLine.getInstance(),target,tabla_destino,valores_borrar);
            }
        }
        // The refresh comes after the update so that the view shows the new link.
        owner.self.refresh();
        MenuActions.showInvoiceAssignOther(accounting_ref);
    }
}

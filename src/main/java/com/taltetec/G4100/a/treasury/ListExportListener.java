/*
 * Action listener that, in mode 0 of its ExpensePaymentsPanel, turns the rows of the panel's
 * filter combo into a comma-separated code:text list. It then opens the expense invoice listing,
 * filtered on that table's auxiliary field with this list; in any other mode it does nothing.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ListExportListener implements ActionListener 
{
    final ExpensePaymentsPanel    owner;
    ListExportListener(ExpensePaymentsPanel father) {
        owner=father;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch(owner.mode) {
            case 0:{
                AttachmentBaseTable liste=ExpenseInvoiceTable.getInstance();
                StringBuilder ids_classes=new StringBuilder();
                Vector fichero_list=owner.panel.filterCombo.getRows();
                // Each row contributes the code of the range of its column 2 reference and the
                // text of its column 3 value, so rows with codes A and B and values 5 and 7 give
                // "A:5, B:7, ".
                for(int i=0;i<fichero_list.size();i++) {
                    ids_classes.append(((ReferenceValue)((Vector)fichero_list.elementAt(i)).elementAt(2)).getRange().getCode()).append(":").append(((Value)((Vector)fichero_list.elementAt(i)).elementAt(3)).asText()).append(", ");
                }
                // Removes the trailing separator, turning "A:5, B:7, " into "A:5, B:7".
                if(ids_classes.toString().endsWith(", ")) ids_classes=new StringBuilder(ids_classes.substring(0,ids_classes.length()-2));
                Vector filterparams=new Vector();
                filterparams.add(new FilterNode(new FilterCondition(liste.getAuxiliaryField()),new TextValue(ids_classes.toString()),5));
                MenuActions.showListingWithFlag(liste,filterparams,true);
                break;
            }
            default: break;
        }
    }
}

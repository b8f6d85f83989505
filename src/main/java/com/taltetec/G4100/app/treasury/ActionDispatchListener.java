/*
 * Action listener that opens a filtered listing chosen by the SalesControlPanel's mode and its
 * selected report tab. Modes 0 and 3, and mode 2 on tab 2 or later, build a comma-separated code
 * list from table rows and filter the listing's auxiliary field with it. Mode 1 filters the
 * AlbaranView listing by the ids selected in albaranesView. Mode 2 on tab 0 filters orders by the
 * ids selected in pedidosView; on any other tab below 2 it filters by the ids in column 1 of
 * desgloseTable.
 */
package com.taltetec.G4100.app.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ActionDispatchListener implements ActionListener {
    final SalesControlPanel    owner;

    ActionDispatchListener(SalesControlPanel father) {
        owner=father;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Mode 2 reaches this branch only on tab 2 or later; lower tabs fall through to the order
        // branches further down.
        if(owner.mode!=1&&(owner.mode!=2||owner.tableModel.reportTabs.getSelectedTab()>=2)) {
        	Vector filterparams;
            AttachmentBaseTable liste=null;
            StringBuilder ids_classes=new StringBuilder();
            Vector fichero_list=owner.tableModel.listadoTable.getRows();
            // Each listadoTable row adds its column 2 reference code and its column 3 text as
            // "code:text", joined by ", ", and the trailing separator is trimmed afterwards.
            for(int i=0;i<fichero_list.size();i++) {
                ids_classes.append(((ReferenceValue)((Vector)fichero_list.elementAt(i)).elementAt(2)).getRange().getCode()).append(":").append(((Value)((Vector)fichero_list.elementAt(i)).elementAt(3)).asText()).append(", ");
            }
            if(ids_classes.toString().endsWith(", ")) ids_classes=new StringBuilder(ids_classes.substring(0,ids_classes.length()-2));
            filterparams=new Vector();
            switch(owner.mode) {
                case 0:{
                    liste=ContractDocument.getStandard();
                    break;
                }
                case 2:{
                    liste=Articles.getInstance();
                    // Mode 2 throws away the listado string and rebuilds it from detalleTable
                    // using codes only, so codes X and Y give "X, Y".
                    fichero_list=owner.tableModel.detalleTable.getRows();
                    ids_classes=new StringBuilder();
                    for(int i=0;i<fichero_list.size();i++) {
                        ids_classes.append(((ReferenceValue)((Vector)fichero_list.elementAt(i)).elementAt(2)).getRange().getCode()).append(", ");
                    }
                    if(ids_classes.toString().endsWith(", ")) ids_classes=new StringBuilder(ids_classes.substring(0,ids_classes.length()-2));
                    break;
                }
                case 3:{
                    liste=InvoiceListView.getInvoiceView();
                    break;
                }
                default: break;
            }
            filterparams.add(new FilterNode(new FilterCondition(liste.getAuxiliaryField()),new TextValue(ids_classes.toString()),5));
            // Inside this branch mode 2 always has tab 2 or later, so the flag is false for mode 2
            // and true for every other mode.
            MenuActions.showListingWithFlag(liste,filterparams,owner.mode!=2||owner.tableModel.reportTabs.getSelectedTab()==0);
        } else if(owner.mode==1) { //albaran
            Vector filterparams;
            Vector arrayfiltro=owner.tableModel.albaranesView.getSelectedIds();
            filterparams=new Vector();
            filterparams.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getIdField()),arrayfiltro));
            MenuActions.showListingWithFlag(AlbaranView.getAlbaran(),filterparams,true);
        } else if(owner.tableModel.reportTabs.getSelectedTab()==0) {
            Vector arrayfiltro=owner.tableModel.pedidosView.getSelectedIds();
            Vector filterparams=new Vector();
            filterparams.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getIdField()),arrayfiltro));
            MenuActions.showListingWithFlag(OrderDocument.getStandardInstance(),filterparams,true);
        } else {
            Vector filterparams=new Vector();
            Vector fichero_list=owner.tableModel.desgloseTable.getRows();
            Vector arrayfiltro=new Vector();
            // Column 1 of each desgloseTable row is taken as an order id.
            for(Vector row:(Vector<Vector>)fichero_list) {
                arrayfiltro.add((LongValue)row.elementAt(1));
            }
            filterparams.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getIdField()),arrayfiltro));
            // When desgloseTable has no rows, no listing is opened.
            if(arrayfiltro.size()>0) {
                MenuActions.showListingWithFlag(OrderDocument.getStandardInstance(),filterparams,true);
            }
        }
    }
}

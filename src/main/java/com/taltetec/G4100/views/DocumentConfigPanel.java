/*
 * Builds the configuration form for the associated-document table by placing one editor row for
 * each visible field into nested Vector groups. collectRowValues first adds header rows to the
 * innermost vector at the end of sections. It then opens three footer groups, for invoices,
 * delivery notes and purchase invoices. Each group adds a title to footerSections and a new vector
 * of vectors to footerSectionsX, and the rows that follow fill that group. Hidden fields are
 * skipped, so a group can end up with a title but no rows. The code-search rows for fields 9 and
 * 10 share one filter that limits their lookups to StoredFormats records whose field 2 equals the
 * invoice view's table name.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/** Panel de configuracion de documentos asociados de compras-ventas */

public class DocumentConfigPanel extends ContextMenu {

    public DocumentConfigPanel(AttachmentBaseTable source) {
        super(source);
    }

    /**
     * sections must already end with a vector whose last element is itself a vector, because the
     * header rows are added there without creating it. headerSections is not read here. The header
     * uses fields 0, 12, 13, 14 and 1, in that order, and field 14 gets a code-search row instead
     * of an action row.
     */
    @Override
    protected void collectRowValues(Vector sections, Vector headerSections,
                                    Vector footerSections, Vector footerSectionsX) {
        //Encabezado
        if (!source.getField(0).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(0))));
        if (!source.getField(12).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(12))));
        if (!source.getField(13).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(13))));
        if (!source.getField(14).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(14))));
        if (!source.getField(1).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(1))));
        //Facturas
        footerSections.add(Messages.format("configuracionDe1", new String[]{Messages.get("facturas")}));
        // footerSections and footerSectionsX are parallel lists. Each title added must be followed
        // by exactly one group vector, so that index k in both lists describes the same group.
        // Each group holds a single inner vector that receives the rows.
        footerSectionsX.add(new Vector());
        ((Vector)footerSectionsX.lastElement()).add(new Vector());
        // The invoice group lays out fields 2 to 5 as action rows, field 6 as a code search and
        // fields 7 and 8 as button panels.
        if (!source.getField(2).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(2))));
        if (!source.getField(3).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(3))));
        if (!source.getField(4).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(4))));
        if (!source.getField(5).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(5))));
        if (!source.getField(6).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(6))));
        if (!source.getField(7).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(7))));
        if (!source.getField(8).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(8))));
        // One filter Vector instance is built once and handed to both code-search panels below. It
        // matches field 2 of StoredFormats against the table name of the invoice view.
        Vector filter = new Vector();
        filter.add(new FilterNode(new FilterCondition(StoredFormats.getInstance().getField(2)),
                new TextValue(InvoiceListView.getInvoiceView().getTableName())));
        if (!source.getField(9).isHidden()) {
            // The first control of a ReadPanelWithCodeSearch is cast to CodeSearchPanel so that
            // the filter can be applied to its search.
            BasePanel row = new ReadPanelWithCodeSearch(new FilterCondition(source.getField(9)));
            ((CodeSearchPanel)row.getControls().firstElement()).applyFilter(filter);
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(row);
        }
        // Field 10 gets the same treatment as field 9 and reuses the same filter object.
        if (!source.getField(10).isHidden()) {
            BasePanel row = new ReadPanelWithCodeSearch(new FilterCondition(source.getField(10)));
            ((CodeSearchPanel)row.getControls().firstElement()).applyFilter(filter);
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(row);
        }
        //Albaranes
        footerSections.add(Messages.format("configuracionDe1", new String[]{Messages.get("albaranes")}));
        footerSectionsX.add(new Vector());
        ((Vector)footerSectionsX.lastElement()).add(new Vector());
        // Field 11 goes through the inherited createFieldRow, so the base class picks the widget
        // instead of a fixed row type being used here.
        if (!source.getField(11).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(createFieldRow(new FilterCondition(source.getField(11))));
        //Facturas de compras
        footerSections.add(Messages.format("configuracionDe1", new String[]{Messages.get("facturasDeCompras")}));
        footerSectionsX.add(new Vector());
        ((Vector)footerSectionsX.lastElement()).add(new Vector());
        // The purchase-invoice group follows the layout of invoice fields 2 to 8 using fields 15
        // to 21: four action rows, one code search and two button panels. It has no filtered
        // code-search rows.
        if (!source.getField(15).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(15))));
        if (!source.getField(16).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(16))));
        if (!source.getField(17).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(17))));
        if (!source.getField(18).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(18))));
        if (!source.getField(19).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(19))));
        if (!source.getField(20).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(20))));
        // Field 21 is the last row added. No group is opened after the purchase invoices.
        if (!source.getField(21).isHidden())
            ((Vector)((Vector)footerSectionsX.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(21))));
    }

}

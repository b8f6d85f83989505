/*
 * Builds a read-only review panel for an invoice table. The check button's popup always offers
 * export. When records are picked it also offers submission and verification, and for exactly one
 * record a signature check, each through VerifactuService with the shared DatabaseSession.
 * collectRowValues places the fields in a main row and titled groups. The invoice group has two
 * columns and two read-only composite controls. Hidden fields are skipped wherever they appear.
 */
package com.taltetec.G4100.views;

import java.awt.event.ActionEvent;
import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.sync.VerifactuService;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

/**
 * Consulta de facturas VERI*FACTU.
 */
public class InvoiceReviewPanel extends ContextMenu {

    /**
     * The table goes to ContextMenu. Its title is read at each click for the verify label.
     */
    public InvoiceReviewPanel( AttachmentBaseTable table ) {
        super( table );

        // Editing is switched off on the controller, and the layout's cell listeners are disabled.
        this.controller.setEditable( false );
        getPanelLayout().cellListeners.setEnabled( false );

        // The button is created once here. Its popup is rebuilt on every click.
        ImageButton checkButton = new ImageButton( "comprobar-datos.png", ThemeManager.largeSpacing );

        // The lambda runs per click, so the keys it gathers reflect mode, selection and selection2
        // at that moment.
        checkButton.addActionListener3( ( ActionEvent event ) -> {
            // Registros sobre los que se ofrece la verificación
            Vector<LongValue> selectedKeys;
            // selectedKeys is assigned once per branch so it stays effectively final for capture by the
            // menu lambdas.
            if ( mode == 1 ) {
                // Mode 1 wraps only the first selected value in a new Vector. That value must be a
                // LongValue, or the cast throws ClassCastException.
                selectedKeys = new Vector<>();
                selectedKeys.add( (LongValue) selection.get( 0 ) );
            }
            else if ( mode == 3 ) {
                // Mode 3 uses the list from selection2 as is. An empty list offers export only.
                selectedKeys = selection2.getSelected();
            }
            else {
                // Any other mode leaves null, which the check below treats the same as an empty
                // selection.
                selectedKeys = null;
            }
            PopupMenuPanel checkPopup = new PopupMenuPanel();
            // Export ignores the selection and reads the data set key when the item is chosen.
            checkPopup.addItem( new ActionMenuItem( null, Messages.get( "exportar" ),
                e -> VerifactuService.exportInvoices( DatabaseSession.getInstance(), controller.getDataSet().getKey() ) ) );
            // For example, mode 3 with two picked records shows export, send and verify, but no
            // signature item.
            if ( selectedKeys != null && !selectedKeys.isEmpty() ) {
                // Sends the invoices of the picked records to the agency; the answer is written to each record.
                checkPopup.addItem( new ActionMenuItem( null, Messages.get( "enviar" ), e -> {
                    // Submission gets only the captured keys, with no data set key, unlike verify
                    // and export.
                    VerifactuService.submitInvoices( DatabaseSession.getInstance(), selectedKeys );
                    // refresh() runs only after submitInvoices returns normally. If submission
                    // throws, the panel is not refreshed.
                    refresh();
                } ) );
                // Verify passes the data set key and every captured key. Its label fills
                // verificar1 with the table title.
                checkPopup.addItem( new ActionMenuItem( null, Messages.format( "verificar1", new String[]{table.getTitle()} ),
                    e -> VerifactuService.verifyInvoices( DatabaseSession.getInstance(), controller.getDataSet().getKey(), selectedKeys ) ) );
                // The signature check works on selectedKeys.get(0), so it is offered only for exactly one
                // record.
                if ( selectedKeys.size() == 1 ) {
                    // The label is verificar1 filled with the firma text plus " - AutoFirma". The
                    // action ignores s and checks the single key.
                    checkPopup.addItem( new ActionMenuItem( null, Messages.format( "verificar1", new String[]{Messages.get( "firma" )} ) + " - AutoFirma",
                        s -> VerifactuService.verifyInvoiceSignature( DatabaseSession.getInstance(), selectedKeys.get( 0 ) ) ) );
                }
            }
            // The popup opens at offset 10,10 from the check button.
            checkPopup.showAt( checkButton, 10, 10 );
        } );

        // The check button joins the layout's buttons after its listener is attached.
        getPanelLayout().addButton( checkButton );
    }

    /**
     * Fills the same nested shape as the event panel. Main-row fields go into the last Vector of
     * rowValues' last entry. Group titles go to controllers and groups to controls, appended in
     * step so that indices match. A group is a Vector of column Vectors. Each shown field is
     * wrapped in a FilterCondition. Most fields are built by createField, but 16 and 18 get
     * composite panels.
     */
    @Override
    protected void collectRowValues( Vector rowValues, Vector aggregateValues, Vector controllers, Vector controls ) {

        // --- Fila principal
        if ( !source.getField( 1 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 1 ) ) ) );
        }
        // rowValues must already end with a Vector whose last element is a Vector; otherwise
        // lastElement throws. Fields 1 to 4 are added in index order.
        if ( !source.getField( 2 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 2 ) ) ) );
        }
        if ( !source.getField( 3 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 3 ) ) ) );
        }
        if ( !source.getField( 4 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 4 ) ) ) );
        }

        // --- Grupo Factura
        controllers.add( Messages.get( "factura" ) );
        // The group Vector and its first column are created right after the title, before any
        // field, because each add below targets the last column of the last group.
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 5 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 5 ) ) ) );
        }
        if ( !source.getField( 6 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 6 ) ) ) );
        }
        if ( !source.getField( 7 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 7 ) ) ) );
        }
        if ( !source.getField( 8 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 8 ) ) ) );
        }
        if ( !source.getField( 9 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 9 ) ) ) );
        }
        // Field 18 is built as an ActionRow rather than through createField. The next statement
        // reaches back through lastElement to that new panel, takes its last control and disables
        // it with setEnabled3(false). The casts require the ActionRow to be a BasePanel whose
        // controls end with a BaseField. Both statements must stay together, or the disable would
        // hit some other field.
        if ( !source.getField( 18 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( new ActionRow( new FilterCondition( source.getField( 18 ) ) ) );
            ( (BaseField) ( (BasePanel) ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).lastElement() ).getControls().lastElement() ).setEnabled3( false );
        }
        if ( !source.getField( 20 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 20 ) ) ) );
        }
        if ( !source.getField( 21 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 21 ) ) ) );
        }
        if ( !source.getField( 22 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 22 ) ) ) );
        }

        // --- Grupo Factura, segunda columna
        ( (Vector) controls.lastElement() ).add( new Vector() );

        // These fields go into the second column because the column Vector added just above is now
        // the last one in the group. This is the only group here with two columns.
        if ( !source.getField( 10 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 10 ) ) ) );
        }
        if ( !source.getField( 11 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 11 ) ) ) );
        }
        if ( !source.getField( 12 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 12 ) ) ) );
        }
        if ( !source.getField( 13 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 13 ) ) ) );
        }
        if ( !source.getField( 14 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 14 ) ) ) );
        }
        if ( !source.getField( 15 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 15 ) ) ) );
        }
        // Field 16 follows the same pattern with a ReadPanelWithCodeSearch: it is added, then its
        // last control is disabled through the same casts. Like field 18, it must stay a BasePanel
        // ending in a BaseField.
        if ( !source.getField( 16 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( new ReadPanelWithCodeSearch( new FilterCondition( source.getField( 16 ) ) ) );
            ( (BaseField) ( (BasePanel) ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).lastElement() ).getControls().lastElement() ).setEnabled3( false );
        }
        if ( !source.getField( 17 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 17 ) ) ) );
        }
        if ( !source.getField( 19 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 19 ) ) ) );
        }

        // --- Grupo Anterior
        controllers.add( Messages.get( "anterior" ) + ": " + Messages.get( "factura" ) );
        // The title joins the anterior and factura texts with ": ". The group has one column,
        // holding fields 23 to 26.
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 23 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 23 ) ) ) );
        }
        if ( !source.getField( 24 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 24 ) ) ) );
        }
        if ( !source.getField( 25 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 25 ) ) ) );
        }
        if ( !source.getField( 26 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 26 ) ) ) );
        }

        // --- Grupo Software
        controllers.add( "Software" );
        // This title is a fixed literal, not a Messages key. Fields 27 to 32 fill its single
        // column.
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 27 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 27 ) ) ) );
        }
        if ( !source.getField( 28 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 28 ) ) ) );
        }
        if ( !source.getField( 29 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 29 ) ) ) );
        }
        if ( !source.getField( 30 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 30 ) ) ) );
        }
        if ( !source.getField( 31 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 31 ) ) ) );
        }
        if ( !source.getField( 32 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 32 ) ) ) );
        }

        // --- Grupo Situación
        controllers.add( Messages.get( "situacion" ) );
        // The situation group lists 34 to 37 first, and 33 last.
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 34 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 34 ) ) ) );
        }
        if ( !source.getField( 35 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 35 ) ) ) );
        }
        if ( !source.getField( 36 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 36 ) ) ) );
        }
        if ( !source.getField( 37 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 37 ) ) ) );
        }
        // Field 33 is appended after 37, so it ends the column even though its index is lowest.
        // Moving this block moves its position in the group.
        if ( !source.getField( 33 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 33 ) ) ) );
        }
    }
}

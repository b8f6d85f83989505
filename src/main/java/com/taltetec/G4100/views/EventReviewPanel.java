/*
 * Builds a read-only review panel for an event table. The constructor turns off editing and adds a
 * check button. Each click of that button builds a new popup that offers three things through
 * VerifactuService and the shared DatabaseSession: export of the current data set, verification of
 * the picked records and, for exactly one record, a signature check. collectRowValues lays the
 * table's fields out as a main row plus titled groups, with one column per group, and leaves out
 * any field marked hidden. The mode, selection, selection2, controller and source members it uses
 * all come from ContextMenu.
 */
package com.taltetec.G4100.views;

import java.awt.event.ActionEvent;
import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.sync.VerifactuService;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

public class EventReviewPanel extends ContextMenu {

    /**
     * The table goes to ContextMenu. Its title is read again on every click, to label the verify
     * item.
     */
    public EventReviewPanel( AttachmentBaseTable table ) {
        super( table );

        this.controller.setEditable( false );
        getPanelLayout().cellListeners.setEnabled( false );

        // One icon button is created here, and the layout gets it at the end of the constructor.
        ImageButton checkButton = new ImageButton( "comprobar-datos.png", ThemeManager.largeSpacing );

        // The listener runs on every click and builds a new popup each time. The records offered
        // therefore follow the mode and selection at click time, not at construction.
        checkButton.addActionListener3( ( ActionEvent event ) -> {
            // Registros sobre los que se ofrece la verificación
            Vector<LongValue> selectedKeys;
            // Each branch assigns selectedKeys exactly once, which keeps it effectively final so the menu
            // lambdas below can capture it. Turning these branches into later reassignments would
            // stop the lambdas from compiling.
            if ( mode == 1 ) {
                // A new one-element Vector is built, so the menu lambdas hold a list of their own
                // instead of the inherited selection.
                selectedKeys = new Vector<>();
                // In mode 1 (one record) only the first selected value is used, and it must be a
                // LongValue or the cast throws.
                selectedKeys.add( (LongValue) selection.get( 0 ) );
            }
            else if ( mode == 3 ) {
                // In mode 3 the list comes straight from selection2. If it is empty, the check
                // below still leaves export as the only item.
                selectedKeys = selection2.getSelected();
            }
            else {
                // For any other mode no records are offered, which leaves export as the
                // only item.
                selectedKeys = null;
            }
            // The popup is local to this click and nothing else keeps it.
            PopupMenuPanel checkPopup = new PopupMenuPanel();
            // Export is always offered and ignores the selection. It reads the data set key when
            // the item is chosen, not when the menu is built.
            checkPopup.addItem( new ActionMenuItem( null, Messages.get( "exportar" ),
                e -> VerifactuService.exportEvents( DatabaseSession.getInstance(), controller.getDataSet().getKey() ) ) );
            // The null test covers every mode other than 1 and 3, and isEmpty covers mode 3 with
            // nothing picked. For example, mode 3 with zero selected records gives a one-item
            // menu.
            if ( selectedKeys != null && !selectedKeys.isEmpty() ) {
                // Verify passes every captured key along with the data set key. Its label fills
                // the verificar1 message with the table's title.
                checkPopup.addItem( new ActionMenuItem( null, Messages.format( "verificar1", new String[]{table.getTitle()} ),
                    e -> VerifactuService.verifyEvents( DatabaseSession.getInstance(), controller.getDataSet().getKey(), selectedKeys ) ) );
                // The signature check only runs on selectedKeys.get(0), so it appears only when exactly
                // one record is selected. For example, three selected records give export and
                // verify but no signature item.
                if ( selectedKeys.size() == 1 ) {
                    // The label fills verificar1 with the firma text and then adds a fixed " -
                    // AutoFirma" suffix. The action ignores its argument s and passes the only
                    // key.
                    checkPopup.addItem( new ActionMenuItem( null, Messages.format( "verificar1", new String[]{Messages.get( "firma" )} ) + " - AutoFirma",
                        s -> VerifactuService.verifyEventSignature( DatabaseSession.getInstance(), selectedKeys.get( 0 ) ) ) );
                }
            }
            // The popup opens at offset 10,10 relative to the check button.
            checkPopup.showAt( checkButton, 10, 10 );
        } );

        // The button is added to the layout once. Only the popup behind it is rebuilt per click.
        getPanelLayout().addButton( checkButton );
    }

    /**
     * Fills nested Vectors. Main-row fields go into the last Vector of rowValues' last entry.
     * controllers gets one title per group, and controls gets a group Vector holding column
     * Vectors of fields. Titles and groups are appended in step, so the n-th title lines up with
     * the n-th group. Each shown field is wrapped in a FilterCondition and built by createField.
     */
    @Override
    protected void collectRowValues( Vector rowValues, Vector aggregateValues, Vector controllers, Vector controls ) {

        // rowValues must already end with an element whose own last element is a Vector; if
        // rowValues is empty, lastElement throws NoSuchElementException. Fields 1, 10, 11 and 12
        // go into the main row in that order.
        if ( !source.getField( 1 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 1 ) ) ) );
        }
        if ( !source.getField( 10 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 10 ) ) ) );
        }
        if ( !source.getField( 11 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 11 ) ) ) );
        }
        if ( !source.getField( 12 ).isHidden() ) {
            ( (Vector) ( (Vector) rowValues.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 12 ) ) ) );
        }

        // A group starts in three steps: its title, a group Vector, then one column Vector inside
        // it. Every later add targets the last column of the last group, so these steps must come
        // before the group's fields.
        controllers.add( Messages.get( "evento" ) );
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        // Fields are appended in the order written (8, 9, 13 to 16, 21 to 28, 30, 35), not by
        // index. Any index left out of this list never appears.
        if ( !source.getField( 8 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 8 ) ) ) );
        }
        if ( !source.getField( 9 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 9 ) ) ) );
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
        if ( !source.getField( 16 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 16 ) ) ) );
        }
        if ( !source.getField( 21 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 21 ) ) ) );
        }
        if ( !source.getField( 22 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 22 ) ) ) );
        }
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
        if ( !source.getField( 27 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 27 ) ) ) );
        }
        if ( !source.getField( 28 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 28 ) ) ) );
        }
        if ( !source.getField( 30 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 30 ) ) ) );
        }
        if ( !source.getField( 35 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 35 ) ) ) );
        }

        // The anomaly group appends 17, 19, 20 and then 18, so field 18 comes after 20.
        controllers.add( Messages.get( "anomalia" ) );
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 17 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 17 ) ) ) );
        }
        if ( !source.getField( 19 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 19 ) ) ) );
        }
        if ( !source.getField( 20 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 20 ) ) ) );
        }
        if ( !source.getField( 18 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 18 ) ) ) );
        }

        // The title joins two messages with ": ", so it reads as the anterior text followed by the
        // evento text.
        controllers.add( Messages.get( "anterior" ) + ": " + Messages.get( "evento" ) );
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 31 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 31 ) ) ) );
        }
        if ( !source.getField( 32 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 32 ) ) ) );
        }
        if ( !source.getField( 33 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 33 ) ) ) );
        }
        if ( !source.getField( 34 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 34 ) ) ) );
        }

        // This title is a fixed literal rather than a Messages key, so it is the same in every
        // language.
        controllers.add( "Software" );
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 2 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 2 ) ) ) );
        }
        if ( !source.getField( 3 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 3 ) ) ) );
        }
        if ( !source.getField( 4 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 4 ) ) ) );
        }
        if ( !source.getField( 5 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 5 ) ) ) );
        }
        if ( !source.getField( 6 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 6 ) ) ) );
        }
        if ( !source.getField( 7 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 7 ) ) ) );
        }

        // This group has the single field 29. If that field is hidden, the title is still added
        // and its column stays empty.
        controllers.add( Messages.get( "texto" ) );
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 29 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 29 ) ) ) );
        }

        // The same holds for field 36. Its group and title are added even when the field is
        // hidden, leaving one empty column.
        controllers.add( Messages.get( "firma" ) );
        controls.add( new Vector() );
        ( (Vector) controls.lastElement() ).add( new Vector() );

        if ( !source.getField( 36 ).isHidden() ) {
            ( (Vector) ( (Vector) controls.lastElement() ).lastElement() ).add( createField( new FilterCondition( source.getField( 36 ) ) ) );
        }

    }
}

/*
 * BUILDS THE EVENTS TAB AND HOLDS THE STATE THAT EventPollThread FILLS: THE EVENT ROWS, THE LAST
 * EVENT KEY SEEN, A SELECTION INDEX AND LISTENERS TO NOTIFY. start BUILDS A SIX-COLUMN TABLE WITH
 * THE FIRST THREE COLUMNS HIDDEN AND ADDS A DOUBLE-CLICK HANDLER THAT OPENS THE LINKED INCIDENT.
 * ONLY THEN DOES start LAUNCH THE POLLING THREAD.
 */
package com.taltetec.G4100.tasks;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

public class EventPanelManager
{
    /**
     * ONE Vector PER EVENT, WITH POSITIONS MATCHING THE COLUMNS. THE POLL THREAD PUTS NEW ROWS AT
     * INDEX 0 AND KEEPS AT MOST 500 ROWS.
     */
    static Vector events = new Vector( );
    static DataTablePanel2 eventModel;
    static TabbedPanel eventTable;
    static Vector listeners = new Vector( );
    static LongValue lastEvent;
    static int selectedIndex = - 1;
    static WatermarkedPanel panel = new WatermarkedPanel( );
    /**
     * TRUE WHILE TAB 0 IS SELECTED. THE POLL THREAD QUERIES ONLY THEN.
     */
    static boolean listening = false;
    /**
     * TELLS THE POLL THREAD WHETHER THE ROWS CHANGED AND THE TABLE NEEDS REDRAWING.
     */
    static boolean dirty = true;

    public static void setListening( boolean value )
    {
        listening = value;
    }

    public static boolean isListening( )
    {
        return listening;
    }

    public static WatermarkedPanel getPanel( )
    {
        return panel;
    }

    public static void start( )
    {
        // NOTE: THIS IS THE EVENT POLLING THREAD:
        Thread thread = new EventPollThread( "EscuchaEventos" );

        eventTable = new TabbedPanel( );

        Vector columns = new Vector( );

        columns.add( "id" );
        columns.add( "id_externo" );
        columns.add( "tipo" );
        columns.add( Messages.get( "emisor" ) );
        columns.add( Messages.get( "texto" ) );
        columns.add( Messages.get( "cuando" ) );

        eventModel = new DataTablePanel2( columns, 4 );

        eventModel.hideColumn( 0 );
        eventModel.hideColumn( 1 );
        eventModel.hideColumn( 2 );

        eventModel.setCellListener( ( DoubleClickCellListener )( int rowIndex, int columnIndex ) ->
        {
            // THE ROW INDEX COMES FROM THE TABLE, AND THE POLL THREAD CHANGES events, SO THE INDEX
            // IS CHECKED AGAINST THE VECTOR'S CURRENT SIZE.
            if( rowIndex >= 0 && rowIndex < events.size( ) )
            {
                // ROW ELEMENT 2 IS THE EVENT TYPE. ONLY TYPE 1 DOES ANYTHING.
                switch( ( Integer )( ( Value )( ( Vector )events.elementAt( rowIndex ) ).elementAt( 2 ) ).getValue( ) )
                {
                    case 1:
                        // ONLY A POSITIVE EXTERNAL ID IN ELEMENT 1 OPENS AN INCIDENT EDITOR; 0 OR
                        // LESS IS IGNORED.
                        if( ( ( LongValue )( ( Vector )events.elementAt( rowIndex ) ).elementAt( 1 ) ).getValue5( ) > 0 )
                        {
                            MenuActions.showRecordEditorFor( IncidentModule.getInstance( ), ( LongValue )( ( Vector )events.elementAt( rowIndex ) ).elementAt( 1 ) );
                        }

                        break;
                }
            }
        } );

        eventTable.addTab2( Messages.get( "eventos" ), eventModel );
        eventTable.getTabbedPane( ).addChangeListener( ( ChangeEvent event ) ->
        {
            listening = eventTable.getTabbedPane( ).getSelectedIndex( ) == 0;
        }   );

        panel.setLayout2( new BorderLayout( ) );
        panel.addChild( eventTable, BorderLayout.CENTER );

        thread.start( );
    }
}

/*
 * WHILE THE EVENTS TAB IS SHOWING, POLLS THE EVENT TABLE FOR ROWS PAST EventPanelManager.lastEvent
 * AND PUTS THEM AT THE FRONT OF THE SHARED events VECTOR. IT THEN REDRAWS THE TABLE IF NEEDED AND
 * PINGS LISTENERS WHEN THE SELECTION INDEX MOVES. PASSES COME ABOUT EVERY 2 SECONDS WHILE
 * LISTENING AND ABOUT EVERY 30 WHEN NOT. ABOUT EVERY FIVE MINUTES OF SLEEP, A KEEP-ALIVE QUERY
 * RUNS.
 */
package com.taltetec.G4100.tasks;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.PublicDatabase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.EventTable;

import java.awt.event.ActionListener;
import java.util.Vector;

class EventPollThread extends Thread
{
    EventPollThread( String name )
    {
        super( name );
    }

    @Override
    public void run( )
    {
        int contador = 0;

        while( true )
        {
            try
            {
                if( EventPanelManager.listening )
                {
                    // ORDER MATTERS: THE DOUBLE-CLICK HANDLER READS ROW ELEMENTS 1 AND 2, AND THIS
                    // LOOP READS ELEMENT 0 AS THE KEY.
                    Vector pRequires = new Vector( );

                    pRequires.add( new FilterCondition( EventTable.getEventTable( ).getKeyField( ) ) );
                    pRequires.add( new FilterCondition( EventTable.getEventTable( ).getField( 4 ) ) );
                    pRequires.add( new FilterCondition( EventTable.getEventTable( ).getField( 3 ) ) );
                    pRequires.add( new FilterCondition( EventTable.getEventTable( ).getField( 0 ) ) );
                    pRequires.add( new FilterCondition( EventTable.getEventTable( ).getField( 2 ) ) );
                    pRequires.add( new FilterCondition( EventTable.getEventTable( ).getField( 5 ) ) );

                    Vector eventFilters = new Vector( );

                    // THIS GROUP TESTS FIELD 1 AGAINST 0 AND AGAINST THE LOGGED-IN USER'S ID.
                    eventFilters.add( new FilterNode( 6 ) );
                    ( ( FilterNode )eventFilters.lastElement( ) ).children.add( new FilterNode(
                        new FilterCondition( EventTable.getEventTable( ).getField( 1 ) ), new LongValue( 0L ) ) );
                    ( ( FilterNode )eventFilters.lastElement( ) ).children.add(
                        new FilterNode( new FilterCondition( EventTable.getEventTable( ).getField( 1 ) ), Aplicacion.connectionState.getUserId( ) ) );

                    long since;

                    if( EventPanelManager.lastEvent == null )
                    {
                        EventPanelManager.lastEvent = DatabaseSession.getInstance( ).getAgent( EventTable.getEventTable( ) );
                        // A STARTING KEY OF 12000 GIVES since = 11500. dirty FORCES A REDRAW EVEN
                        // IF THE QUERY RETURNS NOTHING.
                        since = EventPanelManager.lastEvent.getValue5( ) - 500; // FIRST LOAD ALSO FETCHES THE PRECEDING 500 IDS
                        EventPanelManager.dirty = true;
                    }
                    else
                    {
                        since = EventPanelManager.lastEvent.getValue5( );
                        EventPanelManager.dirty = false;
                    }

                    // ONLY ROWS WHOSE KEY PASSES THIS TEST AGAINST since ARE FETCHED, AT MOST 500
                    // PER PASS.
                    eventFilters.add( new FilterNode( new FilterCondition( EventTable.getEventTable( ).getKeyField( ) ), new LongValue( since ), 8 ) );

                    Vector any = DatabaseSession.getInstance( ).queryFirst( EventTable.getEventTable( ), pRequires, eventFilters, 500 );

                    // 480 ROWS HELD AND 30 NEW ONES REMOVES THE 10 OLDEST FROM THE END, SO AFTER
                    // THE INSERTS THE VECTOR HOLDS EXACTLY 500.
                    while( EventPanelManager.events.size( ) + any.size( ) > 500 )
                    {
                        EventPanelManager.events.removeElementAt( EventPanelManager.events.size( ) - 1 );
                        EventPanelManager.dirty = true;
                    }

                    // EACH ROW GOES TO INDEX 0, SO THE LAST ROW RETURNED ENDS UP AT THE TOP. ITS
                    // KEY BECOMES lastEvent, WHICH THE NEXT PASS'S QUERY STARTS FROM.
                    for( Vector p : ( Vector< Vector > )any )
                    {
                        EventPanelManager.events.insertElementAt( p, 0 );
                        EventPanelManager.lastEvent = ( LongValue )p.firstElement( );
                        EventPanelManager.dirty = true;
                    }

                    if( EventPanelManager.events != null )
                    {
                        if( EventPanelManager.dirty )
                        {
                            EventPanelManager.eventModel.setRows( EventPanelManager.events );
                        }
                    }

                    int old = EventPanelManager.selectedIndex;

                    // IF LISTENING TURNED OFF DURING THE PASS, THE INDEX SHIFTS BY THE NUMBER OF
                    // NEW ROWS AND KEEPS POINTING AT THE SAME EVENT: 3 WITH 2 NEW ROWS BECOMES 5.
                    // OTHERWISE THE INDEX GOES BACK TO THE TOP.
                    if( EventPanelManager.listening == false && EventPanelManager.selectedIndex != - 1 )
                    {
                        EventPanelManager.selectedIndex += any.size( );
                    }
                    else
                    {
                        EventPanelManager.selectedIndex = 0;
                    }

                    if( old != EventPanelManager.selectedIndex ) // PING ALL LISTENERS
                    {
                        for( ActionListener listener : ( Vector< ActionListener > )EventPanelManager.listeners )
                        {
                            // EACH LISTENER RECEIVES A NULL EVENT.
                            listener.actionPerformed( null );
                        }
                    }
                }

                Thread.sleep( 2 * 1000 );
                contador += 2;

                // WHILE NOT LISTENING, UP TO 28 MORE ONE-SECOND SLEEPS FOLLOW. THEY STOP AS SOON
                // AS LISTENING TURNS ON, SO A PASS CAN WAIT AT MOST 30 SECONDS.
                int i = 28;

                while( EventPanelManager.listening == false && i > 0 )
                {
                    Thread.sleep( 1 * 1000 );
                    contador++;
                    i--;
                }

                // contador COUNTS SLEPT SECONDS, SO THE KEEP-ALIVE COMES EVERY 150 ACTIVE PASSES
                // OR EVERY 10 FULL IDLE ONES.
                if( contador >= ( 5 * 60 ) )
                {
                    contador = 0;
                    PublicDatabase.getDatabase( ).executeQuery( "SELECT 1", true ); // KEEP CONNECTION ALIVE
                    PublicDatabase.getDatabase( ).semaphore.release( ); // GIVE BACK MUTEX
                }
            }
            catch( Exception gror )
            {
                // A FAILED PASS WAITS 2 SECONDS BEFORE STARTING AGAIN.
                gror.printStackTrace( );

                // AN EXCEPTION ANYWHERE IN THE PASS, THE KEEP-ALIVE INCLUDED, SKIPS THE REST OF
                // THAT PASS. THOSE SKIPPED STEPS INCLUDE THE UPDATES TO contador.
                try
                {
                    Thread.sleep( 2 * 1000 );
                }
                catch( InterruptedException ie )
                {
                }
            }
        }
    }
}

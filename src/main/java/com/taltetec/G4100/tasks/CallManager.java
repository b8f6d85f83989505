/*
 * COORDINATES OUTGOING CALLS WITH AN EXTERNAL PHONE DAEMON THROUGH SHARED STATIC STATE. THE UI
 * QUEUES A NUMBER WITH tryBegin AND ASKS FOR A HANG-UP WITH hangUpIfActive. THE AuditThread
 * STARTED BY start READS THAT STATE ON EACH DAEMON POLL. pendingNumber AND busy TOGETHER MARK THE
 * CALL AS QUEUED (NUMBER SET, NOT BUSY), IN PROGRESS (BOTH SET) OR IDLE (NEITHER).
 */
package com.taltetec.G4100.tasks;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

// NOTE: THIS IS THE CALL MANAGER CLASS:
public class CallManager
{
    /**
     * SET ONLY BY A CONFIRMED hangUpIfActive AND CLEARED BY THE AUDIT THREAD ONCE THE CALL ENDS.
     * IT MEANS A HANG-UP IS WAITING, NOT THAT A CALL IS UP.
     */
    static boolean active = false;
    static String pendingNumber = null;

    public static void start( ImageButton button )
    {
        // NOTE: THIS IS THE THREAD THAT PLACES OUTGOING CALLS:
        listener = button;

        AuditThread thread = new AuditThread( "EMITIR LLAMADAS SUTIL", button );

        thread.start( );
    }

    public static void hangUpIfActive( )
    {
        if( busy && pendingNumber != null )
        {
            // THE STATE IS CHECKED AGAIN AFTER THE DIALOG BECAUSE THE AUDIT THREAD MAY HAVE ENDED
            // THE CALL WHILE THE DIALOG WAS OPEN. ONLY A 0 RESULT COUNTS AS CONFIRMATION.
            if( Dialogs.confirmMessage( Messages.get( "colgar" ) ) == 0 && busy && pendingNumber != null )
            {
                active = true;
            }
        }
    }

    public static boolean isIdle( )
    {
        return busy == false && pendingNumber == null;
    }

    public static boolean tryBegin( String number, LongValue callId )
    {
        // REFUSES WHILE A NUMBER IS QUEUED OR A CALL IS UP, SO A QUEUED NUMBER IS NEVER
        // OVERWRITTEN.
        if( busy == false && pendingNumber == null )
        {
            pendingNumber = number;
            pendingCallId = callId;

            return true;
        }

        return false;
    }

    static LongValue pendingCallId = null;
    static boolean busy = false;

    private static DatagramPacket buildPacket( String command, DatagramPacket packet )
    {
        // REPLY LAYOUT: LENGTH IN BYTE 4, TEXT FROM BYTE 8, ALL OTHER BYTES ZERO. THE POLL ONLY
        // SUPPLIES THE ADDRESS AND PORT; "COLGAR" PUTS 6 AT BYTE 4, AND AN EMPTY COMMAND PUTS 0.
        byte[] buffer = new byte[ 264 ];

        for( int j = 0; j < buffer.length; j++ )
        {
            buffer[ j ] = 0;
        }

        Integer size = new Integer( command.length( ) );

        buffer[ 4 ] = size.byteValue( );

        byte[] tobytes = command.getBytes( );

        System.arraycopy( tobytes, 0, buffer, 8, tobytes.length );

        return new DatagramPacket( buffer, buffer.length, packet.getAddress( ), packet.getPort( ) );
    }

    static ImageButton listener;

    // NOTE: ANSWERS THE PHONE DAEMON'S POLLS ON UDP PORT 20021 (INCOMING CALLS USE 20020): A PENDING
    // NUMBER IS SENT AS "number$callId", A CONFIRMED HANG-UP AS "COLGAR". A POLL STARTING WITH "FIN"
    // ENDS THE CALL.
    static class AuditThread extends Thread
    {
        final ImageButton button;

        AuditThread( String name, ImageButton button )
        {
            super( name );
            this.button = button;
        }

        @Override
        public void run( )
        {
            while( true )
            {
                try( DatagramSocket socket = new DatagramSocket( 20021 ) )
                {
                    while( true )
                    {
                        byte[] buffer = new byte[ 264 ];
                        DatagramPacket poll = new DatagramPacket( buffer, buffer.length );
                        socket.receive( poll );
                        // READS THE LAYOUT THAT buildPacket WRITES. BYTE 4 IS SIGNED, SO A
                        // NEGATIVE LENGTH IS CLAMPED TO 0 AND GIVES AN EMPTY MESSAGE.
                        String message = new String( buffer, 8, Math.max( 0, Math.min( buffer[ 4 ], 256 ) ) ).trim( );
                        String command = "";
                        // AFTER A FIN WITH NO HANG-UP WAITING, THE REPLY IS EMPTY. EITHER WAY THE
                        // STATE RETURNS TO IDLE, SO tryBegin ACCEPTS A NEW NUMBER.
                        if( busy && ( active || message.startsWith( "FIN" ) ) )
                        {
                            command = active ? "COLGAR" : "";
                            busy = false;
                            active = false;
                            pendingNumber = null;
                            pendingCallId = null;
                            button.setText5( "" );
                        }
                        else if( !busy && pendingNumber != null )
                        {
                            // NUMBER 600123 WITH CALL ID 42 GIVES "600123$42"; A NULL ID LEAVES
                            // NOTHING AFTER THE $. SETTING busy KEEPS LATER POLLS OUT OF THIS
                            // BRANCH, SO THE NUMBER IS SENT ONLY ONCE.
                            command = pendingNumber + "$" + ( pendingCallId == null ? "" : String.valueOf( pendingCallId.getValue5( ) ) );
                            busy = true;
                            button.setText5( Messages.format( "llamadaEnviadaA1", new String[]{ pendingNumber } ) );
                        }
                        socket.send( buildPacket( command, poll ) );
                    }
                }
                catch( Exception ex )
                {
                    ex.printStackTrace( );
                    // A SOCKET FAILURE CLOSES THE SOCKET. THE SOCKET IS OPENED AGAIN AFTER HALF A
                    // SECOND.
                    try { Thread.sleep( 500 ); } catch( InterruptedException ex2 ) { ex2.printStackTrace( ); }
                }
            }
        }
    }
}

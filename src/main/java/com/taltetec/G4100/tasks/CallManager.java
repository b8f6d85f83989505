package com.taltetec.G4100.tasks;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.net.DatagramPacket;

// NOTE: THIS IS THE CALL MANAGER CLASS:
public class CallManager
{
    static boolean active = false;
    static String pendingNumber = null;

    public static void start( ImageButton button )
    {
        // NOTE: THIS IS THE THREAD THAT PLACES OUTGOING CALLS:
        listener = button;

        // THE BUTTON IS STORED IN LISTENER ABOVE BEFORE THIS THREAD STARTS.
        AuditThread thread = new AuditThread( "EMITIR LLAMADAS SUTIL", button );

        thread.start( );
    }

    /**
     * ASKS ONLY WHILE BUSY WITH A PENDING NUMBER. AN ANSWER OF 0 SETS ACTIVE.
     */
    public static void hangUpIfActive( )
    {
        if( busy && pendingNumber != null )
        {
            if( Dialogs.confirmMessage( Messages.get( "colgar" ) ) == 0 )
            {
                active = true;
            }
        }
    }

    /**
     * IDLE MEANS NOT BUSY AND NO NUMBER PENDING.
     */
    public static boolean isIdle( )
    {
        return busy == false && pendingNumber == null;
    }

    /**
     * HOLDS ONE CALL AT A TIME. IF A NUMBER IS ALREADY PENDING OR A CALL IS BUSY, IT RETURNS FALSE
     * AND KEEPS THE EARLIER NUMBER.
     */
    public static boolean tryBegin( String number, LongValue callId )
    {
        if( busy == false && pendingNumber == null )
        {
            pendingNumber = number;
            pendingListener = callId;

            return true;
        }

        return false;
    }

    static LongValue pendingListener = null;
    static boolean busy = false;

    private static DatagramPacket buildPacket( String command, DatagramPacket packet )
    {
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
}

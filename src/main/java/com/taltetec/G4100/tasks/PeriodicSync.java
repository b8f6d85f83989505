package com.taltetec.G4100.tasks;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.mail.EmailComposer;

// NOTE: FETCHES MAIL IN REGULAR INTERVALS:
public class PeriodicSync
{
    public PeriodicSync( )
    {
        // MAIL IS FETCHED RIGHT AWAY, THEN EVERY TWO MINUTES. A FAILED FETCH ALSO WAITS TWO
        // MINUTES.
        new Thread( ( ) ->
            {
                while( true )
                {
                    try
                    {
                        EmailComposer.fetchAndStoreMail( DatabaseSession.getInstance( ), new FileStorage( ), null, null, null );
                    }
                    catch( Exception gror )
                    {
                        gror.printStackTrace( );
                    }
                    try
                    {
                        Thread.sleep( 2 * 60 * 1000 );
                    }
                    catch( InterruptedException ie )
                    {
                        ie.printStackTrace( );
                    }
                }
            }
        ).start( );
    }
}

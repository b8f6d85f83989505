package com.taltetec.G4100.tasks;

class ContactPollThread extends Thread
{
    ContactPollThread( String name )
    {
        super( name );
    }

    @Override
    public void run( )
    {
        while( true )
        {
            try
            {
                // THE THREAD REFRESHES FIRST AND THEN WAITS A MINUTE. A FAILED REFRESH ALSO
                // WAITS.
                ContactManager.manager.refreshContacts( );
            }
            catch( Exception gror )
            {
                gror.printStackTrace( );
            }
            try
            {
                Thread.sleep( 60 * 1000 );
            }
            catch( InterruptedException ie )
            {
                ie.printStackTrace( );
            }
        }
    }
}

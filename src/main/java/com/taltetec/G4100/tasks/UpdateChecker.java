package com.taltetec.G4100.tasks;

public class UpdateChecker
{
    // NOTE: THIS IS THE VERSION CHECKER THREAD:
    public UpdateChecker( )
    {
        // THE CHECK RUNS ON ITS OWN THREAD, SO THE CONSTRUCTOR RETURNS AT ONCE.
        Thread thread = new VersionCheckThread( this, "ComprobarVersion" );

        thread.start( );
    }
}

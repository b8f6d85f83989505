package com.taltetec.G4100.tasks;

import com.taltetec.G4100.datetime.LongValue;

import java.util.HashSet;

// NOTE: CONTROLS WHICH AUTOMATED JOBS ARE RUN:
public class ScheduledTaskRegistry
{
    /**
     * KEYS OF JOBS THAT WERE ACCEPTED. THESE RUN ON EVERY PASS.
     */
    HashSet startedTasks = new HashSet( );
    /**
     * KEYS OF JOBS THAT WERE DECLINED. THESE ARE NOT ASKED ABOUT AGAIN.
     */
    HashSet doneTasks = new HashSet( );

    public void registerTask( LongValue key )
    {
        startedTasks.add( key.getValue5( ) );
    }

    public ScheduledTaskRegistry( )
    {
        Thread task = new ScheduledTaskThread( this, "TareasProgramadas" );

        task.start( );
    }
}

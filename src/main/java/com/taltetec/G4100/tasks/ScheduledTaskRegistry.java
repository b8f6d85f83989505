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

    /** A task this user has just scheduled (a scheduled e-mail): accepted, as registerTask. */
    public void enqueue( LongValue key )
    {
        registerTask( key );
    }

    /** A backup this user has just scheduled: accepted, as registerTask. */
    public void addScheduledTask( LongValue key )
    {
        registerTask( key );
    }

    public ScheduledTaskRegistry( )
    {
        Thread task = new ScheduledTaskThread( this, "TareasProgramadas" );

        task.start( );
    }
}

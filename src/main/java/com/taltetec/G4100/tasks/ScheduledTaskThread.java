/*
 * EVERY MINUTE, WALKS THE JOB KEYS FROM SyncJobs.loadOptions AND DECIDES FOR EACH WHETHER TO RUN
 * IT, USING THE REGISTRY'S startedTasks AND doneTasks SETS. A STARTED KEY RUNS AT ONCE. A DONE KEY
 * IS SKIPPED. ANY OTHER KEY IS OFFERED ONLY WHEN ITS SCHEDULED TIME IS EMPTY OR MORE THAN TEN
 * MINUTES PAST, AND IT RUNS ONLY IF THE USER CONFIRMS.
 */
package com.taltetec.G4100.tasks;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.sync2.SyncJobs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.dialog.Dialogs;

import java.util.Vector;

class ScheduledTaskThread extends Thread
{
    final ScheduledTaskRegistry this_;

    ScheduledTaskThread( ScheduledTaskRegistry this_, String name )
    {
        super( name );
        this.this_ = this_;

    }

    @Override
    public void run( )
    {
        while( true )
        {
            try
            {
                Vector keys = SyncJobs.loadOptions( );

                // AN EXCEPTION ON ONE KEY SKIPS THE REMAINING KEYS UNTIL THE NEXT PASS.
                for( int i = 0; i < keys.size( ); i++ )
                {
                    // THE SETS HOLD THE LONG FROM getValue5, SO ANY LongValue WITH THE SAME NUMBER
                    // MATCHES. startedTasks IS CHECKED FIRST, SO A KEY IN BOTH SETS STILL RUNS,
                    // AND ON EVERY PASS, WITH NO PROMPT.
                    if( this_.startedTasks.contains( ( ( LongValue )keys.elementAt( i ) ).getValue5( ) ) )
                    {
                        SyncJobs.runJob( DatabaseSession.getInstance( ), new FileStorage( ), ( LongValue )keys.elementAt( i ), null );
                    }
                    else if( this_.doneTasks.contains( ( ( LongValue )keys.elementAt( i ) ).getValue5( ) ) == false )
                    {
                        // AT 12:20 THE CUTOFF IS 12:10. A JOB SET FOR 12:05 IS THEREFORE OFFERED,
                        // AND ONE SET FOR 12:15 WAITS FOR A LATER PASS.
                        DateTime now = new DateTime( true ).addMinutes( - 10 );
                        Vector requires = new Vector( );

                        requires.add( new FilterCondition( ScheduledTasks.getInstance( ).getField( 5 ) ) );

                        // READS FIELD 5 OF THE SCHEDULED-TASK ROW FOR THIS KEY. ITS FIRST VALUE IS
                        // TAKEN AS THE SCHEDULED TIME.
                        Vector scheduledTimes = DatabaseSession.getInstance( ).queryByAgent( ScheduledTasks.getInstance( ), requires, ( LongValue )keys.elementAt( i ) );
                        DateTime scheduledTime = ( DateTime )scheduledTimes.firstElement( );

                        if( scheduledTime.isEmpty2( ) || scheduledTime.compareWith( now ) < 0 ) // SYNC IS OVERDUE
                        {
                            // THE PROMPT COUNTS DOWN 60000 MS. ANY RESULT OTHER THAN 0 PUTS THE
                            // KEY IN doneTasks, AND THE KEY IS NOT OFFERED AGAIN.
                            if( Dialogs.countdownConfirm( Messages.get( "tareaProgramada" ) + "\n" + SyncJobs.describeJob( ( LongValue )keys.elementAt( i ) ) + "\n" +
                                    Messages.get( "deseasContinuar" ), 60000L ) != 0 )
                            {
                                this_.doneTasks.add( ( ( LongValue )keys.elementAt( i ) ).getValue5( ) );
                            }
                            else
                            {
                                // THE KEY IS RECORDED AS STARTED BEFORE IT RUNS, SO LATER PASSES
                                // RUN IT EVERY MINUTE WITH NO FURTHER PROMPT.
                                this_.startedTasks.add( ( ( LongValue )keys.elementAt( i ) ).getValue5( ) );
                                SyncJobs.runJob( DatabaseSession.getInstance( ), new FileStorage( ), ( LongValue )keys.elementAt( i ), null );
                            }
                        }
                    }
                }
            }
            catch( Exception gror )
            {
                // A FAILED PASS ALSO WAITS A MINUTE BEFORE THE NEXT PASS.
                gror.printStackTrace( );
            }
            try
            {
                Thread.sleep( 1 * 60 * 1000 );
            }
            catch( InterruptedException woken )
            {
                // AN INTERRUPTED WAIT ENDS THE MINUTE, SO THE NEXT PASS STARTS AT ONCE.
            }
        }
    }
}

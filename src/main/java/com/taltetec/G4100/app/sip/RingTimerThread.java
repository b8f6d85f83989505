/*
 * Once a second, while the status panel is visible, writes the time since callStart as
 * minutes:seconds, or a blank while it is null. It loops forever and ignores every exception.
 */
package com.taltetec.G4100.app.sip;

import java.util.Date;

class RingTimerThread extends Thread
{
	final CallPanel panel;

	RingTimerThread( CallPanel panel, String name )
	{
		super( name );

		this.panel = panel;
	}

	@Override
	public void run()
	{
		while( true )
		{
			try
			{
		        Thread.sleep( 1000 );

	        	if( panel.statusPanel.isVisible() )
	        	{
		        	if( panel.callStart == null )
		        	{
		                panel.timerLabel.setText( " " );
		        	}
		        	else
		        	{
			           	// Example: 125000 ms gives 125 s, shown as 02:05. Minutes are not capped,
			           	// so 6000 s shows 100:00.
			           	long duration = ( new Date().getTime() - panel.callStart.getTime() ) / 1000;
		                panel.timerLabel.setText( String.format( "%02d:%02d", duration / 60, duration % 60 ) );
		        	}
	        	}
			}
			catch( Exception e )
			{
			}
		}
	}
}

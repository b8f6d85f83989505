/*
 * Runs a softphone panel. The constructor builds a root panel with a call status area, a hidden
 * dial area and a row of tool buttons. The SipPhoneListener callbacks at the end send phone events
 * to incomingCall, outgoingCall, playRingback, callAnswered, callEnded and reset, which switch
 * which buttons show and start or stop the looping ring clip. Call state shared with
 * RingTimerThread lives in two places: whether statusPanel is visible, and callStart, which stays
 * null until a call is accepted or answered. The call button is enabled only when the dial text is
 * non-empty and the status panel is hidden.
 */
package com.taltetec.G4100.app.sip;

import com.taltetec.G4100.sip.SipPhoneControl;
import com.taltetec.G4100.sip.SipPhoneListener;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.KeypadPanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;

import javax.sound.sampled.Clip;

public class CallPanel implements SipPhoneListener
{
    WatermarkedPanel rootPanel;
	ImagePanel phoneButton;
	ImagePanel recordButton;

	WatermarkedPanel actionPanel;

	WatermarkedPanel statusPanel;
    WatermarkedPanel callInfoPanel;
	
	KeypadPanel2 dialField;

    HelpLabel callerNameLabel, callerNumberLabel, timerLabel;

	ImageButton acceptButton, rejectButton, hangupButton, callButton, keypadButton, agentsButton, personsButton, monitorButton, helpButton;
    SipPhoneControl controller;
    /**
     * The one looping clip, either a ringtone or a ringback. Each path that stops it checks it for
     * null first, and all of them except playRingback also set it back to null.
     */
    Clip ringClip;
    /**
     * Moment the call connected. While it is null, RingTimerThread shows a blank timer instead of
     * an elapsed time.
     */
    Date callStart;
    /**
     * Set by setLocked. While it is true the keypad button unlocks the desktop menu instead of
     * toggling the dial area.
     */
    boolean locked;

	public CallPanel( SipPhoneControl controller )
	{
		this.controller = controller;

		// The icon starts yellow. setConnected or showDisconnected recolors it, and
		// PhoneButtonListener turns it yellow again on each click.
		phoneButton = new ImagePanel( IconLoader.load( "llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, false, ThemeManager.darkYellow )  );
        phoneButton.setTooltip( new TextValue( Messages.get( "conexion" ) ) );
        phoneButton.addMouseListener( new PhoneButtonListener( this, controller ) );

		keypadButton = new ImageButton( "numpad.png", ThemeManager.mediumSpacing );
        keypadButton.addActionListener( ( ae ) -> {
            if( locked )
            {
                MainDesktopFrame.getInstance().getMenu().unlock();
            }
            else
            {
                actionPanel.setVisible( !actionPanel.isVisible() );
            }
        } );

		agentsButton = new ImageButton( "agentes.png", ThemeManager.mediumSpacing );
        agentsButton.setToolTip( Messages.get( "agentes" ) );
        // Runs an agent search with two filter conditions, reads field 11 of the chosen record
        // into the dial field and opens the dial area. Nothing changes if the search or the read
        // returns null.
        agentsButton.addActionListener( ( ae ) -> {
            Vector<FilterNode> filter = new Vector<>();

            filter.add( new FilterNode( new FilterCondition( AgentTable.getInstance().getIdField() ), Aplicacion.connectionState.getKey(), 1 ) );
            filter.add( new FilterNode( new FilterCondition( AgentTable.getInstance().getField( 11 ) ), new TextValue( "" ), 1 ) );

            ReferenceValue val = AccountSearch.search( AgentTable.getInstance(), filter );

            if( val != null )
            {
                Vector<FilterCondition> fields = new Vector<>();
                fields.add( new FilterCondition( AgentTable.getInstance().getField( 11 ) ) );
                // Only one column is requested, so index 0 of the returned values is that column.
                Vector<Value> values = DatabaseSession.getInstance().readRecord( AgentTable.getInstance(), fields, val.getKey() );

                if( values != null )
                {
                    actionPanel.setVisible( true );
                    dialField.setText( values.get( 0 ).asText() );
                }
            }
        } );

		personsButton = new ImageButton( "persona.png", ThemeManager.mediumSpacing );
        personsButton.setToolTip( Messages.get( "personas" ) );
        // Same flow as the agents button, but for persons, using field 9 for both the filter and
        // the value that is read.
        personsButton.addActionListener( ( ae ) -> {
            Vector<FilterNode> filter = new Vector<>();

            filter.add( new FilterNode( new FilterCondition( PersonaTable.getPersonaTable().getField( 9 ) ), new TextValue( "" ), 1 ) );

            ReferenceValue val = AccountSearch.search( PersonaTable.getPersonaTable(), filter );
            if( val != null )
            {
                Vector<FilterCondition> fields = new Vector<>();
                fields.add( new FilterCondition( PersonaTable.getPersonaTable().getField( 9 ) ) );
                Vector<Value> values = DatabaseSession.getInstance().readRecord( PersonaTable.getPersonaTable(), fields, val.getKey() );

                if( values != null )
                {
                    actionPanel.setVisible( true );
                    dialField.setText( values.get( 0 ).asText() );
                }
            }
        } );

		monitorButton = new ImageButton( "control.png", ThemeManager.mediumSpacing );
        monitorButton.setToolTip( Messages.get( "monitorLlamadas" ) );
        monitorButton.addActionListener( ( ae ) -> {
            MenuActions.showCallMonitor();
        } );

		helpButton = new ImageButton( "ayuda.png", ThemeManager.mediumSpacing );
        helpButton.setToolTip( Messages.get( "ayuda" ) );
        helpButton.addActionListener( ( ae ) -> {
            MenuActions.showHelpForTopic( 3573 );
        } );

		acceptButton = new ImageButton( Messages.get( "aceptar" ) );
        // callStart is stamped before the call is accepted, so the timer counts from acceptance.
        // Accept and reject then give way to hang up, and the ringtone stops.
        acceptButton.addActionListener( ( ae ) -> {
        	callStart = new Date();
        	controller.acceptCall();
            acceptButton.setVisible( false );
    	    rejectButton.setVisible( false );
    	    hangupButton.setVisible( true );
            if( ringClip != null )
            {
            	ringClip.close();
            	ringClip = null;
            }
        } );

		rejectButton = new ImageButton( Messages.get( "rechazar" ) );
        // The status panel is hidden before the enable check runs, so the call button comes back
        // enabled whenever dial text is present.
        rejectButton.addActionListener( ( ae ) -> {
        	controller.rejectCall();
    	    statusPanel.setVisible( false );
    	    callButton.setEnabled( !dialField.getText().isEmpty() && !statusPanel.isVisible() );
            if( ringClip != null )
            {
            	ringClip.close();
            	ringClip = null;
            }
        } );

		hangupButton = new ImageButton( Messages.get( "colgar" ) );
        // The status panel is hidden before the call button is re-enabled, as with reject. The
        // ring clip is left to the listener callbacks.
        hangupButton.addActionListener( ( ae ) -> {
        	controller.hangUp();
    	    statusPanel.setVisible( false );
    	    callButton.setEnabled( !dialField.getText().isEmpty() && !statusPanel.isVisible() );
        } );

        callerNameLabel = new HelpLabel( " " );
        callerNumberLabel = new HelpLabel( " " );
        timerLabel = new HelpLabel( " " );

        // Whether this panel is visible acts as the call-in-progress flag. The timer thread
        // updates only while it is visible, and the call button stays disabled while it is
        // visible.
        statusPanel = new WatermarkedPanel();
        statusPanel.setVisible( false );
	    statusPanel.setLayout( new GridBagLayout() );

        callInfoPanel = new WatermarkedPanel();
        callInfoPanel.setLayout( new GridBagLayout() );

        callInfoPanel.setLayout( new GridBagLayout() );
        // Rows 0 to 2 hold the three labels, each spanning three columns. Row 3 holds accept,
        // reject and hang up side by side, and their visibility tells an incoming call apart from
        // an active one.
        callInfoPanel.add( callerNameLabel, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0 ) );
        callInfoPanel.add( callerNumberLabel, new GridBagConstraints( 0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0 ) );
        callInfoPanel.add( timerLabel, new GridBagConstraints( 0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0 ) );
        callInfoPanel.add( acceptButton, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0 ) );
        callInfoPanel.add( rejectButton, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0 ) );
        callInfoPanel.add( hangupButton, new GridBagConstraints( 2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0 ) );

		// This icon sits inside statusPanel, so setLocked can show it only while a call status is
		// visible. Clicking it unlocks the desktop menu.
		recordButton = new ImagePanel( IconLoader.load( "grabacion.png", ThemeManager.mediumSpacing, ThemeManager.mediumSpacing, false, ThemeManager.darkGreen ) );
        statusPanel.add( callInfoPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0 ) );
        statusPanel.add( recordButton, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0 ) );
        recordButton.setVisible( false );
		recordButton.addMouseListener( new RecordButtonListener( this ) );

        // The callback re-evaluates whether the call button is enabled. callButton is assigned
        // only below, so this callback must not run before the constructor finishes.
        dialField = new KeypadPanel2( ( ae ) -> {
            callButton.setEnabled( !dialField.getText().isEmpty() && !statusPanel.isVisible() );
        }, controller );

		callButton = new ImageButton( Messages.get( "llamar" ) );
        callButton.addActionListener( ( ae ) -> {
        	// Dials the raw dial text. The panel itself changes only when the controller reports
        	// onCalling.
        	controller.makeCall( dialField.getText() );
        } );
        callButton.setEnabled( false );

		actionPanel = new WatermarkedPanel();
        actionPanel.setLayout( new GridBagLayout() );
        actionPanel.setVisible( false );
        actionPanel.add( dialField, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        actionPanel.add( callButton, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, ThemeManager.scale( 5 ), 0, ThemeManager.scale( 5 ) ), 0, 0 ) );

        rootPanel = new WatermarkedPanel();
        rootPanel.setLayout( new GridBagLayout() );
        // The status and dial areas sit in rows 0 and 998, and the tool buttons share row 999, so
        // the buttons stay below both. The phone button alone takes horizontal weight, which
        // pushes it to the east edge.
        rootPanel.add( statusPanel, new GridBagConstraints( 0, 0, 6, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 2, 0 ), 0, 0 ) );
        rootPanel.add( actionPanel, new GridBagConstraints( 0, 998, 6, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 2, 0 ), 0, 0 ) );
        rootPanel.add( keypadButton, new GridBagConstraints( 0, 999, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        rootPanel.add( agentsButton, new GridBagConstraints( 1, 999, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        rootPanel.add( personsButton, new GridBagConstraints( 2, 999, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        rootPanel.add( monitorButton, new GridBagConstraints( 3, 999, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        rootPanel.add( helpButton, new GridBagConstraints( 4, 999, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
        rootPanel.add( phoneButton, new GridBagConstraints( 5, 999, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );

        // Thread that updates the call timer every second
		
       	new RingTimerThread( this, "RelojSIP" ).start();
	}

    public WatermarkedPanel getPanel()
    {
        return rootPanel;
    }
    
    public void setConnected( boolean connected )
    {
        // Green when registered, red otherwise.
        phoneButton.setImage( IconLoader.load( "llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, false, connected ? ThemeManager.darkGreen : ThemeManager.darkRed ) );
    }

    public void showDisconnected( String text )
    {
        // Always turns the icon red. A null text skips the error dialog.
        phoneButton.setImage( IconLoader.load( "llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, false, ThemeManager.darkRed ) );
        if( text != null )
        {
        	Dialogs.showError( text );
        }
    }

    public void incomingCall( String info )
    {
    	// If parsing fails, these defaults remain: an empty quoted part and the raw info as the
    	// address.
    	String callerName = null, callerNumber = "", num = info;

        try
        {
	        // The quoted part runs from index 1 to the last quote. For the info "205" <205@host>,
	        // callerNumber becomes 205 and num becomes 205@host. Without a closing quote,
	        // substring throws, and the catch leaves callerName null.
	        callerNumber = info.substring( 1, info.lastIndexOf( "\"" ) );

	        // When the default charset is not named UTF-8, the text is encoded in the default
	        // charset and those bytes are decoded as UTF-8.
	        if( !Charset.defaultCharset().toString().equals( "UTF-8" ) )
	    	{
	    		callerNumber = new String( callerNumber.getBytes( Charset.defaultCharset() ), StandardCharsets.UTF_8 );
	    	}

	        num = info.substring( info.indexOf( "<" ) + 1, info.indexOf( ">" ) );

	    	callerName = findCallerName( callerNumber );
        }
        catch( Exception e )
        {
        }

    	// On a match, the name goes on top and the quoted part below. Otherwise the quoted part
    	// goes on top and the bracketed address below, so after a parse failure the lower label
    	// shows the whole raw info.
    	if( callerName != null )
        {
            callerNameLabel.setText( callerName );
            callerNumberLabel.setText( callerNumber );
        }
        else
        {
    		callerNameLabel.setText( callerNumber );
            callerNumberLabel.setText( num );
        }

        acceptButton.setVisible( true );
        rejectButton.setVisible( true );
        hangupButton.setVisible( false );
        
        statusPanel.setVisible( true );
        callButton.setEnabled( false );

        // A new ringtone starts only if no clip is playing, so repeated incoming events don't
        // stack clips.
        if( ringClip == null )
        {
        	ringClip = SpeechUtil.playClip( "ringtone.wav", Clip.LOOP_CONTINUOUSLY );
        }
        
        callStart = null;
    }

    public void outgoingCall( String info )
    {
    	// Unlike incomingCall, the whole info is used as the number unless it contains a quote.
    	String callerName = null, callerNumber = info, num = "";

        try
        {
        	// For a plain 5551234, num stays empty. Seven characters send the lookup to persons,
        	// and if nothing matches, the number goes on top with a blank line below it.
        	if( callerNumber.contains( "\"" ) )
        	{
        		callerNumber = info.substring( 1, info.lastIndexOf( "\"" ) );
        		num = info.substring( info.indexOf( "<" ) + 1, info.indexOf( ">" ) );
        	}
	    	callerName = findCallerName( callerNumber );

        }
        catch( Exception e )
        {
        }

        if( callerName != null )
        {
    		callerNameLabel.setText( callerName );
            callerNumberLabel.setText( callerNumber );
    	}
        else
        {
    		callerNameLabel.setText( callerNumber );
            callerNumberLabel.setText( num );
        }

        acceptButton.setVisible( false );
        rejectButton.setVisible( false );
        hangupButton.setVisible( true );
        statusPanel.setVisible( true );
        callButton.setEnabled( false );
        // The timer stays blank until callAnswered or the accept button stamps a start time.
        callStart = null;
    }

    // Numbers shorter than 4 digits are agent extensions, the rest are looked up among persons
    private String findCallerName( String callerNumber )
    {
    	// Any query failure or ClassCastException here reaches the caller's catch, which leaves
    	// the caller name null.
    	String callerName = null;
    	Vector<Vector<Value>> caller;
    	Vector<FilterCondition> columns = new Vector<FilterCondition>();;
        Vector<FilterNode> filter = new Vector<FilterNode>();

    	// The length counts characters, not digits: 205 goes to agents and 2050 to persons.
    	if( callerNumber.length() < 4 )
    	{
        	// Column 0 holds the name and column 1 holds field 12, which is cast to BooleanValue
        	// below.
        	filter.add( new FilterNode( new FilterCondition( AgentTable.getInstance().getField( 11 ) ), new TextValue( callerNumber ), 2 ) );
    		columns.add( new FilterCondition( AgentTable.getInstance().getNameField() ) );
    		columns.add( new FilterCondition( AgentTable.getInstance().getField( 12 ) ) );

    		caller = DatabaseSession.getInstance().query( AgentTable.getInstance(), columns, filter, 0, null, null, false );

            for( int i = 0; i < caller.size(); i++ )
            {
            	callerName = caller.elementAt( i ).elementAt( 0 ).asText();
        	    // The first row whose flag is false is returned at once. Rows flagged true still
        	    // leave their name in callerName as a fallback.
        	    if( !((BooleanValue)caller.elementAt( i ).elementAt( 1 ) ).getBoolean() )
        	    {
        	    	return callerName;
                }
            }
    	}
    	else
    	{
        	filter.add( new FilterNode( new FilterCondition( PersonaTable.getPersonaTable().getField( 9 ) ), new TextValue( callerNumber ), 2 ) );

    		columns.add( new FilterCondition( PersonaTable.getPersonaTable().getNameField() ) );
    		// Result columns: index 0 is the name, index 1 is field 41 (a boolean flag) and index
    		// 2 is field 23, which is unboxed as a Long.
    		columns.add( new FilterCondition( PersonaTable.getPersonaTable().getField( 41 ) ) );
    		columns.add( new FilterCondition( PersonaTable.getPersonaTable().getField( 23 ) ) );

    		caller = DatabaseSession.getInstance().query( PersonaTable.getPersonaTable(), columns, filter, 0, null, null, false );

            for( int i = 0; i < caller.size(); i++ )
            {
                callerName = caller.elementAt( i ).elementAt( 0 ).asText();
            	// A positive value in column 2 is put in front of the name. For example, 42 with
            	// the name X gives 42, a line break, then (X). A null value here throws during
            	// unboxing and ends in the caller's catch.
            	if( (Long)caller.elementAt( i ).elementAt( 2 ).getValue() > 0L )
            	{
            		callerName = caller.elementAt( i ).elementAt( 2 ).asText() + "\n(" + callerName + ")";
            	}
        	    if( !((BooleanValue)caller.elementAt( i ).elementAt( 1 ) ).getBoolean() )
        	    {
        	    	return callerName;
                }
            }
    	}
    	
    	// If every row is flagged true, this is the last row's name. With no rows it is null.
    	return callerName;
    }

    public void playRingback()
    {
    	// Any playing clip, whether a ringtone or an earlier ringback, is closed before a new loop
    	// starts, so only one clip loops at a time.
    	if( ringClip != null )
    	{
        	ringClip.close();
    	}

    	ringClip = SpeechUtil.playClip( "ringing.wav", Clip.LOOP_CONTINUOUSLY );
    	
   	}

    public void callAnswered()
    {
    	// Starts the timer the status panel shows and silences the ringback.
    	callStart = new Date();
    	if( ringClip != null )
    	{
        	ringClip.close();
        	ringClip = null;
    	}
   	}

    /**
     * Stops the loop, then plays three tones on a separate thread so the sleeps don't block the
     * calling thread. The status panel stays visible until reset runs.
     */
    public void callEnded()
    {
    	if( ringClip != null )
    	{
        	ringClip.close();
        	ringClip = null;
    	}
		
		( new Thread( () -> {
            try
            {
                SpeechUtil.play( "ringing2.wav" );

		        // A gap of 300 ms between tones. An interrupt here becomes a RuntimeException,
		        // which ends only this tone thread.
		        Thread.sleep( 100 * 3 );

                SpeechUtil.play( "ringing2.wav" );

		        Thread.sleep( 100 * 3 );

                SpeechUtil.play( "ringing2.wav" );
            }
            catch( Exception e )
            {
                throw new RuntimeException( e );
            }
		} ) ).start();
   	}

    /**
     * callStart is left as it is. With the status panel hidden, the timer thread skips it anyway.
     */
    public void reset()
    {
	    statusPanel.setVisible( false );
        dialField.setText( "" );
        callButton.setEnabled( false );
    	if( ringClip != null )
    	{
        	ringClip.close();
        	ringClip = null;
    	}
    }
    
    /**
     * While locked, the only tool shown is the keypad button, which then unlocks, plus the record
     * icon when a status is visible. Unlocking restores the buttons but leaves the dial area
     * hidden.
     */
    public void setLocked( boolean locked )
    {
        this.locked = locked;

        phoneButton.setVisible( !locked );
		agentsButton.setVisible( !locked );
		personsButton.setVisible( !locked );
		monitorButton.setVisible( !locked );
		helpButton.setVisible( !locked );
		callInfoPanel.setVisible( !locked );
		recordButton.setVisible( locked );

		if( locked )
		{
			actionPanel.setVisible( false );
		}
   	}
    // ===== The phone's events (SipPhoneListener), shown by the methods above =====

    public void onRegistered( boolean registered )
    {
        setConnected( registered );
    }

    public void onRegistrationFailed( String reason )
    {
        showDisconnected( reason );
    }

    public void onCalling( String number )
    {
        // The controller's number text goes through outgoingCall's parsing, which splits it only
        // if it contains a quote.
        outgoingCall( number );
    }

    public void onRinging()
    {
        playRingback();
    }

    public void onCalleePickup()
    {
        callAnswered();
    }

    public void onIncomingCall( String from )
    {
        incomingCall( from );
    }

    public void onCallError()
    {
        // A call error plays the end tones but does not hide the status panel. That happens only
        // on onIdle.
        callEnded();
    }

    public void onIdle()
    {
        reset();
    }
}

/*
 * EVERY TWO MINUTES, RELOADS THE "version" VALUE AND COMPARES IT AS TEXT WITH
 * Aplicacion.jarFileName; A GREATER VALUE MEANS A NEWER BUILD. IN SERVER, SUPER-SERVER OR
 * AUTO-LOGIN MODE, THE THREAD ENDS THE SESSION AND RESTARTS AT ONCE. OTHERWISE IT SHOWS A PANEL
 * WHOSE BUTTON DOES THE SAME, WITH A PAUSE IN THE PROMPTS.
 */
package com.taltetec.G4100.tasks;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

class VersionCheckThread extends Thread
{
    final UpdateChecker this_;

    VersionCheckThread( UpdateChecker this_, String name )
    {
        super( name );

        this.this_ = this_;
    }

    @Override
    public void run( )
    {
        int conteo = 0;

        while( true )
        {
            try
            {
                // THE WAIT COMES FIRST, SO THE FIRST CHECK HAPPENS TWO MINUTES AFTER START. AN
                // INTERRUPT FALLS INTO THE CATCH BELOW, AND THE LOOP GOES ON.
                Thread.sleep( 2 * 60 * 1000 );
                // THE CACHED DESCRIPTOR IS DROPPED BEFORE THE LOOKUP BELOW, SO A NEWLY PUBLISHED
                // VERSION IS NOTICED.
                DatabaseSession.getInstance( ).config.evictDescriptor( ValueCache.findDescriptor( "version" ) );

                // PLAIN STRING ORDER: "app-2.5" COUNTS AS NEWER THAN "app-2.4".
                if( ( ( TextValue ) ValueCache.getByName( "version" ) ).getText( ).compareTo( Aplicacion.jarFileName ) > 0 )
                {
                    if( Aplicacion.isServerMode || Aplicacion.isSuperServerMode || Aplicacion.isAutoLoginEnabled )
                    {
                        MenuActions.endSession( );
                        MenuActions.restartAndExit( );
                    }
                    else if( ++conteo <= 3 || conteo >= 20 ) // NO PROMPT FROM THE 4TH TO THE 19TH DETECTION
                    {
                        HelpLabel label = new HelpLabel( Messages.get( "seRecomiendaActualizarLaAplicacionParaContinuarUsandola" ) );
                        ImageButton act = new ImageButton( Messages.get( "actualizarAhora" ) );

                        // THE BUTTON RUNS THE SAME END-AND-RESTART STEPS AS THE UNATTENDED MODES.
                        act.addActionListener3( ( ActionEvent event ) ->
                        {
                            MenuActions.endSession( );
                            MenuActions.restartAndExit( );
                        }  );

                        WatermarkedPanel mypanel = new WatermarkedPanel( );

                        mypanel.setLayout2( new GridBagLayout( ) );
                        mypanel.addChild( label, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0 ) );
                        mypanel.addChild( act, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        ThemeManager.smallInsets, 0, 0 ) );

                        Dialogs.showPanel( mypanel, Messages.get( "confirmacion" ) );
                    }
                }
            }
            catch( Exception gror )
            {
                gror.printStackTrace( );
            }
        }
    }
}

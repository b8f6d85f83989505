/*
 * HOLDS THE SHARED CONTACTS PANEL AND THE CONTACT CHOSEN IN IT, AND STARTS THE BACKGROUND THREAD
 * THAT REFRESHES THAT PANEL. start MUST RUN BEFORE setEnabled(true) OR getPanel, SINCE BOTH USE
 * THE PANEL THAT start CREATES.
 */
package com.taltetec.G4100.tasks;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.a.contacts.ContactsPanel;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

public class ContactManager
{
    static ContactsPanel manager;
    static boolean enabled = false;
    static ImageValue contact = null;

    public static void setEnabled( boolean enable )
    {
        enabled = enable;

        if( enabled )
        {
            // EACH ENABLE RESETS THE PANEL; A DISABLE LEAVES THE PANEL AS IT IS.
            manager.reset( );
        }
    }

    public static boolean isEnabled( )
    {
        return enabled;
    }

    public static WatermarkedPanel getPanel( )
    {
        return manager.getContentPanel( );
    }

    public static void start( PointHandler callback )
    {
        // NOTE: THIS IS THE CONTACT POLLING THREAD:
        Thread thread = new ContactPollThread( "EscuchaContactos" );

        // THE PANEL EXISTS BEFORE THE THREAD STARTS, SO THE THREAD'S FIRST REFRESH FINDS IT.
        manager = new ContactsPanel( callback );

        thread.start( );
    }

    public static ImageValue getContact( )
    {
        return contact;
    }

    public static void setContact( ImageValue set )
    {
        contact = set;
    }
}

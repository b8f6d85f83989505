/*
 * Fetches mail for a set of accounts on a separate thread, then closes the progress dialog it was
 * given and shows the collected log.
 */
package com.taltetec.G4100.views;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.LogPanel;

/**
 * All state is fixed at construction. run reads model, progress and recipients, and the caller
 * picks the thread name.
 */
class MailCheckThread extends Thread
{
	final LogPanel model;
	final ProgressDialog progress;
	final Vector recipients;
	final MailConfigPanel owner;


	MailCheckThread ( MailConfigPanel owner, String name, LogPanel model, ProgressDialog progress, Vector recipients )
	{
		super ( name );
		this.owner = owner;
		this.model = model;
		this.progress = progress;
		this.recipients = recipients;
	}


	@Override
	public void run ()
	{
		// fetch the mail of the given accounts, then close the progress dialog and show the log
		EmailComposer.fetchAndStoreMail ( DatabaseSession.getInstance (), new FileStorage (), model, progress, recipients );
		// The dialog is closed only after fetchAndStoreMail returns, so it stays up for the whole
		// fetch.
		this.progress.close ();
		Dialogs.showErrorIn ( this.model, Messages.get( "comprobarCorreosAhora" ) );
	}
}

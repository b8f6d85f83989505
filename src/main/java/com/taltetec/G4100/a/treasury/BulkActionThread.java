/*
 * Runs on its own thread to write each of the owner's profit values into column 56 of the record
 * keyed by its product id. The shared progress dialog is reset after each update and closed at the
 * end. The component that fired the event is then asked to act again, and a success message
 * follows.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class BulkActionThread extends Thread
{
	final DocumentoComercial session;
	final ProgressDialog progress;
	final ActionEvent event;
	final ProfitabilityReport owner;

	BulkActionThread(ProfitabilityReport owner, String name, DocumentoComercial session, ProgressDialog progress, ActionEvent event)
	{
		super(name);
		this.owner = owner;
		this.session = session;
		this.progress = progress;
		this.event = event;
	}

	@Override
	public void run()
	{
		Vector columns = new Vector();
		columns.add(session.getColumn(56));
		// Each key must be a Long and each value a Value, or the casts below fail and the loop
		// stops.
		Iterator iter = owner.profitByProduct.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry e = (Map.Entry)iter.next();
			Vector observations = new Vector();
			observations.add((Value)e.getValue());
			DatabaseSession.getInstance().updateLinks(session, new LongValue(((Long)e.getKey()).longValue()), columns, observations);
			progress.reset();
		}
		// Closed only after every entry has been written.
		progress.close();
		// let the triggering component refresh itself
		if (event.getSource() instanceof ActionListener)
			((ActionListener)event.getSource()).actionPerformed(null);
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}
}

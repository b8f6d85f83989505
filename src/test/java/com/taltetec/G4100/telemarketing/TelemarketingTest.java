/*
 * Checks the telemarketing window (menu 1614) on a campaign made for the test, with one person who
 * has a unique phone number. A press of the call button should file one incident on that person,
 * with the sent-call message as its text, and leave CallManager with a call waiting. A confirmed
 * success should then mark the campaign row with the telemarketing_exito result, and a second
 * press of the call button should file no new incident for that person. The campaign setting is
 * restored afterwards, and CallManager's pending fields are cleared because no phone system polls
 * during this test.
 */
package com.taltetec.G4100.telemarketing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CampaignPersonTable;
import com.taltetec.G4100.tables.CampanaTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tasks.CallManager;
import com.taltetec.G4100.ui.panels.MainPanel;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Telemarketing (menu 1614) on the campaign the user last worked: the call button takes the
 * campaign's next person, shows the person, files the outgoing call as an incident and queues the
 * person's number for the phone system; a confirmed success takes the person out of the campaign.
 */
class TelemarketingTest {

	@Test
	void theCallButtonTakesTheNextPersonOfTheCampaignAndQueuesTheNumber() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		// "9" followed by nine digits, which makes the incident text that names this number unique
		// to the run.
		String phone = "9" + (System.nanoTime() % 100000000 + 100000000);
		LongValue person = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente " + phone), 9, new TextValue(phone));
		LongValue campaign = TestDatabase.insert(CampanaTable.getInstance(), 0, new TextValue("Campana " + phone));
		// Field 0 takes the campaign, field 1 the person, and field 6 takes 0.
		TestDatabase.insert(CampaignPersonTable.getInstance(), 0, campaign, 1, person, 6, new LongValue(0L));
		// The campaign setting is pointed at the new campaign before the window opens, and its old
		// value is kept for the finally block.
		Value before = TestDatabase.setSetting("telemarketing_campana", campaign);
		ChildWindow window = TestDesktop.open(1614);
		try {
			MainPanel view = (MainPanel) window.content;
			SwingUtilities.invokeAndWait(() -> view.callButton.getButton().doClick());
			Vector conditions = new Vector();
			// The incident is found by its text, the sent-call message with this number.
			conditions.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(2)), new TextValue(Messages.format("llamadaEnviadaA1", new String[] { phone }))));
			Vector columns = new Vector();
			columns.add(new FilterCondition(IncidentModule.getInstance().getField(1)));
			Vector incidents = session.queryFromStart(IncidentModule.getInstance(), columns, conditions);
			assertEquals(1, incidents.size(), "the call's incident");
			// Field 1 of the incident must be the person that the call button took.
			assertEquals(person, ((Vector) incidents.firstElement()).firstElement());
			// The call stays queued because nothing polls, which is why the finally block clears
			// it.
			assertFalse(CallManager.isIdle(), "the number waits for the phone system");

			// Success, confirmed: the call leaves the campaign with the success result, and the
			// next press finds no one else.
			Thread success = new Thread(view.newButton.getButton()::doClick);
			JOptionPane answer = TestDesktop.awaitDialog(JOptionPane.class, success::start);
			SwingUtilities.invokeAndWait(() -> answer.setValue(JOptionPane.OK_OPTION));
			// Waits up to 5000 ms for the click handler to finish after the confirmation.
			success.join(5000);
			conditions = new Vector();
			// The campaign's rows are filtered on field 0; the only row is the person's, and
			// fields 4 and 5 are read from it.
			conditions.add(new FilterNode(new FilterCondition(CampaignPersonTable.getInstance().getField(0)), campaign));
			columns = new Vector();
			columns.add(new FilterCondition(CampaignPersonTable.getInstance().getField(4)));
			columns.add(new FilterCondition(CampaignPersonTable.getInstance().getField(5)));
			Vector row = (Vector) session.queryFromStart(CampaignPersonTable.getInstance(), columns, conditions).firstElement();
			// A non-empty field 4 is the mark that the person has left the campaign.
			assertFalse(((Value) row.get(0)).isEmpty2(), "left the campaign");
			assertEquals(ValueCache.getByName("telemarketing_exito").getValue(), ((Value) row.get(1)).getValue());
			// A second press with no one left in the campaign; the count below is limited to
			// incidents on this person.
			SwingUtilities.invokeAndWait(() -> view.callButton.getButton().doClick());
			assertEquals(1, session.queryFromStart(IncidentModule.getInstance(), new Vector(List.of(new FilterCondition(IncidentModule.getInstance().getField(1)))),
					new Vector(List.of(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(1)), person)))).size(), "no second call");
		} finally {
			window.dispose();
			// The window is disposed and the setting restored even when an assertion fails.
			TestDatabase.setSetting("telemarketing_campana", before);
			// No phone system polls here: the queued call ends as its FIN would end it.
			for (String call : new String[] { "pendingNumber", "pendingCallId" }) {
				// The pending fields are set to null through reflection from this package, as FIN
				// would clear them.
				Field field = CallManager.class.getDeclaredField(call);
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}
}

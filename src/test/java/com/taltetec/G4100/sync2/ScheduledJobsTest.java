/*
 * Checks that SyncJobs.loadOptions picks only this agent's due scheduled tasks. The test swaps
 * Aplicacion.connectionState for an agent with key 9301 and inserts three tasks that differ in
 * executor or start time. It then compares the picked ids, and always restores the agent. The
 * class stops after 60 seconds, with the timeout run on a separate thread.
 */
package com.taltetec.G4100.sync2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.ScheduledTasks;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The background loops (scheduled-task thread, server console service) run the jobs loadOptions picks. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ScheduledJobsTest {

	@BeforeAll
	static void logIn() {
		// A headless run skips every test, because logging in needs the desktop.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	/**
	 * Inserts a scheduled task with item 0 set to 1, the given executor in item 2 and the start in
	 * item 4, and returns its key.
	 */
	static LongValue task(long executor, DateTime start) {
		ScheduledTasks tasks = ScheduledTasks.getInstance();
		Vector fields = new Vector();
		fields.add(tasks.getField(0));
		fields.add(tasks.getField(2));
		fields.add(tasks.getField(4));
		Vector values = new Vector();
		values.add(new LongValue(1L));
		values.add(new LongValue(executor));
		values.add(start);
		return DatabaseSession.getInstance().firstRecord(tasks, fields, values, true);
	}

	@Test
	void onlyThisAgentsTasksThatAreDueAreRun() {
		ReferenceValue agent = Aplicacion.connectionState;
		// The agent key 9301 is what the executor of the tasks below is matched against.
		Aplicacion.connectionState = new ReferenceValue(new LongValue(9301L), new NumericValue(0L), new TextValue(""));
		try {
			// One task due five minutes ago, one due a day ahead, and one due but for executor
			// 9302.
			LongValue due = task(9301, new DateTime(true).addMinutes(-5));
			LongValue later = task(9301, new DateTime(true).addDays(1));
			LongValue other = task(9302, new DateTime(true).addMinutes(-5));
			// The picked ids are compared as longs through getValue5; the full list is the failure
			// message.
			java.util.List<Long> picked = ((Vector<LongValue>) SyncJobs.loadOptions()).stream().map(LongValue::getValue5).toList();
			assertTrue(picked.contains(due.getValue5()), picked.toString());
			assertFalse(picked.contains(later.getValue5()));
			assertFalse(picked.contains(other.getValue5()));
		} finally {
			Aplicacion.connectionState = agent;
		}
	}
}

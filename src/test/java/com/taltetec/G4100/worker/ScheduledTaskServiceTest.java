/*
 * Inserts a due backup task for an invented machine and makes the application take that machine as
 * its own. It then runs the scheduled task service until the backup appears. While running, the
 * service is expected to find the task due, write a zip into the temp folder and move the task's
 * next run forward. Afterwards the test checks the copy's name, its entry count when opened with
 * the locale as password, and the new next run. The swapped connection state is restored whatever
 * happens.
 */
package com.taltetec.G4100.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ScheduledTasks;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The server console's scheduled tasks: a due daily backup of this machine is made and moved to tomorrow. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ScheduledTaskServiceTest {

	@Test
	void aDueBackupIsWrittenAndItsNextRunSet() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		// For a non-negative nanoTime this gives a number from 9,000,000 to 9,999,999; for
		// example, 123456789012 gives 9,789,012. That makes it unlikely to match a real executor.
		long machine = 9_000_000 + System.nanoTime() % 1_000_000;
		File folder = Files.createTempDirectory("copias").toFile();
		ScheduledTasks tasks = ScheduledTasks.getInstance();
		// as the backup dialog schedules it: type 2, executor, start, file, "<repetition>_<copies>"
		Vector fields = new Vector();
		fields.add(tasks.getField(0));
		fields.add(tasks.getField(2));
		fields.add(tasks.getField(4));
		fields.add(tasks.getField(6));
		fields.add(tasks.getField(7));
		Vector values = new Vector();
		values.add(new LongValue(2L));
		values.add(new LongValue(machine));
		// A start 30 minutes in the past makes the task due as soon as the service looks.
		values.add(new DateTime(true).addMinutes(-30));
		values.add(new TextValue(new File(folder, "copia.zip").getPath()));
		values.add(new TextValue("1_3"));
		// Inserts the row and returns its key, which nextRun reads later.
		LongValue task = DatabaseSession.getInstance().firstRecord(tasks, fields, values, true);

		// Saved so finally can restore it; the replacement names this machine so the service
		// treats the task as its own.
		ReferenceValue agent = Aplicacion.connectionState;
		Aplicacion.connectionState = new ReferenceValue(new LongValue(machine), new NumericValue(0L), new TextValue(""));
		ScheduledTaskService service = new ScheduledTaskService();
		try {
			service.start();
			// Polls every 50 ms, at most 200 times (10 s), until the folder holds a file and the
			// next run is no longer before now.
			for (int i = 0; i < 200 && (folder.list().length == 0 || nextRun(task).compareWith(new DateTime(true)) < 0); i++)
				Thread.sleep(50);
		} finally {
			// Stopping and restoring in finally keeps the invented machine from leaking into other
			// tests.
			service.stop();
			Aplicacion.connectionState = agent;
		}
		String[] copies = folder.list();
		assertEquals(1, copies.length);
		assertTrue(copies[0].startsWith("copia_") && copies[0].endsWith(".zip"), copies[0]);
		// zip4j opens the copy with the characters of Aplicacion.locale as its password; more than
		// 10 entries shows the backup has content.
		assertTrue(new net.lingala.zip4j.ZipFile(new File(folder, copies[0]), Aplicacion.locale.toCharArray()).getFileHeaders().size() > 10);
		// A next run more than 23 hours ahead means it moved about a day forward.
		assertTrue(nextRun(task).compareWith(new DateTime(true).addMinutes(23 * 60)) > 0);
	}

	static DateTime nextRun(LongValue task) {
		Vector columns = new Vector();
		// Reads field 4, the start column set at insertion, which the service rewrites as the next
		// run.
		columns.add(new FilterCondition(ScheduledTasks.getInstance().getField(4)));
		return (DateTime) DatabaseSession.getInstance().fetchValues(ScheduledTasks.getInstance(), columns, task).firstElement();
	}
}

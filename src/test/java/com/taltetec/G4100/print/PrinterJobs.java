package com.taltetec.G4100.print;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.function.Executable;

/**
 * The jobs of this machine's printer (stubs/printer.sh, which run-tests.sh starts): a PDF file
 * each, named after the job's number, in target/printer/NAMESPACE/out.
 */
public class PrinterJobs {

	/** Runs print and returns the files of the count jobs that the printer takes then, in their order, once written; fails after 30 s. */
	public static List<File> print(int count, Executable print) throws Throwable {
		File out = new File("target/printer/" + Files.readSymbolicLink(Path.of("/proc/self/ns/net")).toString().replaceAll("\\D", "") + "/out");
		Set<File> before = new HashSet<>(Arrays.asList(out.listFiles() == null ? new File[0] : out.listFiles()));
		print.execute();
		for (int i = 0; i < 120; i++) {
			List<File> jobs = new ArrayList<>();
			for (File job : out.listFiles() == null ? new File[0] : out.listFiles())
				if (!before.contains(job) && written(job))
					jobs.add(job);
			if (jobs.size() >= count) {
				jobs.sort(Comparator.comparingInt(job -> Integer.parseInt(job.getName().replaceAll("^job_(\\d+)-.*", "$1"))));
				return jobs;
			}
			Thread.sleep(250);
		}
		return fail("the printer took fewer than " + count + " jobs within 30 s (its log: target/printer/NAMESPACE/error_log)");
	}

	/** Whether the file holds a whole PDF: it ends with its end-of-file mark. */
	static boolean written(File job) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(job, "r")) {
			if (file.length() < 8)
				return false;
			byte[] end = new byte[8];
			file.seek(file.length() - 8);
			file.readFully(end);
			return new String(end).contains("%%EOF");
		}
	}
}

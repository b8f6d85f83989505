// Stand-in for the DBF reader net.iryndin.jdbf (not served on Maven Central): only the members the code uses, handing on to javadbf (com.linuxense.javadbf).
package net.iryndin.jdbf.core;

import com.linuxense.javadbf.DBFRow;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * One record of a DBF file. Text is decoded with the charset the reader was opened with; a
 * different charset set with setStringCharset decodes the same bytes again with that one.
 */
public class DbfRecord {
	private final DBFRow row;
	private final Charset readCharset;
	private Charset stringCharset;

	public DbfRecord(DBFRow row, Charset readCharset) {
		this.row = row;
		this.readCharset = readCharset;
		this.stringCharset = readCharset;
	}

	public void setStringCharset(Charset charset) {
		this.stringCharset = charset;
	}

	public boolean isDeleted() {
		return row.isDeleted();
	}

	/** The field's text, right-trimmed, or null when the field is empty. */
	public String getString(String fieldName) {
		String text = row.getString(fieldName);
		if (text == null || stringCharset.equals(readCharset)) {
			return text;
		}
		return new String(text.getBytes(readCharset), stringCharset);
	}

	/** The field's date, or null when it is empty or not a date. */
	public Date getDate(String fieldName) {
		try {
			return row.getDate(fieldName);
		} catch (RuntimeException notADate) {
			return null;
		}
	}
}

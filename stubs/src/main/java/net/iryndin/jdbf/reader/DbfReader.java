// Stand-in for the DBF reader net.iryndin.jdbf (not served on Maven Central): only the members the code uses, handing on to javadbf (com.linuxense.javadbf).
package net.iryndin.jdbf.reader;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.iryndin.jdbf.core.DbfField;
import net.iryndin.jdbf.core.DbfFieldTypeEnum;
import net.iryndin.jdbf.core.DbfMetadata;
import net.iryndin.jdbf.core.DbfRecord;

/** Reads a DBF file record by record; javadbf passes over the records marked deleted. */
public class DbfReader implements AutoCloseable {
	/** The charset text fields are read with: the one DBF files written on Windows use. */
	private static final Charset CHARSET = Charset.forName("cp1252");

	private final DBFReader reader;
	private final DbfMetadata metadata;

	public DbfReader(File file) throws IOException {
		reader = new DBFReader(new BufferedInputStream(new FileInputStream(file)), CHARSET);
		List<DbfField> fields = new ArrayList<>();
		for (int i = 0; i < reader.getFieldCount(); i++) {
			DBFField field = reader.getField(i);
			fields.add(new DbfField(field.getName(), DbfFieldTypeEnum.fromCode(field.getType().getCharCode())));
		}
		metadata = new DbfMetadata(fields);
	}

	public DbfMetadata getMetadata() {
		return metadata;
	}

	/** The next record, or null at the end of the file. */
	public DbfRecord read() {
		DBFRow row = reader.nextRow();
		return row == null ? null : new DbfRecord(row, CHARSET);
	}

	@Override
	public void close() {
		reader.close();
	}
}

// Stand-in for the DBF reader net.iryndin.jdbf (not served on Maven Central): only the members the code uses, handing on to javadbf (com.linuxense.javadbf).
package net.iryndin.jdbf.core;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The header of a DBF file: its fields, in file order. */
public class DbfMetadata {
	private final List<DbfField> fields;

	public DbfMetadata(List<DbfField> fields) {
		this.fields = fields;
	}

	public Collection<DbfField> getFields() {
		return Collections.unmodifiableList(fields);
	}
}

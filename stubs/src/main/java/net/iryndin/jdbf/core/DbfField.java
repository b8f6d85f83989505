// Stand-in for the DBF reader net.iryndin.jdbf (not served on Maven Central): only the members the code uses, handing on to javadbf (com.linuxense.javadbf).
package net.iryndin.jdbf.core;

/** One field (column) of a DBF file: its name and type. */
public class DbfField {
	private final String name;
	private final DbfFieldTypeEnum type;

	public DbfField(String name, DbfFieldTypeEnum type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DbfFieldTypeEnum getType() {
		return type;
	}
}

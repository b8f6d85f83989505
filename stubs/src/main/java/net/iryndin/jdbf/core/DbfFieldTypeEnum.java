// Stand-in for the DBF reader net.iryndin.jdbf (not served on Maven Central): only the members the code uses, handing on to javadbf (com.linuxense.javadbf).
package net.iryndin.jdbf.core;

/** The types a DBF field can have, by the one-letter code in the file header. */
public enum DbfFieldTypeEnum {
	Character('C'), Numeric('N'), Float('F'), Logical('L'), Date('D'), DateTime('T'), Timestamp('@'),
	Memo('M'), Integer('I'), Double('O'), Currency('Y'), General('G'), Other('?');

	private final char code;

	DbfFieldTypeEnum(char code) {
		this.code = code;
	}

	/** The type written with this code in a DBF header; Other when the code is not known. */
	public static DbfFieldTypeEnum fromCode(char code) {
		for (DbfFieldTypeEnum type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return Other;
	}
}

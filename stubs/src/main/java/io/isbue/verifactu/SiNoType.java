// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of SiNoType. */
@XmlType(name = "SiNoType")
@XmlEnum
public enum SiNoType {

	@XmlEnumValue("S")
	S("S"),
	@XmlEnumValue("N")
	N("N");

	private final String value;

	SiNoType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static SiNoType fromValue(String text) {
		for (SiNoType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

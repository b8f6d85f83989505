// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of CalificacionOperacionType. */
@XmlType(name = "CalificacionOperacionType")
@XmlEnum
public enum CalificacionOperacionType {

	@XmlEnumValue("S1")
	S_1("S1"),
	@XmlEnumValue("S2")
	S_2("S2"),
	@XmlEnumValue("N1")
	N_1("N1"),
	@XmlEnumValue("N2")
	N_2("N2");

	private final String value;

	CalificacionOperacionType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static CalificacionOperacionType fromValue(String text) {
		for (CalificacionOperacionType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

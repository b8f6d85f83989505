// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of PrimerRegistroCadenaType. */
@XmlType(name = "PrimerRegistroCadenaType")
@XmlEnum
public enum PrimerRegistroCadenaType {

	@XmlEnumValue("S")
	S("S");

	private final String value;

	PrimerRegistroCadenaType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static PrimerRegistroCadenaType fromValue(String text) {
		for (PrimerRegistroCadenaType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

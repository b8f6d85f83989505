// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of TipoDocumento. */
@XmlType(name = "TipoDocumento")
@XmlEnum
public enum TipoDocumento {

	@XmlEnumValue("Normal")
	NORMAL("Normal"),
	@XmlEnumValue("Abono")
	ABONO("Abono");

	private final String value;

	TipoDocumento(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static TipoDocumento fromValue(String text) {
		for (TipoDocumento c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of ClaveTipoComunicacionType. */
@XmlType(name = "ClaveTipoComunicacionType")
@XmlEnum
public enum ClaveTipoComunicacionType {

	@XmlEnumValue("A0")
	A_0("A0"),
	@XmlEnumValue("A1")
	A_1("A1");

	private final String value;

	ClaveTipoComunicacionType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static ClaveTipoComunicacionType fromValue(String text) {
		for (ClaveTipoComunicacionType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of CausaExencionType. */
@XmlType(name = "CausaExencionType")
@XmlEnum
public enum CausaExencionType {

	@XmlEnumValue("E1")
	E_1("E1"),
	@XmlEnumValue("E2")
	E_2("E2"),
	@XmlEnumValue("E3")
	E_3("E3"),
	@XmlEnumValue("E4")
	E_4("E4"),
	@XmlEnumValue("E5")
	E_5("E5"),
	@XmlEnumValue("E6")
	E_6("E6");

	private final String value;

	CausaExencionType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static CausaExencionType fromValue(String text) {
		for (CausaExencionType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of ClaveTipoFacturaType. */
@XmlType(name = "ClaveTipoFacturaType")
@XmlEnum
public enum ClaveTipoFacturaType {

	@XmlEnumValue("F1")
	F_1("F1"),
	@XmlEnumValue("F2")
	F_2("F2"),
	@XmlEnumValue("F3")
	F_3("F3"),
	@XmlEnumValue("F4")
	F_4("F4"),
	@XmlEnumValue("F5")
	F_5("F5"),
	@XmlEnumValue("F6")
	F_6("F6"),
	@XmlEnumValue("R1")
	R_1("R1"),
	@XmlEnumValue("R2")
	R_2("R2"),
	@XmlEnumValue("R3")
	R_3("R3"),
	@XmlEnumValue("R4")
	R_4("R4"),
	@XmlEnumValue("R5")
	R_5("R5"),
	@XmlEnumValue("AJ")
	AJ("AJ");

	private final String value;

	ClaveTipoFacturaType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static ClaveTipoFacturaType fromValue(String text) {
		for (ClaveTipoFacturaType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

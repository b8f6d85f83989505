// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of TipoOperacionSujetaNoExentaType. */
@XmlType(name = "TipoOperacionSujetaNoExentaType")
@XmlEnum
public enum TipoOperacionSujetaNoExentaType {

	@XmlEnumValue("S1")
	S_1("S1"),
	@XmlEnumValue("S2")
	S_2("S2"),
	@XmlEnumValue("S3")
	S_3("S3");

	private final String value;

	TipoOperacionSujetaNoExentaType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static TipoOperacionSujetaNoExentaType fromValue(String text) {
		for (TipoOperacionSujetaNoExentaType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** The values of EstadoRegistroType. */
@XmlType(name = "EstadoRegistroType")
@XmlEnum
public enum EstadoRegistroType {

	@XmlEnumValue("Correcto")
	CORRECTO("Correcto"),
	@XmlEnumValue("AceptadoConErrores")
	ACEPTADO_CON_ERRORES("AceptadoConErrores"),
	@XmlEnumValue("Incorrecto")
	INCORRECTO("Incorrecto");

	private final String value;

	EstadoRegistroType(String value) {
		this.value = value;
	}

	/** The text this value has in the XML. */
	public String value() {
		return value;
	}

	/** The value written as the given text in the XML. */
	public static EstadoRegistroType fromValue(String text) {
		for (EstadoRegistroType c : values()) {
			if (c.value.equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException(text);
	}
}

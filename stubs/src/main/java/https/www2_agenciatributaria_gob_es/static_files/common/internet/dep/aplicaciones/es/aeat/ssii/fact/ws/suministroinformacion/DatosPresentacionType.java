// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The DatosPresentacionType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatosPresentacionType", propOrder = {"csv", "timestampPresentacion"})
public class DatosPresentacionType {
	@XmlElement(name = "CSV")
	protected String csv;
	@XmlElement(name = "TimestampPresentacion")
	protected String timestampPresentacion;

	public String getCSV() {
		return csv;
	}

	public void setCSV(String value) {
		this.csv = value;
	}

	public String getTimestampPresentacion() {
		return timestampPresentacion;
	}

	public void setTimestampPresentacion(String value) {
		this.timestampPresentacion = value;
	}
}

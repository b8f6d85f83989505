// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The RespuestaLRBajaFRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaLRBajaFRecibidasType", propOrder = {"csv", "estadoEnvio", "respuestaLinea"})
public class RespuestaLRBajaFRecibidasType {
	@XmlElement(name = "CSV")
	protected String csv;
	@XmlElement(name = "EstadoEnvio")
	protected EstadoEnvioType estadoEnvio;
	@XmlElement(name = "RespuestaLinea")
	protected List<RespuestaRecibidaType> respuestaLinea;

	public String getCSV() {
		return csv;
	}

	public void setCSV(String value) {
		this.csv = value;
	}

	public EstadoEnvioType getEstadoEnvio() {
		return estadoEnvio;
	}

	public void setEstadoEnvio(EstadoEnvioType value) {
		this.estadoEnvio = value;
	}

	/** The live list of RespuestaLinea entries; add to it to send more. */
	public List<RespuestaRecibidaType> getRespuestaLinea() {
		if (respuestaLinea == null) {
			respuestaLinea = new ArrayList<>();
		}
		return respuestaLinea;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DatosPresentacionType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The RespuestaLRFEmitidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaLRFEmitidasType", propOrder = {"csv", "datosPresentacion", "estadoEnvio", "respuestaLinea"})
public class RespuestaLRFEmitidasType {
	@XmlElement(name = "CSV")
	protected String csv;
	@XmlElement(name = "DatosPresentacion")
	protected DatosPresentacionType datosPresentacion;
	@XmlElement(name = "EstadoEnvio")
	protected EstadoEnvioType estadoEnvio;
	@XmlElement(name = "RespuestaLinea")
	protected List<RespuestaExpedidaType> respuestaLinea;

	public String getCSV() {
		return csv;
	}

	public void setCSV(String value) {
		this.csv = value;
	}

	public DatosPresentacionType getDatosPresentacion() {
		return datosPresentacion;
	}

	public void setDatosPresentacion(DatosPresentacionType value) {
		this.datosPresentacion = value;
	}

	public EstadoEnvioType getEstadoEnvio() {
		return estadoEnvio;
	}

	public void setEstadoEnvio(EstadoEnvioType value) {
		this.estadoEnvio = value;
	}

	/** The live list of RespuestaLinea entries; add to it to send more. */
	public List<RespuestaExpedidaType> getRespuestaLinea() {
		if (respuestaLinea == null) {
			respuestaLinea = new ArrayList<>();
		}
		return respuestaLinea;
	}
}

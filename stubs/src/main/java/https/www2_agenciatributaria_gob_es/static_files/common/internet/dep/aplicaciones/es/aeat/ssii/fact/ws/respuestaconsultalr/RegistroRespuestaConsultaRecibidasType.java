// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DatosPresentacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The RegistroRespuestaConsultaRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistroRespuestaConsultaRecibidasType", propOrder = {"idFactura", "datosFacturaRecibida", "datosPresentacion"})
public class RegistroRespuestaConsultaRecibidasType {
	@XmlElement(name = "IDFactura")
	protected IDFacturaRecibidaType idFactura;
	@XmlElement(name = "DatosFacturaRecibida")
	protected FacturaRecibidaType datosFacturaRecibida;
	// Unlike the generated class, this stub has no EstadoFactura field. JAXB skips that element
	// when unmarshalling, so a queried record's registration and matching status cannot be read
	// from it.
	@XmlElement(name = "DatosPresentacion")
	protected DatosPresentacionType datosPresentacion;

	public IDFacturaRecibidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaRecibidaType value) {
		this.idFactura = value;
	}

	public FacturaRecibidaType getDatosFacturaRecibida() {
		return datosFacturaRecibida;
	}

	public void setDatosFacturaRecibida(FacturaRecibidaType value) {
		this.datosFacturaRecibida = value;
	}

	public DatosPresentacionType getDatosPresentacion() {
		return datosPresentacion;
	}

	public void setDatosPresentacion(DatosPresentacionType value) {
		this.datosPresentacion = value;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DatosPresentacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaExpedidaType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The RegistroRespuestaConsultaEmitidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistroRespuestaConsultaEmitidasType", propOrder = {"idFactura", "datosFacturaEmitida", "datosPresentacion"})
public class RegistroRespuestaConsultaEmitidasType {
	@XmlElement(name = "IDFactura")
	protected IDFacturaExpedidaType idFactura;
	@XmlElement(name = "DatosFacturaEmitida")
	protected FacturaExpedidaType datosFacturaEmitida;
	// Unlike the generated class, this stub has no EstadoFactura field. JAXB skips that element
	// when unmarshalling, so a queried record's registration and matching status cannot be read
	// from it.
	@XmlElement(name = "DatosPresentacion")
	protected DatosPresentacionType datosPresentacion;

	public IDFacturaExpedidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaExpedidaType value) {
		this.idFactura = value;
	}

	public FacturaExpedidaType getDatosFacturaEmitida() {
		return datosFacturaEmitida;
	}

	public void setDatosFacturaEmitida(FacturaExpedidaType value) {
		this.datosFacturaEmitida = value;
	}

	public DatosPresentacionType getDatosPresentacion() {
		return datosPresentacion;
	}

	public void setDatosPresentacion(DatosPresentacionType value) {
		this.datosPresentacion = value;
	}
}

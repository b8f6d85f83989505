// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The RespuestaRecibidaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaRecibidaType", propOrder = {"idFactura", "estadoRegistro", "descripcionErrorRegistro"})
public class RespuestaRecibidaType {
	@XmlElement(name = "IDFactura")
	protected IDFacturaRecibidaType idFactura;
	@XmlElement(name = "EstadoRegistro")
	protected EstadoRegistroType estadoRegistro;
	// Unlike the generated class, this stub has no CodigoErrorRegistro field beside this text.
	// JAXB skips that element when unmarshalling, so a response line's error code is not available
	// here.
	@XmlElement(name = "DescripcionErrorRegistro")
	protected String descripcionErrorRegistro;

	public IDFacturaRecibidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaRecibidaType value) {
		this.idFactura = value;
	}

	public EstadoRegistroType getEstadoRegistro() {
		return estadoRegistro;
	}

	public void setEstadoRegistro(EstadoRegistroType value) {
		this.estadoRegistro = value;
	}

	public String getDescripcionErrorRegistro() {
		return descripcionErrorRegistro;
	}

	public void setDescripcionErrorRegistro(String value) {
		this.descripcionErrorRegistro = value;
	}
}

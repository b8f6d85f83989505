// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The RespuestaExpedidaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaExpedidaType", propOrder = {"idFactura", "estadoRegistro", "descripcionErrorRegistro"})
public class RespuestaExpedidaType {
	@XmlElement(name = "IDFactura")
	protected IDFacturaExpedidaType idFactura;
	@XmlElement(name = "EstadoRegistro")
	protected EstadoRegistroType estadoRegistro;
	@XmlElement(name = "DescripcionErrorRegistro")
	protected String descripcionErrorRegistro;

	public IDFacturaExpedidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaExpedidaType value) {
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

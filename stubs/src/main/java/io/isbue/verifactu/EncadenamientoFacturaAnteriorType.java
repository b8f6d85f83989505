// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The EncadenamientoFacturaAnteriorType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncadenamientoFacturaAnteriorType", propOrder = {"idEmisorFactura", "numSerieFactura", "fechaExpedicionFactura", "huella"})
public class EncadenamientoFacturaAnteriorType {
	@XmlElement(name = "IDEmisorFactura")
	protected String idEmisorFactura;
	@XmlElement(name = "NumSerieFactura")
	protected String numSerieFactura;
	@XmlElement(name = "FechaExpedicionFactura")
	protected String fechaExpedicionFactura;
	@XmlElement(name = "Huella")
	protected String huella;

	public String getIDEmisorFactura() {
		return idEmisorFactura;
	}

	public void setIDEmisorFactura(String value) {
		this.idEmisorFactura = value;
	}

	public String getNumSerieFactura() {
		return numSerieFactura;
	}

	public void setNumSerieFactura(String value) {
		this.numSerieFactura = value;
	}

	public String getFechaExpedicionFactura() {
		return fechaExpedicionFactura;
	}

	public void setFechaExpedicionFactura(String value) {
		this.fechaExpedicionFactura = value;
	}

	public String getHuella() {
		return huella;
	}

	public void setHuella(String value) {
		this.huella = value;
	}
}

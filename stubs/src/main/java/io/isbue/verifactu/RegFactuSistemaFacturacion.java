// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The RegFactuSistemaFacturacion element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegFactuSistemaFacturacion", propOrder = {"cabecera", "registroFactura"})
@XmlRootElement(name = "RegFactuSistemaFacturacion")
public class RegFactuSistemaFacturacion {
	@XmlElement(name = "Cabecera")
	protected CabeceraType cabecera;
	@XmlElement(name = "RegistroFactura")
	protected List<RegistroFacturaType> registroFactura;

	public CabeceraType getCabecera() {
		return cabecera;
	}

	public void setCabecera(CabeceraType value) {
		this.cabecera = value;
	}

	/** The live list of RegistroFactura entries; add to it to send more. */
	public List<RegistroFacturaType> getRegistroFactura() {
		if (registroFactura == null) {
			registroFactura = new ArrayList<>();
		}
		return registroFactura;
	}
}

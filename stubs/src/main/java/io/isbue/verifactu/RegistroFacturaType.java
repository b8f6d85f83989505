// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The RegistroFacturaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistroFacturaType", propOrder = {"registroAlta"})
public class RegistroFacturaType {
	@XmlElement(name = "RegistroAlta")
	protected RegistroFacturacionAltaType registroAlta;

	public RegistroFacturacionAltaType getRegistroAlta() {
		return registroAlta;
	}

	public void setRegistroAlta(RegistroFacturacionAltaType value) {
		this.registroAlta = value;
	}
}

// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The Resultado element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resultado", propOrder = {"exito", "mensaje"})
public class Resultado {
	@XmlElement(name = "Exito")
	protected boolean exito;
	@XmlElement(name = "Mensaje")
	protected String mensaje;

	public boolean isExito() {
		return exito;
	}

	public void setExito(boolean value) {
		this.exito = value;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String value) {
		this.mensaje = value;
	}
}

// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The AlbaranResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlbaranResponse", propOrder = {"resultado", "albaran"})
public class AlbaranResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;
	@XmlElement(name = "Albaran")
	protected Documento albaran;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}

	public Documento getAlbaran() {
		return albaran;
	}

	public void setAlbaran(Documento value) {
		this.albaran = value;
	}
}

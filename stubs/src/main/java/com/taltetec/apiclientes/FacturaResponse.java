// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The FacturaResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FacturaResponse", propOrder = {"resultado", "factura"})
public class FacturaResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;
	@XmlElement(name = "Factura")
	protected Documento factura;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}

	public Documento getFactura() {
		return factura;
	}

	public void setFactura(Documento value) {
		this.factura = value;
	}
}

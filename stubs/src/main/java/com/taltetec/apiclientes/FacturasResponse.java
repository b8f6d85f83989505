// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The FacturasResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FacturasResponse", propOrder = {"resultado", "facturas"})
public class FacturasResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;
	@XmlElement(name = "Facturas")
	protected Facturas facturas;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}

	public Facturas getFacturas() {
		return facturas;
	}

	public void setFacturas(Facturas value) {
		this.facturas = value;
	}

	/** The Facturas element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"factura"})
	public static class Facturas {
		@XmlElement(name = "Factura")
		protected List<String> factura;

		/** The live list of Factura entries; add to it to send more. */
		public List<String> getFactura() {
			if (factura == null) {
				factura = new ArrayList<>();
			}
			return factura;
		}
	}
}

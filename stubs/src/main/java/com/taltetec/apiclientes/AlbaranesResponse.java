// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The AlbaranesResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlbaranesResponse", propOrder = {"resultado", "albaranes"})
public class AlbaranesResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;
	@XmlElement(name = "Albaranes")
	protected Albaranes albaranes;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}

	public Albaranes getAlbaranes() {
		return albaranes;
	}

	public void setAlbaranes(Albaranes value) {
		this.albaranes = value;
	}

	/** The Albaranes element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"albaran"})
	public static class Albaranes {
		@XmlElement(name = "Albaran")
		protected List<String> albaran;

		/** The live list of Albaran entries; add to it to send more. */
		public List<String> getAlbaran() {
			if (albaran == null) {
				albaran = new ArrayList<>();
			}
			return albaran;
		}
	}
}

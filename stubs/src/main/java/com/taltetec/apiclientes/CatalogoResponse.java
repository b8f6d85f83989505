// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The CatalogoResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CatalogoResponse", propOrder = {"resultado", "catalogo"})
public class CatalogoResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;
	@XmlElement(name = "Catalogo")
	protected Catalogo catalogo;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}

	public Catalogo getCatalogo() {
		return catalogo;
	}

	public void setCatalogo(Catalogo value) {
		this.catalogo = value;
	}

	/** The Catalogo element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"articulo"})
	public static class Catalogo {
		@XmlElement(name = "Articulo")
		protected List<Articulo> articulo;

		/** The live list of Articulo entries; add to it to send more. */
		public List<Articulo> getArticulo() {
			if (articulo == null) {
				articulo = new ArrayList<>();
			}
			return articulo;
		}
	}
}

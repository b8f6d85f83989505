// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The ExistenciasResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExistenciasResponse", propOrder = {"resultado", "existencias"})
public class ExistenciasResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;
	@XmlElement(name = "Existencias")
	protected Existencias existencias;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}

	public Existencias getExistencias() {
		return existencias;
	}

	public void setExistencias(Existencias value) {
		this.existencias = value;
	}

	/** The Existencias element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"articulo"})
	public static class Existencias {
		@XmlElement(name = "Articulo")
		protected List<Articulo> articulo;

		/** The live list of Articulo entries; add to it to send more. */
		public List<Articulo> getArticulo() {
			if (articulo == null) {
				articulo = new ArrayList<>();
			}
			return articulo;
		}

		/** The Articulo element of the messages. */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"codigo", "existencias"})
		public static class Articulo {
			@XmlElement(name = "Codigo")
			protected String codigo;
			@XmlElement(name = "Existencias")
			protected double existencias;

			public String getCodigo() {
				return codigo;
			}

			public void setCodigo(String value) {
				this.codigo = value;
			}

			public double getExistencias() {
				return existencias;
			}

			public void setExistencias(double value) {
				this.existencias = value;
			}
		}
	}
}

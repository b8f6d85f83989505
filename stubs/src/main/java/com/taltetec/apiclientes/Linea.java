// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/** The Linea element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Linea", propOrder = {"articulo", "cantidad", "precio", "iva", "descuento", "descuento2", "lote", "acabado", "serial", "observaciones"})
public class Linea {
	@XmlElement(name = "Articulo")
	protected Articulo articulo;
	@XmlElement(name = "Cantidad")
	protected double cantidad;
	@XmlElement(name = "Precio")
	protected double precio;
	@XmlElement(name = "Iva")
	protected double iva;
	@XmlElement(name = "Descuento")
	protected double descuento;
	@XmlElement(name = "Descuento2")
	protected double descuento2;
	@XmlElement(name = "Lote")
	protected Lote lote;
	@XmlElement(name = "Acabado")
	protected String acabado;
	@XmlElement(name = "Serial")
	protected String serial;
	@XmlElement(name = "Observaciones")
	protected String observaciones;

	public Articulo getArticulo() {
		return articulo;
	}

	public void setArticulo(Articulo value) {
		this.articulo = value;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double value) {
		this.cantidad = value;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double value) {
		this.precio = value;
	}

	public double getIva() {
		return iva;
	}

	public void setIva(double value) {
		this.iva = value;
	}

	public double getDescuento() {
		return descuento;
	}

	public void setDescuento(double value) {
		this.descuento = value;
	}

	public double getDescuento2() {
		return descuento2;
	}

	public void setDescuento2(double value) {
		this.descuento2 = value;
	}

	public Lote getLote() {
		return lote;
	}

	public void setLote(Lote value) {
		this.lote = value;
	}

	public String getAcabado() {
		return acabado;
	}

	public void setAcabado(String value) {
		this.acabado = value;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String value) {
		this.serial = value;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String value) {
		this.observaciones = value;
	}

	/** The Articulo element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"referencia", "descripcion"})
	public static class Articulo {
		@XmlElement(name = "Referencia")
		protected String referencia;
		@XmlElement(name = "Descripcion")
		protected String descripcion;

		public String getReferencia() {
			return referencia;
		}

		public void setReferencia(String value) {
			this.referencia = value;
		}

		public String getDescripcion() {
			return descripcion;
		}

		public void setDescripcion(String value) {
			this.descripcion = value;
		}
	}

	/** The Lote element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"referencia", "caducidad"})
	public static class Lote {
		@XmlElement(name = "Referencia")
		protected String referencia;
		@XmlElement(name = "Caducidad")
		protected XMLGregorianCalendar caducidad;

		public String getReferencia() {
			return referencia;
		}

		public void setReferencia(String value) {
			this.referencia = value;
		}

		public XMLGregorianCalendar getCaducidad() {
			return caducidad;
		}

		public void setCaducidad(XMLGregorianCalendar value) {
			this.caducidad = value;
		}
	}
}

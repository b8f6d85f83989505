// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/** The Documento element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Documento", propOrder = {"referencia", "fecha", "tipo", "descuento", "descuento2", "descuento3", "observaciones", "notas", "lineas"})
public class Documento {
	@XmlElement(name = "Referencia")
	protected String referencia;
	@XmlElement(name = "Fecha")
	protected XMLGregorianCalendar fecha;
	@XmlElement(name = "Tipo")
	protected TipoDocumento tipo;
	@XmlElement(name = "Descuento")
	protected double descuento;
	@XmlElement(name = "Descuento2")
	protected double descuento2;
	@XmlElement(name = "Descuento3")
	protected double descuento3;
	@XmlElement(name = "Observaciones")
	protected String observaciones;
	@XmlElement(name = "Notas")
	protected String notas;
	@XmlElement(name = "Lineas")
	protected List<Linea> lineas;

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String value) {
		this.referencia = value;
	}

	public XMLGregorianCalendar getFecha() {
		return fecha;
	}

	public void setFecha(XMLGregorianCalendar value) {
		this.fecha = value;
	}

	public TipoDocumento getTipo() {
		return tipo;
	}

	public void setTipo(TipoDocumento value) {
		this.tipo = value;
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

	public double getDescuento3() {
		return descuento3;
	}

	public void setDescuento3(double value) {
		this.descuento3 = value;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String value) {
		this.observaciones = value;
	}

	public String getNotas() {
		return notas;
	}

	public void setNotas(String value) {
		this.notas = value;
	}

	/** The live list of Lineas entries; add to it to send more. */
	public List<Linea> getLineas() {
		if (lineas == null) {
			lineas = new ArrayList<>();
		}
		return lineas;
	}
}

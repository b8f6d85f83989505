// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/** The Articulo element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Articulo", propOrder = {"codigo", "descripcion", "descripcionDetallada", "codigoBarras", "referenciaFabricante", "referenciaAlternativa", "familia", "marca", "modelo", "envase", "acotacion", "alto", "fondo", "frente", "diametro", "peso", "iva", "precioCompra", "precioVenta", "cantidadMinima", "descatalogado", "fechaActualizacion"})
public class Articulo {
	@XmlElement(name = "Codigo")
	protected String codigo;
	@XmlElement(name = "Descripcion")
	protected String descripcion;
	@XmlElement(name = "DescripcionDetallada")
	protected String descripcionDetallada;
	@XmlElement(name = "CodigoBarras")
	protected String codigoBarras;
	@XmlElement(name = "ReferenciaFabricante")
	protected String referenciaFabricante;
	@XmlElement(name = "ReferenciaAlternativa")
	protected String referenciaAlternativa;
	@XmlElement(name = "Familia")
	protected String familia;
	@XmlElement(name = "Marca")
	protected String marca;
	@XmlElement(name = "Modelo")
	protected String modelo;
	@XmlElement(name = "Envase")
	protected String envase;
	@XmlElement(name = "Acotacion")
	protected String acotacion;
	@XmlElement(name = "Alto")
	protected double alto;
	@XmlElement(name = "Fondo")
	protected double fondo;
	@XmlElement(name = "Frente")
	protected double frente;
	@XmlElement(name = "Diametro")
	protected double diametro;
	@XmlElement(name = "Peso")
	protected double peso;
	@XmlElement(name = "Iva")
	protected double iva;
	@XmlElement(name = "PrecioCompra")
	protected double precioCompra;
	@XmlElement(name = "PrecioVenta")
	protected double precioVenta;
	@XmlElement(name = "CantidadMinima")
	protected double cantidadMinima;
	@XmlElement(name = "Descatalogado")
	protected boolean descatalogado;
	@XmlElement(name = "FechaActualizacion")
	protected XMLGregorianCalendar fechaActualizacion;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String value) {
		this.codigo = value;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String value) {
		this.descripcion = value;
	}

	public String getDescripcionDetallada() {
		return descripcionDetallada;
	}

	public void setDescripcionDetallada(String value) {
		this.descripcionDetallada = value;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String value) {
		this.codigoBarras = value;
	}

	public String getReferenciaFabricante() {
		return referenciaFabricante;
	}

	public void setReferenciaFabricante(String value) {
		this.referenciaFabricante = value;
	}

	public String getReferenciaAlternativa() {
		return referenciaAlternativa;
	}

	public void setReferenciaAlternativa(String value) {
		this.referenciaAlternativa = value;
	}

	public String getFamilia() {
		return familia;
	}

	public void setFamilia(String value) {
		this.familia = value;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String value) {
		this.marca = value;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String value) {
		this.modelo = value;
	}

	public String getEnvase() {
		return envase;
	}

	public void setEnvase(String value) {
		this.envase = value;
	}

	public String getAcotacion() {
		return acotacion;
	}

	public void setAcotacion(String value) {
		this.acotacion = value;
	}

	public double getAlto() {
		return alto;
	}

	public void setAlto(double value) {
		this.alto = value;
	}

	public double getFondo() {
		return fondo;
	}

	public void setFondo(double value) {
		this.fondo = value;
	}

	public double getFrente() {
		return frente;
	}

	public void setFrente(double value) {
		this.frente = value;
	}

	public double getDiametro() {
		return diametro;
	}

	public void setDiametro(double value) {
		this.diametro = value;
	}

	public double getPeso() {
		return peso;
	}

	public void setPeso(double value) {
		this.peso = value;
	}

	public double getIva() {
		return iva;
	}

	public void setIva(double value) {
		this.iva = value;
	}

	public double getPrecioCompra() {
		return precioCompra;
	}

	public void setPrecioCompra(double value) {
		this.precioCompra = value;
	}

	public double getPrecioVenta() {
		return precioVenta;
	}

	public void setPrecioVenta(double value) {
		this.precioVenta = value;
	}

	public double getCantidadMinima() {
		return cantidadMinima;
	}

	public void setCantidadMinima(double value) {
		this.cantidadMinima = value;
	}

	public boolean isDescatalogado() {
		return descatalogado;
	}

	public void setDescatalogado(boolean value) {
		this.descatalogado = value;
	}

	public XMLGregorianCalendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(XMLGregorianCalendar value) {
		this.fechaActualizacion = value;
	}
}

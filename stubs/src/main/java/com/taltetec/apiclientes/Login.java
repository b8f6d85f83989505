// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The Login element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Login", propOrder = {"usuario", "clave", "empresa", "instalacion"})
public class Login {
	@XmlElement(name = "Usuario")
	protected String usuario;
	@XmlElement(name = "Clave")
	protected String clave;
	@XmlElement(name = "Empresa")
	protected int empresa;
	@XmlElement(name = "Instalacion")
	protected int instalacion;

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String value) {
		this.usuario = value;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String value) {
		this.clave = value;
	}

	public int getEmpresa() {
		return empresa;
	}

	public void setEmpresa(int value) {
		this.empresa = value;
	}

	public int getInstalacion() {
		return instalacion;
	}

	public void setInstalacion(int value) {
		this.instalacion = value;
	}
}

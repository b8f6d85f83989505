// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The ExistenciasRequest element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExistenciasRequest", propOrder = {"login"})
public class ExistenciasRequest {
	@XmlElement(name = "Login")
	protected Login login;

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login value) {
		this.login = value;
	}
}

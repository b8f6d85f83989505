// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The PersonaFisicaJuridicaESType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonaFisicaJuridicaESType", propOrder = {"nombreRazon", "nif"})
public class PersonaFisicaJuridicaESType {
	@XmlElement(name = "NombreRazon")
	protected String nombreRazon;
	@XmlElement(name = "NIF")
	protected String nif;

	public String getNombreRazon() {
		return nombreRazon;
	}

	public void setNombreRazon(String value) {
		this.nombreRazon = value;
	}

	public String getNIF() {
		return nif;
	}

	public void setNIF(String value) {
		this.nif = value;
	}
}

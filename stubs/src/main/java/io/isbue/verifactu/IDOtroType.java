// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The IDOtroType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IDOtroType", propOrder = {"codigoPais", "idType", "id"})
public class IDOtroType {
	@XmlElement(name = "CodigoPais")
	protected CountryType2 codigoPais;
	@XmlElement(name = "IDType")
	protected String idType;
	@XmlElement(name = "ID")
	protected String id;

	public CountryType2 getCodigoPais() {
		return codigoPais;
	}

	public void setCodigoPais(CountryType2 value) {
		this.codigoPais = value;
	}

	public String getIDType() {
		return idType;
	}

	public void setIDType(String value) {
		this.idType = value;
	}

	public String getID() {
		return id;
	}

	public void setID(String value) {
		this.id = value;
	}
}

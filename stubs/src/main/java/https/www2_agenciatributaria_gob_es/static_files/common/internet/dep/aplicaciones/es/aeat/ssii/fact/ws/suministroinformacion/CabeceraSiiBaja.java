// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The CabeceraSiiBaja element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CabeceraSiiBaja", propOrder = {"idVersionSii", "titular"})
public class CabeceraSiiBaja {
	@XmlElement(name = "IDVersionSii")
	protected String idVersionSii;
	@XmlElement(name = "Titular")
	protected PersonaFisicaJuridicaESType titular;

	public String getIDVersionSii() {
		return idVersionSii;
	}

	public void setIDVersionSii(String value) {
		this.idVersionSii = value;
	}

	public PersonaFisicaJuridicaESType getTitular() {
		return titular;
	}

	public void setTitular(PersonaFisicaJuridicaESType value) {
		this.titular = value;
	}
}

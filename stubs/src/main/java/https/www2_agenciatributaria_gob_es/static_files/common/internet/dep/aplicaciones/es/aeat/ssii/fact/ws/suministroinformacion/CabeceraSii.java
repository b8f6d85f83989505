// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The CabeceraSii element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CabeceraSii", propOrder = {"idVersionSii", "titular", "tipoComunicacion"})
public class CabeceraSii {
	@XmlElement(name = "IDVersionSii")
	protected String idVersionSii;
	@XmlElement(name = "Titular")
	protected PersonaFisicaJuridicaESType titular;
	@XmlElement(name = "TipoComunicacion")
	protected ClaveTipoComunicacionType tipoComunicacion;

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

	public ClaveTipoComunicacionType getTipoComunicacion() {
		return tipoComunicacion;
	}

	public void setTipoComunicacion(ClaveTipoComunicacionType value) {
		this.tipoComunicacion = value;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The PersonaFisicaJuridicaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonaFisicaJuridicaType", propOrder = {"nombreRazon", "nif", "idOtro"})
public class PersonaFisicaJuridicaType {
	@XmlElement(name = "NombreRazon")
	protected String nombreRazon;
	@XmlElement(name = "NIF")
	protected String nif;
	@XmlElement(name = "IDOtro")
	protected IDOtroType idOtro;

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

	public IDOtroType getIDOtro() {
		return idOtro;
	}

	public void setIDOtro(IDOtroType value) {
		this.idOtro = value;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The TipoSinDesgloseType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TipoSinDesgloseType", propOrder = {"sujeta"})
public class TipoSinDesgloseType {
	@XmlElement(name = "Sujeta")
	protected SujetaType sujeta;

	public SujetaType getSujeta() {
		return sujeta;
	}

	public void setSujeta(SujetaType value) {
		this.sujeta = value;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The SuministroLRFacturasEmitidas element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SuministroLRFacturasEmitidas", propOrder = {"cabecera", "registroLRFacturasEmitidas"})
@XmlRootElement(name = "SuministroLRFacturasEmitidas")
public class SuministroLRFacturasEmitidas {
	@XmlElement(name = "Cabecera")
	protected CabeceraSii cabecera;
	@XmlElement(name = "RegistroLRFacturasEmitidas")
	protected List<LRfacturasEmitidasType> registroLRFacturasEmitidas;

	public CabeceraSii getCabecera() {
		return cabecera;
	}

	public void setCabecera(CabeceraSii value) {
		this.cabecera = value;
	}

	/** The live list of RegistroLRFacturasEmitidas entries; add to it to send more. */
	public List<LRfacturasEmitidasType> getRegistroLRFacturasEmitidas() {
		if (registroLRFacturasEmitidas == null) {
			registroLRFacturasEmitidas = new ArrayList<>();
		}
		return registroLRFacturasEmitidas;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraSiiBaja;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The BajaLRFacturasEmitidas element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BajaLRFacturasEmitidas", propOrder = {"cabecera", "registroLRBajaExpedidas"})
@XmlRootElement(name = "BajaLRFacturasEmitidas")
public class BajaLRFacturasEmitidas {
	@XmlElement(name = "Cabecera")
	protected CabeceraSiiBaja cabecera;
	@XmlElement(name = "RegistroLRBajaExpedidas")
	protected List<LRBajaExpedidasType> registroLRBajaExpedidas;

	public CabeceraSiiBaja getCabecera() {
		return cabecera;
	}

	public void setCabecera(CabeceraSiiBaja value) {
		this.cabecera = value;
	}

	/** The live list of RegistroLRBajaExpedidas entries; add to it to send more. */
	public List<LRBajaExpedidasType> getRegistroLRBajaExpedidas() {
		if (registroLRBajaExpedidas == null) {
			registroLRBajaExpedidas = new ArrayList<>();
		}
		return registroLRBajaExpedidas;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The RespuestaConsultaLRFacturasRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaConsultaLRFacturasRecibidasType", propOrder = {"registroRespuestaConsultaLRFacturasRecibidas"})
public class RespuestaConsultaLRFacturasRecibidasType {
	@XmlElement(name = "RegistroRespuestaConsultaLRFacturasRecibidas")
	protected List<RegistroRespuestaConsultaRecibidasType> registroRespuestaConsultaLRFacturasRecibidas;

	/** The live list of RegistroRespuestaConsultaLRFacturasRecibidas entries; add to it to send more. */
	public List<RegistroRespuestaConsultaRecibidasType> getRegistroRespuestaConsultaLRFacturasRecibidas() {
		if (registroRespuestaConsultaLRFacturasRecibidas == null) {
			registroRespuestaConsultaLRFacturasRecibidas = new ArrayList<>();
		}
		return registroRespuestaConsultaLRFacturasRecibidas;
	}
}

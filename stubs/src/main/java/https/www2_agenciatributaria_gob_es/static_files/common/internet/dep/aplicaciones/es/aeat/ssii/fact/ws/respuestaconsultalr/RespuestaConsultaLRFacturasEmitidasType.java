// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The RespuestaConsultaLRFacturasEmitidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaConsultaLRFacturasEmitidasType", propOrder = {"registroRespuestaConsultaLRFacturasEmitidas"})
public class RespuestaConsultaLRFacturasEmitidasType {
	@XmlElement(name = "RegistroRespuestaConsultaLRFacturasEmitidas")
	protected List<RegistroRespuestaConsultaEmitidasType> registroRespuestaConsultaLRFacturasEmitidas;

	/** The live list of RegistroRespuestaConsultaLRFacturasEmitidas entries; add to it to send more. */
	public List<RegistroRespuestaConsultaEmitidasType> getRegistroRespuestaConsultaLRFacturasEmitidas() {
		if (registroRespuestaConsultaLRFacturasEmitidas == null) {
			registroRespuestaConsultaLRFacturasEmitidas = new ArrayList<>();
		}
		return registroRespuestaConsultaLRFacturasEmitidas;
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraConsultaSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The LRConsultaEmitidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LRConsultaEmitidasType", propOrder = {"cabecera", "filtroConsulta"})
public class LRConsultaEmitidasType {
	@XmlElement(name = "Cabecera")
	protected CabeceraConsultaSii cabecera;
	@XmlElement(name = "FiltroConsulta")
	protected LRFiltroEmitidasType filtroConsulta;

	public CabeceraConsultaSii getCabecera() {
		return cabecera;
	}

	public void setCabecera(CabeceraConsultaSii value) {
		this.cabecera = value;
	}

	public LRFiltroEmitidasType getFiltroConsulta() {
		return filtroConsulta;
	}

	public void setFiltroConsulta(LRFiltroEmitidasType value) {
		this.filtroConsulta = value;
	}
}

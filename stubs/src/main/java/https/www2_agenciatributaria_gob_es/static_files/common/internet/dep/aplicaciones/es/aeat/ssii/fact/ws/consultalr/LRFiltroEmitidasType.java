// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ContraparteConsultaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The LRFiltroEmitidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LRFiltroEmitidasType", propOrder = {"periodoLiquidacion", "contraparte"})
public class LRFiltroEmitidasType {
	@XmlElement(name = "PeriodoLiquidacion")
	protected RegistroSii.PeriodoLiquidacion periodoLiquidacion;
	@XmlElement(name = "Contraparte")
	protected ContraparteConsultaType contraparte;

	public RegistroSii.PeriodoLiquidacion getPeriodoLiquidacion() {
		return periodoLiquidacion;
	}

	public void setPeriodoLiquidacion(RegistroSii.PeriodoLiquidacion value) {
		this.periodoLiquidacion = value;
	}

	public ContraparteConsultaType getContraparte() {
		return contraparte;
	}

	public void setContraparte(ContraparteConsultaType value) {
		this.contraparte = value;
	}
}

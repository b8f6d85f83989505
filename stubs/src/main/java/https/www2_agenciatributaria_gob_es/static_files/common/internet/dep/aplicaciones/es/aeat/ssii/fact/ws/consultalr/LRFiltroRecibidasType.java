// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaConsulta1Type;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The LRFiltroRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LRFiltroRecibidasType", propOrder = {"periodoLiquidacion", "idFactura"})
public class LRFiltroRecibidasType {
	@XmlElement(name = "PeriodoLiquidacion")
	protected RegistroSii.PeriodoLiquidacion periodoLiquidacion;
	@XmlElement(name = "IDFactura")
	protected IDFacturaConsulta1Type idFactura;

	public RegistroSii.PeriodoLiquidacion getPeriodoLiquidacion() {
		return periodoLiquidacion;
	}

	public void setPeriodoLiquidacion(RegistroSii.PeriodoLiquidacion value) {
		this.periodoLiquidacion = value;
	}

	public IDFacturaConsulta1Type getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaConsulta1Type value) {
		this.idFactura = value;
	}
}

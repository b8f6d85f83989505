// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaNombreBCType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The LRBajaRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LRBajaRecibidasType", propOrder = {"periodoLiquidacion", "idFactura"})
public class LRBajaRecibidasType {
	@XmlElement(name = "PeriodoLiquidacion")
	protected RegistroSii.PeriodoLiquidacion periodoLiquidacion;
	@XmlElement(name = "IDFactura")
	protected IDFacturaRecibidaNombreBCType idFactura;

	public RegistroSii.PeriodoLiquidacion getPeriodoLiquidacion() {
		return periodoLiquidacion;
	}

	public void setPeriodoLiquidacion(RegistroSii.PeriodoLiquidacion value) {
		this.periodoLiquidacion = value;
	}

	public IDFacturaRecibidaNombreBCType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaRecibidaNombreBCType value) {
		this.idFactura = value;
	}
}

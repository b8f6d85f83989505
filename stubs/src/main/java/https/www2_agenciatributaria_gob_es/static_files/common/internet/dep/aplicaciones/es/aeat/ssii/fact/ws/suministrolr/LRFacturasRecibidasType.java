// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The LRFacturasRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LRFacturasRecibidasType", propOrder = {"periodoLiquidacion", "idFactura", "facturaRecibida"})
public class LRFacturasRecibidasType {
	@XmlElement(name = "PeriodoLiquidacion")
	protected RegistroSii.PeriodoLiquidacion periodoLiquidacion;
	@XmlElement(name = "IDFactura")
	protected IDFacturaRecibidaType idFactura;
	@XmlElement(name = "FacturaRecibida")
	protected FacturaRecibidaType facturaRecibida;

	public RegistroSii.PeriodoLiquidacion getPeriodoLiquidacion() {
		return periodoLiquidacion;
	}

	public void setPeriodoLiquidacion(RegistroSii.PeriodoLiquidacion value) {
		this.periodoLiquidacion = value;
	}

	public IDFacturaRecibidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaRecibidaType value) {
		this.idFactura = value;
	}

	public FacturaRecibidaType getFacturaRecibida() {
		return facturaRecibida;
	}

	public void setFacturaRecibida(FacturaRecibidaType value) {
		this.facturaRecibida = value;
	}
}

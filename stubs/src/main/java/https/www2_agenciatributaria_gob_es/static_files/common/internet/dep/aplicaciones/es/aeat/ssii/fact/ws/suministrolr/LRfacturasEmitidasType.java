// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The LRfacturasEmitidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LRfacturasEmitidasType", propOrder = {"periodoLiquidacion", "idFactura", "facturaExpedida"})
public class LRfacturasEmitidasType {
	@XmlElement(name = "PeriodoLiquidacion")
	protected RegistroSii.PeriodoLiquidacion periodoLiquidacion;
	@XmlElement(name = "IDFactura")
	protected IDFacturaExpedidaType idFactura;
	@XmlElement(name = "FacturaExpedida")
	protected FacturaExpedidaType facturaExpedida;

	public RegistroSii.PeriodoLiquidacion getPeriodoLiquidacion() {
		return periodoLiquidacion;
	}

	public void setPeriodoLiquidacion(RegistroSii.PeriodoLiquidacion value) {
		this.periodoLiquidacion = value;
	}

	public IDFacturaExpedidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaExpedidaType value) {
		this.idFactura = value;
	}

	public FacturaExpedidaType getFacturaExpedida() {
		return facturaExpedida;
	}

	public void setFacturaExpedida(FacturaExpedidaType value) {
		this.facturaExpedida = value;
	}
}

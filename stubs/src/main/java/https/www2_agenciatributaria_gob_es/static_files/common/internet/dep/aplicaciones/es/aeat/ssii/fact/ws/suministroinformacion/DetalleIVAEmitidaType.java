// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The DetalleIVAEmitidaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetalleIVAEmitidaType", propOrder = {"tipoImpositivo", "baseImponible", "cuotaRepercutida", "tipoRecargoEquivalencia", "cuotaRecargoEquivalencia"})
public class DetalleIVAEmitidaType {
	@XmlElement(name = "TipoImpositivo")
	protected String tipoImpositivo;
	@XmlElement(name = "BaseImponible")
	protected String baseImponible;
	@XmlElement(name = "CuotaRepercutida")
	protected String cuotaRepercutida;
	@XmlElement(name = "TipoRecargoEquivalencia")
	protected String tipoRecargoEquivalencia;
	@XmlElement(name = "CuotaRecargoEquivalencia")
	protected String cuotaRecargoEquivalencia;

	public String getTipoImpositivo() {
		return tipoImpositivo;
	}

	public void setTipoImpositivo(String value) {
		this.tipoImpositivo = value;
	}

	public String getBaseImponible() {
		return baseImponible;
	}

	public void setBaseImponible(String value) {
		this.baseImponible = value;
	}

	public String getCuotaRepercutida() {
		return cuotaRepercutida;
	}

	public void setCuotaRepercutida(String value) {
		this.cuotaRepercutida = value;
	}

	public String getTipoRecargoEquivalencia() {
		return tipoRecargoEquivalencia;
	}

	public void setTipoRecargoEquivalencia(String value) {
		this.tipoRecargoEquivalencia = value;
	}

	public String getCuotaRecargoEquivalencia() {
		return cuotaRecargoEquivalencia;
	}

	public void setCuotaRecargoEquivalencia(String value) {
		this.cuotaRecargoEquivalencia = value;
	}
}

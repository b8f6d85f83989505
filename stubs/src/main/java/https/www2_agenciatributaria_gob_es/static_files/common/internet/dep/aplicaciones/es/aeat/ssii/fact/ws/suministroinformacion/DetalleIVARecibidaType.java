// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The DetalleIVARecibidaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetalleIVARecibidaType", propOrder = {"tipoImpositivo", "baseImponible", "cuotaSoportada", "tipoRecargoEquivalencia", "cuotaRecargoEquivalencia", "porcentCompensacionREAGYP", "importeCompensacionREAGYP"})
public class DetalleIVARecibidaType {
	@XmlElement(name = "TipoImpositivo")
	protected String tipoImpositivo;
	@XmlElement(name = "BaseImponible")
	protected String baseImponible;
	@XmlElement(name = "CuotaSoportada")
	protected String cuotaSoportada;
	@XmlElement(name = "TipoRecargoEquivalencia")
	protected String tipoRecargoEquivalencia;
	@XmlElement(name = "CuotaRecargoEquivalencia")
	protected String cuotaRecargoEquivalencia;
	@XmlElement(name = "PorcentCompensacionREAGYP")
	protected String porcentCompensacionREAGYP;
	@XmlElement(name = "ImporteCompensacionREAGYP")
	protected String importeCompensacionREAGYP;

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

	public String getCuotaSoportada() {
		return cuotaSoportada;
	}

	public void setCuotaSoportada(String value) {
		this.cuotaSoportada = value;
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

	public String getPorcentCompensacionREAGYP() {
		return porcentCompensacionREAGYP;
	}

	public void setPorcentCompensacionREAGYP(String value) {
		this.porcentCompensacionREAGYP = value;
	}

	public String getImporteCompensacionREAGYP() {
		return importeCompensacionREAGYP;
	}

	public void setImporteCompensacionREAGYP(String value) {
		this.importeCompensacionREAGYP = value;
	}
}

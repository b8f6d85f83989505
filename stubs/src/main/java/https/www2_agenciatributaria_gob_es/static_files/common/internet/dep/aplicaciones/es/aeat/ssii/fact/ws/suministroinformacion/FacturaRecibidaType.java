// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The FacturaRecibidaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FacturaRecibidaType", propOrder = {"tipoFactura", "tipoRectificativa", "fechaOperacion", "claveRegimenEspecialOTrascendencia", "importeTotal", "descripcionOperacion", "desgloseFactura", "contraparte", "fechaRegContable", "cuotaDeducible"})
public class FacturaRecibidaType {
	@XmlElement(name = "TipoFactura")
	protected ClaveTipoFacturaType tipoFactura;
	@XmlElement(name = "TipoRectificativa")
	protected String tipoRectificativa;
	@XmlElement(name = "FechaOperacion")
	protected String fechaOperacion;
	@XmlElement(name = "ClaveRegimenEspecialOTrascendencia")
	protected String claveRegimenEspecialOTrascendencia;
	@XmlElement(name = "ImporteTotal")
	protected String importeTotal;
	@XmlElement(name = "DescripcionOperacion")
	protected String descripcionOperacion;
	@XmlElement(name = "DesgloseFactura")
	protected DesgloseFacturaRecibidasType desgloseFactura;
	@XmlElement(name = "Contraparte")
	protected PersonaFisicaJuridicaType contraparte;
	@XmlElement(name = "FechaRegContable")
	protected String fechaRegContable;
	@XmlElement(name = "CuotaDeducible")
	protected String cuotaDeducible;

	public ClaveTipoFacturaType getTipoFactura() {
		return tipoFactura;
	}

	public void setTipoFactura(ClaveTipoFacturaType value) {
		this.tipoFactura = value;
	}

	public String getTipoRectificativa() {
		return tipoRectificativa;
	}

	public void setTipoRectificativa(String value) {
		this.tipoRectificativa = value;
	}

	public String getFechaOperacion() {
		return fechaOperacion;
	}

	public void setFechaOperacion(String value) {
		this.fechaOperacion = value;
	}

	public String getClaveRegimenEspecialOTrascendencia() {
		return claveRegimenEspecialOTrascendencia;
	}

	public void setClaveRegimenEspecialOTrascendencia(String value) {
		this.claveRegimenEspecialOTrascendencia = value;
	}

	public String getImporteTotal() {
		return importeTotal;
	}

	public void setImporteTotal(String value) {
		this.importeTotal = value;
	}

	public String getDescripcionOperacion() {
		return descripcionOperacion;
	}

	public void setDescripcionOperacion(String value) {
		this.descripcionOperacion = value;
	}

	public DesgloseFacturaRecibidasType getDesgloseFactura() {
		return desgloseFactura;
	}

	public void setDesgloseFactura(DesgloseFacturaRecibidasType value) {
		this.desgloseFactura = value;
	}

	public PersonaFisicaJuridicaType getContraparte() {
		return contraparte;
	}

	public void setContraparte(PersonaFisicaJuridicaType value) {
		this.contraparte = value;
	}

	public String getFechaRegContable() {
		return fechaRegContable;
	}

	public void setFechaRegContable(String value) {
		this.fechaRegContable = value;
	}

	public String getCuotaDeducible() {
		return cuotaDeducible;
	}

	public void setCuotaDeducible(String value) {
		this.cuotaDeducible = value;
	}
}

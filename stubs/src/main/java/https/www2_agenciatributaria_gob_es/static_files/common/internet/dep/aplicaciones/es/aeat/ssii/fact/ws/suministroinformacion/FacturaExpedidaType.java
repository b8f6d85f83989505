// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The FacturaExpedidaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FacturaExpedidaType", propOrder = {"tipoFactura", "tipoRectificativa", "claveRegimenEspecialOTrascendencia", "importeTotal", "descripcionOperacion", "contraparte", "tipoDesglose"})
public class FacturaExpedidaType {
	@XmlElement(name = "TipoFactura")
	protected ClaveTipoFacturaType tipoFactura;
	@XmlElement(name = "TipoRectificativa")
	protected String tipoRectificativa;
	@XmlElement(name = "ClaveRegimenEspecialOTrascendencia")
	protected String claveRegimenEspecialOTrascendencia;
	@XmlElement(name = "ImporteTotal")
	protected String importeTotal;
	@XmlElement(name = "DescripcionOperacion")
	protected String descripcionOperacion;
	@XmlElement(name = "Contraparte")
	protected PersonaFisicaJuridicaType contraparte;
	@XmlElement(name = "TipoDesglose")
	protected TipoDesglose tipoDesglose;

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

	public PersonaFisicaJuridicaType getContraparte() {
		return contraparte;
	}

	public void setContraparte(PersonaFisicaJuridicaType value) {
		this.contraparte = value;
	}

	public TipoDesglose getTipoDesglose() {
		return tipoDesglose;
	}

	public void setTipoDesglose(TipoDesglose value) {
		this.tipoDesglose = value;
	}

	/** The TipoDesglose element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"desgloseFactura"})
	public static class TipoDesglose {
		@XmlElement(name = "DesgloseFactura")
		protected TipoSinDesgloseType desgloseFactura;

		public TipoSinDesgloseType getDesgloseFactura() {
			return desgloseFactura;
		}

		public void setDesgloseFactura(TipoSinDesgloseType value) {
			this.desgloseFactura = value;
		}
	}
}

// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The DetalleType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetalleType", propOrder = {"claveRegimen", "calificacionOperacion", "tipoImpositivo", "baseImponibleOimporteNoSujeto", "cuotaRepercutida"})
public class DetalleType {
	// This stub maps only these five children, whereas the published DetalleType also carries
	// elements such as Impuesto and CuotaRecargoEquivalencia; JAXB here skips those when
	// unmarshalling and never writes them.
	@XmlElement(name = "ClaveRegimen")
	protected String claveRegimen;
	@XmlElement(name = "CalificacionOperacion")
	protected CalificacionOperacionType calificacionOperacion;
	@XmlElement(name = "TipoImpositivo")
	protected String tipoImpositivo;
	@XmlElement(name = "BaseImponibleOimporteNoSujeto")
	protected String baseImponibleOimporteNoSujeto;
	@XmlElement(name = "CuotaRepercutida")
	protected String cuotaRepercutida;

	public String getClaveRegimen() {
		return claveRegimen;
	}

	public void setClaveRegimen(String value) {
		this.claveRegimen = value;
	}

	public CalificacionOperacionType getCalificacionOperacion() {
		return calificacionOperacion;
	}

	public void setCalificacionOperacion(CalificacionOperacionType value) {
		this.calificacionOperacion = value;
	}

	public String getTipoImpositivo() {
		return tipoImpositivo;
	}

	public void setTipoImpositivo(String value) {
		this.tipoImpositivo = value;
	}

	public String getBaseImponibleOimporteNoSujeto() {
		return baseImponibleOimporteNoSujeto;
	}

	public void setBaseImponibleOimporteNoSujeto(String value) {
		this.baseImponibleOimporteNoSujeto = value;
	}

	public String getCuotaRepercutida() {
		return cuotaRepercutida;
	}

	public void setCuotaRepercutida(String value) {
		this.cuotaRepercutida = value;
	}
}

// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The SistemaInformaticoType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SistemaInformaticoType", propOrder = {"nombreRazon", "nif", "nombreSistemaInformatico", "idSistemaInformatico", "version", "numeroInstalacion", "tipoUsoPosibleSoloVerifactu", "tipoUsoPosibleMultiOT", "indicadorMultiplesOT"})
public class SistemaInformaticoType {
	@XmlElement(name = "NombreRazon")
	protected String nombreRazon;
	@XmlElement(name = "NIF")
	protected String nif;
	@XmlElement(name = "NombreSistemaInformatico")
	protected String nombreSistemaInformatico;
	@XmlElement(name = "IdSistemaInformatico")
	protected String idSistemaInformatico;
	@XmlElement(name = "Version")
	protected String version;
	@XmlElement(name = "NumeroInstalacion")
	protected String numeroInstalacion;
	@XmlElement(name = "TipoUsoPosibleSoloVerifactu")
	protected SiNoType tipoUsoPosibleSoloVerifactu;
	@XmlElement(name = "TipoUsoPosibleMultiOT")
	protected SiNoType tipoUsoPosibleMultiOT;
	@XmlElement(name = "IndicadorMultiplesOT")
	protected SiNoType indicadorMultiplesOT;

	public String getNombreRazon() {
		return nombreRazon;
	}

	public void setNombreRazon(String value) {
		this.nombreRazon = value;
	}

	public String getNIF() {
		return nif;
	}

	public void setNIF(String value) {
		this.nif = value;
	}

	public String getNombreSistemaInformatico() {
		return nombreSistemaInformatico;
	}

	public void setNombreSistemaInformatico(String value) {
		this.nombreSistemaInformatico = value;
	}

	public String getIdSistemaInformatico() {
		return idSistemaInformatico;
	}

	public void setIdSistemaInformatico(String value) {
		this.idSistemaInformatico = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public String getNumeroInstalacion() {
		return numeroInstalacion;
	}

	public void setNumeroInstalacion(String value) {
		this.numeroInstalacion = value;
	}

	public SiNoType getTipoUsoPosibleSoloVerifactu() {
		return tipoUsoPosibleSoloVerifactu;
	}

	public void setTipoUsoPosibleSoloVerifactu(SiNoType value) {
		this.tipoUsoPosibleSoloVerifactu = value;
	}

	public SiNoType getTipoUsoPosibleMultiOT() {
		return tipoUsoPosibleMultiOT;
	}

	public void setTipoUsoPosibleMultiOT(SiNoType value) {
		this.tipoUsoPosibleMultiOT = value;
	}

	public SiNoType getIndicadorMultiplesOT() {
		return indicadorMultiplesOT;
	}

	public void setIndicadorMultiplesOT(SiNoType value) {
		this.indicadorMultiplesOT = value;
	}
}

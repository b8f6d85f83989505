// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/** The RegistroFacturacionAltaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistroFacturacionAltaType", propOrder = {"idVersion", "idFactura", "nombreRazonEmisor", "tipoFactura", "descripcionOperacion", "destinatarios", "desglose", "cuotaTotal", "importeTotal", "encadenamiento", "sistemaInformatico", "fechaHoraHusoGenRegistro", "tipoHuella", "huella"})
public class RegistroFacturacionAltaType {
	@XmlElement(name = "IDVersion")
	protected String idVersion;
	@XmlElement(name = "IDFactura")
	protected IDFacturaExpedidaType idFactura;
	@XmlElement(name = "NombreRazonEmisor")
	protected String nombreRazonEmisor;
	@XmlElement(name = "TipoFactura")
	protected ClaveTipoFacturaType tipoFactura;
	@XmlElement(name = "DescripcionOperacion")
	protected String descripcionOperacion;
	@XmlElement(name = "Destinatarios")
	protected Destinatarios destinatarios;
	@XmlElement(name = "Desglose")
	protected DesgloseType desglose;
	@XmlElement(name = "CuotaTotal")
	protected String cuotaTotal;
	@XmlElement(name = "ImporteTotal")
	protected String importeTotal;
	@XmlElement(name = "Encadenamiento")
	protected Encadenamiento encadenamiento;
	@XmlElement(name = "SistemaInformatico")
	protected SistemaInformaticoType sistemaInformatico;
	@XmlElement(name = "FechaHoraHusoGenRegistro")
	protected XMLGregorianCalendar fechaHoraHusoGenRegistro;
	@XmlElement(name = "TipoHuella")
	protected String tipoHuella;
	@XmlElement(name = "Huella")
	protected String huella;

	public String getIDVersion() {
		return idVersion;
	}

	public void setIDVersion(String value) {
		this.idVersion = value;
	}

	public IDFacturaExpedidaType getIDFactura() {
		return idFactura;
	}

	public void setIDFactura(IDFacturaExpedidaType value) {
		this.idFactura = value;
	}

	public String getNombreRazonEmisor() {
		return nombreRazonEmisor;
	}

	public void setNombreRazonEmisor(String value) {
		this.nombreRazonEmisor = value;
	}

	public ClaveTipoFacturaType getTipoFactura() {
		return tipoFactura;
	}

	public void setTipoFactura(ClaveTipoFacturaType value) {
		this.tipoFactura = value;
	}

	public String getDescripcionOperacion() {
		return descripcionOperacion;
	}

	public void setDescripcionOperacion(String value) {
		this.descripcionOperacion = value;
	}

	public Destinatarios getDestinatarios() {
		return destinatarios;
	}

	public void setDestinatarios(Destinatarios value) {
		this.destinatarios = value;
	}

	public DesgloseType getDesglose() {
		return desglose;
	}

	public void setDesglose(DesgloseType value) {
		this.desglose = value;
	}

	public String getCuotaTotal() {
		return cuotaTotal;
	}

	public void setCuotaTotal(String value) {
		this.cuotaTotal = value;
	}

	public String getImporteTotal() {
		return importeTotal;
	}

	public void setImporteTotal(String value) {
		this.importeTotal = value;
	}

	public Encadenamiento getEncadenamiento() {
		return encadenamiento;
	}

	public void setEncadenamiento(Encadenamiento value) {
		this.encadenamiento = value;
	}

	public SistemaInformaticoType getSistemaInformatico() {
		return sistemaInformatico;
	}

	public void setSistemaInformatico(SistemaInformaticoType value) {
		this.sistemaInformatico = value;
	}

	public XMLGregorianCalendar getFechaHoraHusoGenRegistro() {
		return fechaHoraHusoGenRegistro;
	}

	public void setFechaHoraHusoGenRegistro(XMLGregorianCalendar value) {
		this.fechaHoraHusoGenRegistro = value;
	}

	public String getTipoHuella() {
		return tipoHuella;
	}

	public void setTipoHuella(String value) {
		this.tipoHuella = value;
	}

	public String getHuella() {
		return huella;
	}

	public void setHuella(String value) {
		this.huella = value;
	}

	/** The Destinatarios element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"idDestinatario"})
	public static class Destinatarios {
		@XmlElement(name = "IDDestinatario")
		protected List<PersonaFisicaJuridicaType> idDestinatario;

		/** The live list of IDDestinatario entries; add to it to send more. */
		public List<PersonaFisicaJuridicaType> getIDDestinatario() {
			if (idDestinatario == null) {
				idDestinatario = new ArrayList<>();
			}
			return idDestinatario;
		}
	}

	/** The Encadenamiento element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"primerRegistro", "registroAnterior"})
	public static class Encadenamiento {
		@XmlElement(name = "PrimerRegistro")
		protected PrimerRegistroCadenaType primerRegistro;
		@XmlElement(name = "RegistroAnterior")
		protected EncadenamientoFacturaAnteriorType registroAnterior;

		public PrimerRegistroCadenaType getPrimerRegistro() {
			return primerRegistro;
		}

		public void setPrimerRegistro(PrimerRegistroCadenaType value) {
			this.primerRegistro = value;
		}

		public EncadenamientoFacturaAnteriorType getRegistroAnterior() {
			return registroAnterior;
		}

		public void setRegistroAnterior(EncadenamientoFacturaAnteriorType value) {
			this.registroAnterior = value;
		}
	}
}

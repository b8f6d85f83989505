// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The CabeceraType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CabeceraType", propOrder = {"obligadoEmision", "remisionRequerimiento"})
public class CabeceraType {
	// This stub maps only ObligadoEmision and RemisionRequerimiento, whereas the published
	// CabeceraType also has Representante and RemisionVoluntaria; JAXB here skips those on reading
	// and cannot write them.
	@XmlElement(name = "ObligadoEmision")
	protected PersonaFisicaJuridicaESType obligadoEmision;
	@XmlElement(name = "RemisionRequerimiento")
	protected RemisionRequerimiento remisionRequerimiento;

	public PersonaFisicaJuridicaESType getObligadoEmision() {
		return obligadoEmision;
	}

	public void setObligadoEmision(PersonaFisicaJuridicaESType value) {
		this.obligadoEmision = value;
	}

	public RemisionRequerimiento getRemisionRequerimiento() {
		return remisionRequerimiento;
	}

	public void setRemisionRequerimiento(RemisionRequerimiento value) {
		this.remisionRequerimiento = value;
	}

	/** The RemisionRequerimiento element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"refRequerimiento", "finRequerimiento"})
	public static class RemisionRequerimiento {
		@XmlElement(name = "RefRequerimiento")
		protected String refRequerimiento;
		@XmlElement(name = "FinRequerimiento")
		protected FinRequerimientoType finRequerimiento;

		public String getRefRequerimiento() {
			return refRequerimiento;
		}

		public void setRefRequerimiento(String value) {
			this.refRequerimiento = value;
		}

		public FinRequerimientoType getFinRequerimiento() {
			return finRequerimiento;
		}

		public void setFinRequerimiento(FinRequerimientoType value) {
			this.finRequerimiento = value;
		}
	}
}

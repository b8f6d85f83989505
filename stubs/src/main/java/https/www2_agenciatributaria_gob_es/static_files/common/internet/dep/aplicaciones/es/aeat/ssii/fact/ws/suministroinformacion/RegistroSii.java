// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The RegistroSii element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistroSii", propOrder = {"periodoLiquidacion"})
public class RegistroSii {
	@XmlElement(name = "PeriodoLiquidacion")
	protected PeriodoLiquidacion periodoLiquidacion;

	public PeriodoLiquidacion getPeriodoLiquidacion() {
		return periodoLiquidacion;
	}

	public void setPeriodoLiquidacion(PeriodoLiquidacion value) {
		this.periodoLiquidacion = value;
	}

	/** The PeriodoLiquidacion element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"ejercicio", "periodo"})
	public static class PeriodoLiquidacion {
		@XmlElement(name = "Ejercicio")
		protected String ejercicio;
		@XmlElement(name = "Periodo")
		protected String periodo;

		public String getEjercicio() {
			return ejercicio;
		}

		public void setEjercicio(String value) {
			this.ejercicio = value;
		}

		public String getPeriodo() {
			return periodo;
		}

		public void setPeriodo(String value) {
			this.periodo = value;
		}
	}
}

// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The SujetaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SujetaType", propOrder = {"exenta", "noExenta"})
public class SujetaType {
	@XmlElement(name = "Exenta")
	protected Exenta exenta;
	@XmlElement(name = "NoExenta")
	protected NoExenta noExenta;

	public Exenta getExenta() {
		return exenta;
	}

	public void setExenta(Exenta value) {
		this.exenta = value;
	}

	public NoExenta getNoExenta() {
		return noExenta;
	}

	public void setNoExenta(NoExenta value) {
		this.noExenta = value;
	}

	/** The Exenta element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"detalleExenta"})
	public static class Exenta {
		@XmlElement(name = "DetalleExenta")
		protected List<DetalleExentaType> detalleExenta;

		/** The live list of DetalleExenta entries; add to it to send more. */
		public List<DetalleExentaType> getDetalleExenta() {
			if (detalleExenta == null) {
				detalleExenta = new ArrayList<>();
			}
			return detalleExenta;
		}
	}

	/** The NoExenta element of the messages. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tipoNoExenta", "desgloseIVA"})
	public static class NoExenta {
		@XmlElement(name = "TipoNoExenta")
		protected TipoOperacionSujetaNoExentaType tipoNoExenta;
		@XmlElement(name = "DesgloseIVA")
		protected DesgloseIVA desgloseIVA;

		public TipoOperacionSujetaNoExentaType getTipoNoExenta() {
			return tipoNoExenta;
		}

		public void setTipoNoExenta(TipoOperacionSujetaNoExentaType value) {
			this.tipoNoExenta = value;
		}

		public DesgloseIVA getDesgloseIVA() {
			return desgloseIVA;
		}

		public void setDesgloseIVA(DesgloseIVA value) {
			this.desgloseIVA = value;
		}

		/** The DesgloseIVA element of the messages. */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"detalleIVA"})
		public static class DesgloseIVA {
			@XmlElement(name = "DetalleIVA")
			protected List<DetalleIVAEmitidaType> detalleIVA;

			/** The live list of DetalleIVA entries; add to it to send more. */
			public List<DetalleIVAEmitidaType> getDetalleIVA() {
				if (detalleIVA == null) {
					detalleIVA = new ArrayList<>();
				}
				return detalleIVA;
			}
		}
	}
}

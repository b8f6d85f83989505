// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The DesgloseFacturaRecibidasType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DesgloseFacturaRecibidasType", propOrder = {"desgloseIVA"})
public class DesgloseFacturaRecibidasType {
	@XmlElement(name = "DesgloseIVA")
	protected DesgloseIVA desgloseIVA;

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
		protected List<DetalleIVARecibidaType> detalleIVA;

		/** The live list of DetalleIVA entries; add to it to send more. */
		public List<DetalleIVARecibidaType> getDetalleIVA() {
			if (detalleIVA == null) {
				detalleIVA = new ArrayList<>();
			}
			return detalleIVA;
		}
	}
}

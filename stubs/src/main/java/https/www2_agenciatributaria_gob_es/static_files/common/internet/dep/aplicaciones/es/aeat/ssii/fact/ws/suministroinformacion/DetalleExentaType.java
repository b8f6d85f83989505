// Stand-in for the JAXB classes generated from the AEAT SII WSDL/XSD (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The DetalleExentaType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetalleExentaType", propOrder = {"causaExencion", "baseImponible"})
public class DetalleExentaType {
	@XmlElement(name = "CausaExencion")
	protected CausaExencionType causaExencion;
	@XmlElement(name = "BaseImponible")
	protected String baseImponible;

	public CausaExencionType getCausaExencion() {
		return causaExencion;
	}

	public void setCausaExencion(CausaExencionType value) {
		this.causaExencion = value;
	}

	public String getBaseImponible() {
		return baseImponible;
	}

	public void setBaseImponible(String value) {
		this.baseImponible = value;
	}
}

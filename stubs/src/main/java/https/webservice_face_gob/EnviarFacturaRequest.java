// Stand-in for the JAXB classes generated from the FACe (webservice.face.gob.es) WSDL (not served on Maven Central): only the members the code uses.
package https.webservice_face_gob;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The EnviarFacturaRequest element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnviarFacturaRequest", propOrder = {"correo", "factura"})
public class EnviarFacturaRequest {
	@XmlElement(name = "Correo")
	protected String correo;
	@XmlElement(name = "Factura")
	protected FacturaFile factura;

	public String getCorreo() {
		return correo;
	}

	public void setCorreo(String value) {
		this.correo = value;
	}

	public FacturaFile getFactura() {
		return factura;
	}

	public void setFactura(FacturaFile value) {
		this.factura = value;
	}
}

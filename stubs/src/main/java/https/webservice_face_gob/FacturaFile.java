// Stand-in for the JAXB classes generated from the FACe (webservice.face.gob.es) WSDL (not served on Maven Central): only the members the code uses.
package https.webservice_face_gob;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The FacturaFile element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FacturaFile", propOrder = {"factura", "nombre", "mime"})
public class FacturaFile {
	@XmlElement(name = "Factura")
	protected String factura;
	@XmlElement(name = "Nombre")
	protected String nombre;
	@XmlElement(name = "Mime")
	protected String mime;

	public String getFactura() {
		return factura;
	}

	public void setFactura(String value) {
		this.factura = value;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String value) {
		this.nombre = value;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String value) {
		this.mime = value;
	}
}

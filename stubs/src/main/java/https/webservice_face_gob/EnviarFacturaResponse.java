// Stand-in for the JAXB classes generated from the FACe (webservice.face.gob.es) WSDL (not served on Maven Central): only the members the code uses.
package https.webservice_face_gob;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** The EnviarFacturaResponse element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnviarFacturaResponse", propOrder = {"resultado"})
public class EnviarFacturaResponse {
	@XmlElement(name = "Resultado")
	protected Resultado resultado;

	public Resultado getResultado() {
		return resultado;
	}

	public void setResultado(Resultado value) {
		this.resultado = value;
	}
}

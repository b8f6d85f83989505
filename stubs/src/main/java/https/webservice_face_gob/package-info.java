// Stand-in for the JAXB classes generated from the FACe (webservice.face.gob.es) WSDL (not served on Maven Central): only the members the code uses.
@XmlSchema(namespace = "https://webservice.face.gob.es", elementFormDefault = XmlNsForm.QUALIFIED)
package https.webservice_face_gob;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;

// Stand-in for the JAX-WS client generated from the FACe (webservice.face.gob.es) WSDL (not served on Maven Central): only the members the code uses.
package https.webservice_face_gob;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

/** The FACe port: sends one Facturae invoice and answers with the outcome. */
@WebService(name = "FacturaSSPPWebServiceProxyPort", targetNamespace = "https://webservice.face.gob.es")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface FacturaSSPPWebServiceProxyPort {
	@WebMethod(operationName = "enviarFactura")
	@WebResult(name = "return", targetNamespace = "https://webservice.face.gob.es", partName = "return")
	EnviarFacturaResponse enviarFactura(@WebParam(name = "request", targetNamespace = "https://webservice.face.gob.es", partName = "request") EnviarFacturaRequest request);
}

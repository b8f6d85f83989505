// Stand-in for the JAX-WS client generated from the FACe (webservice.face.gob.es) WSDL (not served on Maven Central): only the members the code uses.
package https.webservice_face_gob;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

/**
 * Client of the FACe service that receives electronic invoices for public administrations.
 * The address of each port is a system property; unset, it points at a stand-in service on this
 * machine (port 8130, standin.TaxAgencyServer). The WSDL that the JAX-WS runtime needs is built here from the operations
 * of FacturaSSPPWebServiceProxyPort.
 */
public class FacturaSSPPWebServiceProxyService {
	private static final String NAMESPACE = "https://webservice.face.gob.es";

	private static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"https://webservice.face.gob.es\" xmlns:n0=\"https://webservice.face.gob.es\" targetNamespace=\"https://webservice.face.gob.es\">"
			+ "<message name=\"enviarFacturaRequest\"><part name=\"request\" element=\"n0:request\"/></message><message name=\"enviarFacturaResponse\"><part name=\"return\" element=\"n0:return\"/></message>"
			+ "<portType name=\"FacturaSSPPWebServiceProxyPort\"><operation name=\"enviarFactura\"><input message=\"tns:enviarFacturaRequest\"/><output message=\"tns:enviarFacturaResponse\"/></operation></portType>"
			+ "<binding name=\"FacturaSSPPWebServiceProxyPortBinding\" type=\"tns:FacturaSSPPWebServiceProxyPort\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"enviarFactura\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"FacturaSSPPWebServiceProxyService\">%s</service></definitions>";

	/** The FacturaSSPPWebServiceProxyPort port, at the address in the system property face.url. */
	public FacturaSSPPWebServiceProxyPort getFacturaSSPPWebServiceProxyPort() {
		return port("FacturaSSPPWebServiceProxyPort", "face.url", "/face/facturasspp");
	}

	private FacturaSSPPWebServiceProxyPort port(String name, String property, String path) {
		String address = System.getProperty(property, "http://127.0.0.1:8130" + path);
		String portXml = "<port name=\"" + name + "\" binding=\"tns:FacturaSSPPWebServiceProxyPortBinding\"><soap:address location=\"" + address + "\"/></port>";
		try {
			File wsdl = File.createTempFile("FacturaSSPPWebServiceProxyService", ".wsdl");
			wsdl.deleteOnExit();
			Files.writeString(wsdl.toPath(), String.format(WSDL, portXml), StandardCharsets.UTF_8);
			Service service = Service.create(wsdl.toURI().toURL(), new QName(NAMESPACE, "FacturaSSPPWebServiceProxyService"));
			FacturaSSPPWebServiceProxyPort port = service.getPort(new QName(NAMESPACE, name), FacturaSSPPWebServiceProxyPort.class);
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
			return port;
		} catch (IOException e) {
			throw new WebServiceException(e);
		}
	}
}

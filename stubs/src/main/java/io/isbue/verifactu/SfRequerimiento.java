// Stand-in for the JAX-WS client generated from the AEAT VERI*FACTU WSDL (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

/**
 * Client of the VERI*FACTU record submission service (remission on request).
 * The address of each port is a system property; unset, it points at a stand-in service on this
 * machine (port 8130, standin.TaxAgencyServer). The WSDL that the JAX-WS runtime needs is built here from the operations
 * of SfPortTypePorRequerimiento.
 */
public class SfRequerimiento {
	private static final String NAMESPACE = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SistemaFacturacion.wsdl";

	private static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SistemaFacturacion.wsdl\" xmlns:n0=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SuministroLR.xsd\" targetNamespace=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SistemaFacturacion.wsdl\">"
			+ "<message name=\"RegFactuSistemaFacturacionRequest\"><part name=\"RegFactuSistemaFacturacion\" element=\"n0:RegFactuSistemaFacturacion\"/></message><message name=\"RegFactuSistemaFacturacionResponse\"><part name=\"RespuestaRegFactuSistemaFacturacion\" element=\"n0:RespuestaRegFactuSistemaFacturacion\"/></message>"
			+ "<portType name=\"SfPortTypePorRequerimiento\"><operation name=\"RegFactuSistemaFacturacion\"><input message=\"tns:RegFactuSistemaFacturacionRequest\"/><output message=\"tns:RegFactuSistemaFacturacionResponse\"/></operation></portType>"
			+ "<binding name=\"SfPortTypePorRequerimientoBinding\" type=\"tns:SfPortTypePorRequerimiento\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"RegFactuSistemaFacturacion\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"sfRequerimiento\">%s</service></definitions>";

	/** The SistemaRequerimientoPruebas port, at the address in the system property verifactu.requerimiento.url. */
	public SfPortTypePorRequerimiento getSistemaRequerimientoPruebas() {
		return port("SistemaRequerimientoPruebas", "verifactu.requerimiento.url", "/verifactu/requerimiento");
	}

	private SfPortTypePorRequerimiento port(String name, String property, String path) {
		String address = System.getProperty(property, "http://127.0.0.1:8130" + path);
		String portXml = "<port name=\"" + name + "\" binding=\"tns:SfPortTypePorRequerimientoBinding\"><soap:address location=\"" + address + "\"/></port>";
		try {
			File wsdl = File.createTempFile("sfRequerimiento", ".wsdl");
			wsdl.deleteOnExit();
			Files.writeString(wsdl.toPath(), String.format(WSDL, portXml), StandardCharsets.UTF_8);
			Service service = Service.create(wsdl.toURI().toURL(), new QName(NAMESPACE, "sfRequerimiento"));
			SfPortTypePorRequerimiento port = service.getPort(new QName(NAMESPACE, name), SfPortTypePorRequerimiento.class);
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
			return port;
		} catch (IOException e) {
			throw new WebServiceException(e);
		}
	}
}

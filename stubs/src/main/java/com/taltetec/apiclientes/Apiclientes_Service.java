// Stand-in for the JAX-WS client generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

/**
 * Client of the supplier service that publishes its catalogue, stock, delivery notes and invoices.
 * The address of each port is a system property; unset, it points at a stand-in service on this
 * machine (port 8140, standin.SupplierDocumentsServer). The WSDL that the JAX-WS runtime needs is
 * built here from the operations of Apiclientes.
 */
public class Apiclientes_Service {
	private static final String NAMESPACE = "http://apiclientes.taltetec.com/";

	private static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"http://apiclientes.taltetec.com/\" xmlns:n0=\"http://apiclientes.taltetec.com/\" targetNamespace=\"http://apiclientes.taltetec.com/\">"
			+ "<message name=\"CatalogoRequest\"><part name=\"CatalogoRequest\" element=\"n0:CatalogoRequest\"/></message><message name=\"CatalogoResponse\"><part name=\"CatalogoResponse\" element=\"n0:CatalogoResponse\"/></message>"
			+ "<message name=\"ExistenciasRequest\"><part name=\"ExistenciasRequest\" element=\"n0:ExistenciasRequest\"/></message><message name=\"ExistenciasResponse\"><part name=\"ExistenciasResponse\" element=\"n0:ExistenciasResponse\"/></message>"
			+ "<message name=\"AlbaranesRequest\"><part name=\"AlbaranesRequest\" element=\"n0:AlbaranesRequest\"/></message><message name=\"AlbaranesResponse\"><part name=\"AlbaranesResponse\" element=\"n0:AlbaranesResponse\"/></message>"
			+ "<message name=\"AlbaranRequest\"><part name=\"AlbaranRequest\" element=\"n0:AlbaranRequest\"/></message><message name=\"AlbaranResponse\"><part name=\"AlbaranResponse\" element=\"n0:AlbaranResponse\"/></message>"
			+ "<message name=\"FacturasRequest\"><part name=\"FacturasRequest\" element=\"n0:FacturasRequest\"/></message><message name=\"FacturasResponse\"><part name=\"FacturasResponse\" element=\"n0:FacturasResponse\"/></message>"
			+ "<message name=\"FacturaRequest\"><part name=\"FacturaRequest\" element=\"n0:FacturaRequest\"/></message><message name=\"FacturaResponse\"><part name=\"FacturaResponse\" element=\"n0:FacturaResponse\"/></message>"
			+ "<portType name=\"Apiclientes\"><operation name=\"Catalogo\"><input message=\"tns:CatalogoRequest\"/><output message=\"tns:CatalogoResponse\"/></operation><operation name=\"Existencias\"><input message=\"tns:ExistenciasRequest\"/><output message=\"tns:ExistenciasResponse\"/></operation><operation name=\"Albaranes\"><input message=\"tns:AlbaranesRequest\"/><output message=\"tns:AlbaranesResponse\"/></operation><operation name=\"Albaran\"><input message=\"tns:AlbaranRequest\"/><output message=\"tns:AlbaranResponse\"/></operation><operation name=\"Facturas\"><input message=\"tns:FacturasRequest\"/><output message=\"tns:FacturasResponse\"/></operation><operation name=\"Factura\"><input message=\"tns:FacturaRequest\"/><output message=\"tns:FacturaResponse\"/></operation></portType>"
			+ "<binding name=\"ApiclientesBinding\" type=\"tns:Apiclientes\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"Catalogo\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"Existencias\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"Albaranes\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"Albaran\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"Facturas\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"Factura\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"apiclientes\">%s</service></definitions>";

	/** The apiclientesSOAP port, at the address in the system property apiclientes.url. */
	public Apiclientes getApiclientesSOAP() {
		// Each call writes a new temporary WSDL and builds a new Service from it, then forces the
		// endpoint address on the port; a JAX-WS generated service class instead extends Service
		// itself and returns ports straight from the WSDL it was created with, without reading a
		// system property.
		return port("apiclientesSOAP", "apiclientes.url", "/apiclientes");
	}

	private Apiclientes port(String name, String property, String path) {
		String address = System.getProperty(property, "http://localhost:8140" + path);
		String portXml = "<port name=\"" + name + "\" binding=\"tns:ApiclientesBinding\"><soap:address location=\"" + address + "\"/></port>";
		try {
			File wsdl = File.createTempFile("apiclientes", ".wsdl");
			wsdl.deleteOnExit();
			Files.writeString(wsdl.toPath(), String.format(WSDL, portXml), StandardCharsets.UTF_8);
			Service service = Service.create(wsdl.toURI().toURL(), new QName(NAMESPACE, "apiclientes"));
			Apiclientes port = service.getPort(new QName(NAMESPACE, name), Apiclientes.class);
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
			return port;
		} catch (IOException e) {
			throw new WebServiceException(e);
		}
	}
}

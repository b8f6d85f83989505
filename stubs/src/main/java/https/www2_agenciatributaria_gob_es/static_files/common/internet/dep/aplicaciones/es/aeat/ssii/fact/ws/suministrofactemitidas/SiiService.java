// Stand-in for the JAX-WS client generated from the AEAT SII WSDL (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactemitidas;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

/**
 * Client of the SII service for invoices emitidas (production and test ports).
 * The address of each port is a system property; unset, it points at a stand-in service on this
 * machine (port 8130, standin.TaxAgencyServer). The WSDL that the JAX-WS runtime needs is built here from the operations
 * of SiiSOAP.
 */
public class SiiService {
	private static final String NAMESPACE = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactEmitidas.wsdl";

	private static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactEmitidas.wsdl\" xmlns:n0=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroLR.xsd\" xmlns:n1=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaSuministro.xsd\" xmlns:n2=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/ConsultaLR.xsd\" xmlns:n3=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaConsultaLR.xsd\" targetNamespace=\"https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactEmitidas.wsdl\">"
			+ "<message name=\"SuministroLRFacturasEmitidasRequest\"><part name=\"SuministroLRFacturasEmitidas\" element=\"n0:SuministroLRFacturasEmitidas\"/></message><message name=\"SuministroLRFacturasEmitidasResponse\"><part name=\"RespuestaLRFacturasEmitidas\" element=\"n1:RespuestaLRFacturasEmitidas\"/></message>"
			+ "<message name=\"AnulacionLRFacturasEmitidasRequest\"><part name=\"BajaLRFacturasEmitidas\" element=\"n0:BajaLRFacturasEmitidas\"/></message><message name=\"AnulacionLRFacturasEmitidasResponse\"><part name=\"RespuestaLRBajaFacturasEmitidas\" element=\"n1:RespuestaLRBajaFacturasEmitidas\"/></message>"
			+ "<message name=\"ConsultaLRFacturasEmitidasRequest\"><part name=\"ConsultaLRFacturasEmitidas\" element=\"n2:ConsultaLRFacturasEmitidas\"/></message><message name=\"ConsultaLRFacturasEmitidasResponse\"><part name=\"RespuestaConsultaLRFacturasEmitidas\" element=\"n3:RespuestaConsultaLRFacturasEmitidas\"/></message>"
			+ "<portType name=\"SiiSOAP\"><operation name=\"SuministroLRFacturasEmitidas\"><input message=\"tns:SuministroLRFacturasEmitidasRequest\"/><output message=\"tns:SuministroLRFacturasEmitidasResponse\"/></operation><operation name=\"AnulacionLRFacturasEmitidas\"><input message=\"tns:AnulacionLRFacturasEmitidasRequest\"/><output message=\"tns:AnulacionLRFacturasEmitidasResponse\"/></operation><operation name=\"ConsultaLRFacturasEmitidas\"><input message=\"tns:ConsultaLRFacturasEmitidasRequest\"/><output message=\"tns:ConsultaLRFacturasEmitidasResponse\"/></operation></portType>"
			+ "<binding name=\"SiiSOAPBinding\" type=\"tns:SiiSOAP\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"SuministroLRFacturasEmitidas\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"AnulacionLRFacturasEmitidas\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation><operation name=\"ConsultaLRFacturasEmitidas\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"siiService\">%s</service></definitions>";

	/** The SuministroFactEmitidas port, at the address in the system property sii.emitidas.url. */
	public SiiSOAP getSuministroFactEmitidas() {
		return port("SuministroFactEmitidas", "sii.emitidas.url", "/sii/factemitidas");
	}

	/** The SuministroFactEmitidasPruebas port, at the address in the system property sii.emitidas.pruebas.url. */
	public SiiSOAP getSuministroFactEmitidasPruebas() {
		return port("SuministroFactEmitidasPruebas", "sii.emitidas.pruebas.url", "/sii/factemitidas/pruebas");
	}

	/**
	 * Unlike a wsimport-generated client, which extends Service and takes each port's address from
	 * the soap:address in its WSDL, this stub writes a new one-port WSDL to a temporary file on
	 * every call. It then creates a new Service from that file and also sets
	 * ENDPOINT_ADDRESS_PROPERTY to the same address.
	 */
	private SiiSOAP port(String name, String property, String path) {
		// When the property is unset, the port goes to a local address, where the generated client
		// would use the address written in its WSDL.
		String address = System.getProperty(property, "http://127.0.0.1:8130" + path);
		String portXml = "<port name=\"" + name + "\" binding=\"tns:SiiSOAPBinding\"><soap:address location=\"" + address + "\"/></port>";
		try {
			File wsdl = File.createTempFile("siiService", ".wsdl");
			wsdl.deleteOnExit();
			Files.writeString(wsdl.toPath(), String.format(WSDL, portXml), StandardCharsets.UTF_8);
			Service service = Service.create(wsdl.toURI().toURL(), new QName(NAMESPACE, "siiService"));
			SiiSOAP port = service.getPort(new QName(NAMESPACE, name), SiiSOAP.class);
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
			return port;
		} catch (IOException e) {
			throw new WebServiceException(e);
		}
	}
}

// Stand-in for the JAX-WS client generated from the AEAT VERI*FACTU WSDL (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

/** The VERI*FACTU port: sends invoicing records and answers with the state of each one. */
@WebService(name = "SfPortTypePorRequerimiento", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SistemaFacturacion.wsdl")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SfPortTypePorRequerimiento {
	@WebMethod(operationName = "RegFactuSistemaFacturacion")
	@WebResult(name = "RespuestaRegFactuSistemaFacturacion", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SuministroLR.xsd", partName = "RespuestaRegFactuSistemaFacturacion")
	RespuestaRegFactuSistemaFacturacionType regFactuSistemaFacturacion(@WebParam(name = "RegFactuSistemaFacturacion", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SuministroLR.xsd", partName = "RegFactuSistemaFacturacion") RegFactuSistemaFacturacion request);
}

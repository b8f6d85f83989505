// Stand-in for the JAX-WS client generated from the AEAT SII WSDL (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactemitidas;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRConsultaEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RespuestaConsultaLRFacturasEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRBajaFEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRFEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.BajaLRFacturasEmitidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasEmitidas;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

/** The SII port for invoices emitidas: submission, cancellation and query of the book records. */
@WebService(name = "SiiSOAP", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactEmitidas.wsdl")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SiiSOAP {
	@WebMethod(operationName = "SuministroLRFacturasEmitidas")
	@WebResult(name = "RespuestaLRFacturasEmitidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaSuministro.xsd", partName = "RespuestaLRFacturasEmitidas")
	RespuestaLRFEmitidasType suministroLRFacturasEmitidas(@WebParam(name = "SuministroLRFacturasEmitidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroLR.xsd", partName = "SuministroLRFacturasEmitidas") SuministroLRFacturasEmitidas request);

	@WebMethod(operationName = "AnulacionLRFacturasEmitidas")
	@WebResult(name = "RespuestaLRBajaFacturasEmitidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaSuministro.xsd", partName = "RespuestaLRBajaFacturasEmitidas")
	RespuestaLRBajaFEmitidasType anulacionLRFacturasEmitidas(@WebParam(name = "BajaLRFacturasEmitidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroLR.xsd", partName = "BajaLRFacturasEmitidas") BajaLRFacturasEmitidas request);

	@WebMethod(operationName = "ConsultaLRFacturasEmitidas")
	@WebResult(name = "RespuestaConsultaLRFacturasEmitidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaConsultaLR.xsd", partName = "RespuestaConsultaLRFacturasEmitidas")
	RespuestaConsultaLRFacturasEmitidasType consultaLRFacturasEmitidas(@WebParam(name = "ConsultaLRFacturasEmitidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/ConsultaLR.xsd", partName = "ConsultaLRFacturasEmitidas") LRConsultaEmitidasType request);
}

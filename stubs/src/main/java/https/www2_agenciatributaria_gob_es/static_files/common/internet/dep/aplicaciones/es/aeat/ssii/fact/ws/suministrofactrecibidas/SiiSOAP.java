// Stand-in for the JAX-WS client generated from the AEAT SII WSDL (not served on Maven Central): only the members the code uses.
package https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRConsultaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RespuestaConsultaLRFacturasRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRBajaFRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRFRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.BajaLRFacturasRecibidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasRecibidas;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

/** The SII port for invoices recibidas: submission, cancellation and query of the book records. */
@WebService(name = "SiiSOAP", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactRecibidas.wsdl")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SiiSOAP {
	@WebMethod(operationName = "SuministroLRFacturasRecibidas")
	@WebResult(name = "RespuestaLRFacturasRecibidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaSuministro.xsd", partName = "RespuestaLRFacturasRecibidas")
	RespuestaLRFRecibidasType suministroLRFacturasRecibidas(@WebParam(name = "SuministroLRFacturasRecibidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroLR.xsd", partName = "SuministroLRFacturasRecibidas") SuministroLRFacturasRecibidas request);

	@WebMethod(operationName = "AnulacionLRFacturasRecibidas")
	@WebResult(name = "RespuestaLRBajaFacturasRecibidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaSuministro.xsd", partName = "RespuestaLRBajaFacturasRecibidas")
	RespuestaLRBajaFRecibidasType anulacionLRFacturasRecibidas(@WebParam(name = "BajaLRFacturasRecibidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroLR.xsd", partName = "BajaLRFacturasRecibidas") BajaLRFacturasRecibidas request);

	@WebMethod(operationName = "ConsultaLRFacturasRecibidas")
	@WebResult(name = "RespuestaConsultaLRFacturasRecibidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/RespuestaConsultaLR.xsd", partName = "RespuestaConsultaLRFacturasRecibidas")
	RespuestaConsultaLRFacturasRecibidasType consultaLRFacturasRecibidas(@WebParam(name = "ConsultaLRFacturasRecibidas", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/ConsultaLR.xsd", partName = "ConsultaLRFacturasRecibidas") LRConsultaRecibidasType request);
}

// Stand-in for the JAX-WS client generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
package com.taltetec.apiclientes;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

/** The supplier port: each request carries the login and answers with a result and its data. */
@WebService(name = "Apiclientes", targetNamespace = "http://apiclientes.taltetec.com/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface Apiclientes {
	@WebMethod(operationName = "Catalogo")
	@WebResult(name = "CatalogoResponse", targetNamespace = "http://apiclientes.taltetec.com/", partName = "CatalogoResponse")
	CatalogoResponse catalogo(@WebParam(name = "CatalogoRequest", targetNamespace = "http://apiclientes.taltetec.com/", partName = "CatalogoRequest") CatalogoRequest request);

	@WebMethod(operationName = "Existencias")
	@WebResult(name = "ExistenciasResponse", targetNamespace = "http://apiclientes.taltetec.com/", partName = "ExistenciasResponse")
	ExistenciasResponse existencias(@WebParam(name = "ExistenciasRequest", targetNamespace = "http://apiclientes.taltetec.com/", partName = "ExistenciasRequest") ExistenciasRequest request);

	@WebMethod(operationName = "Albaranes")
	@WebResult(name = "AlbaranesResponse", targetNamespace = "http://apiclientes.taltetec.com/", partName = "AlbaranesResponse")
	AlbaranesResponse albaranes(@WebParam(name = "AlbaranesRequest", targetNamespace = "http://apiclientes.taltetec.com/", partName = "AlbaranesRequest") AlbaranesRequest request);

	@WebMethod(operationName = "Albaran")
	@WebResult(name = "AlbaranResponse", targetNamespace = "http://apiclientes.taltetec.com/", partName = "AlbaranResponse")
	AlbaranResponse albaran(@WebParam(name = "AlbaranRequest", targetNamespace = "http://apiclientes.taltetec.com/", partName = "AlbaranRequest") AlbaranRequest request);

	@WebMethod(operationName = "Facturas")
	@WebResult(name = "FacturasResponse", targetNamespace = "http://apiclientes.taltetec.com/", partName = "FacturasResponse")
	FacturasResponse facturas(@WebParam(name = "FacturasRequest", targetNamespace = "http://apiclientes.taltetec.com/", partName = "FacturasRequest") FacturasRequest request);

	@WebMethod(operationName = "Factura")
	@WebResult(name = "FacturaResponse", targetNamespace = "http://apiclientes.taltetec.com/", partName = "FacturaResponse")
	FacturaResponse factura(@WebParam(name = "FacturaRequest", targetNamespace = "http://apiclientes.taltetec.com/", partName = "FacturaRequest") FacturaRequest request);
}

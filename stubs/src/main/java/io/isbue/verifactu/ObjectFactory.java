// Stand-in for the JAX-WS client generated from the AEAT VERI*FACTU WSDL (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/** Declares the RegistroAlta element, so a stored record can be read back into its type. */
@XmlRegistry
public class ObjectFactory {
	private static final QName REGISTRO_ALTA = new QName("https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SuministroLR.xsd", "RegistroAlta");

	/** Wraps a record as the RegistroAlta element. */
	@XmlElementDecl(namespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SuministroLR.xsd", name = "RegistroAlta")
	public JAXBElement<RegistroFacturacionAltaType> createRegistroAlta(RegistroFacturacionAltaType value) {
		return new JAXBElement<>(REGISTRO_ALTA, RegistroFacturacionAltaType.class, null, value);
	}
}

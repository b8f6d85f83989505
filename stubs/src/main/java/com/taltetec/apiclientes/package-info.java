// Stand-in for the JAXB classes generated from the supplier "apiclientes" SOAP WSDL (not served on Maven Central): only the members the code uses.
@XmlSchema(namespace = "http://apiclientes.taltetec.com/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.taltetec.apiclientes;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;

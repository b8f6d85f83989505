// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The DesgloseType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DesgloseType", propOrder = {"detalleDesglose"})
public class DesgloseType {
	@XmlElement(name = "DetalleDesglose")
	protected List<DetalleType> detalleDesglose;

	/** The live list of DetalleDesglose entries; add to it to send more. */
	public List<DetalleType> getDetalleDesglose() {
		if (detalleDesglose == null) {
			detalleDesglose = new ArrayList<>();
		}
		return detalleDesglose;
	}
}

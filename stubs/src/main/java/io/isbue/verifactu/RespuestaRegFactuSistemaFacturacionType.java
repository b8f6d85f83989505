// Stand-in for the JAXB classes generated from the AEAT VERI*FACTU WSDL/XSD (not served on Maven Central): only the members the code uses.
package io.isbue.verifactu;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/** The RespuestaRegFactuSistemaFacturacionType element of the messages. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaRegFactuSistemaFacturacionType", propOrder = {"csv", "respuestaLinea"})
public class RespuestaRegFactuSistemaFacturacionType {
	@XmlElement(name = "CSV")
	protected String csv;
	@XmlElement(name = "RespuestaLinea")
	protected List<RespuestaExpedidaType> respuestaLinea;

	public String getCSV() {
		return csv;
	}

	public void setCSV(String value) {
		this.csv = value;
	}

	/** The live list of RespuestaLinea entries; add to it to send more. */
	public List<RespuestaExpedidaType> getRespuestaLinea() {
		if (respuestaLinea == null) {
			respuestaLinea = new ArrayList<>();
		}
		return respuestaLinea;
	}
}

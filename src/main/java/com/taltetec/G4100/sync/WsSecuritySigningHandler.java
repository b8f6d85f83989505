/*
 * Acts as a JAX-WS SOAP handler that adds a WS-Security signature to the first message it handles,
 * whatever its direction. The key and certificate come from the Windows certificate stores through
 * the SunMSCAPI provider, chosen by the alias given to the constructor. The signed DOM is
 * serialised, parsed back into a new SOAPMessage and set on the context. Later messages are only
 * printed to standard output. The pending flag holds this one-shot state, so an instance signs at
 * most once.
 */
package com.taltetec.G4100.sync;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.soap.SOAPPart;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.CryptoFactory;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.xml.security.Init;
import org.w3c.dom.Document;

class WsSecuritySigningHandler implements SOAPHandler {

	String userName;
	/**
	 * Cleared after the first signMessage call even when signing fails, so a failure is never
	 * retried.
	 */
	boolean pending = true;

	public WsSecuritySigningHandler(String userName) {
		this.userName = userName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jakarta.xml.ws.handler.Handler#close(jakarta.xml.ws.handler.MessageContext)
	 */
	public void close(MessageContext messagecontext2) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jakarta.xml.ws.handler.Handler#handleFault(jakarta.xml.ws.handler. MessageContext)
	 */
	public boolean handleFault(MessageContext messagecontext2) {
		// Faults pass through unchanged; returning true lets the handler chain continue.
		return handleFaultContext((SOAPMessageContext) messagecontext2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jakarta.xml.ws.handler.Handler#handleMessage(jakarta.xml.ws.handler. MessageContext)
	 */
	public boolean handleMessage(MessageContext messagecontext2) {
		return signMessage((SOAPMessageContext) messagecontext2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jakarta.xml.ws.handler.soap.SOAPHandler#getHeaders()
	 */
	public Set getHeaders() {
		// Declaring the Security header tells the runtime this handler understands it, so a
		// mustUnderstand flag on that header does not raise a fault.
		QName securityQName = new QName(
				"http://docs.oasis-open.org/wss/2004/01/"
						+ "oasis-200401-wss-wssecurity-secext-1.0.xsd",
				"Security");
		HashSet set = new HashSet();
		set.add(securityQName);
		return set;
	}

	public boolean signMessage(SOAPMessageContext context) {
		SOAPMessage soapMessage = context.getMessage();
		try {
			SOAPPart part = soapMessage.getSOAPPart();

			// only the first message handled gets signed; later ones are just printed
			if (!pending) {

				printDocument(part, System.out);

				return true;
			}

			// Initialises the XML security library; this must happen before the signature is
			// built.
			Init.init();

			Properties properties = new Properties();
			properties.setProperty("org.apache.wss4j.crypto.provider",
					"org.apache.wss4j.common.crypto.MerlinDevice");
			properties.setProperty(
					"org.apache.wss4j.crypto.merlin.keystore.provider",
					"SunMSCAPI");      
			properties.setProperty(
					"org.apache.wss4j.crypto.merlin.cert.provider",
					"SunMSCAPI");
			// Windows-MY is the current user's personal store, and Windows-ROOT supplies the
			// trusted roots.
			properties.setProperty(
					"org.apache.wss4j.crypto.merlin.keystore.type",
					"Windows-MY");
			properties.setProperty(
					"org.apache.wss4j.crypto.merlin.truststore.type",
					"Windows-ROOT");
			Crypto crypto = CryptoFactory.getInstance(properties);
			// create a new WSSecSignatureObject
			WSSecHeader secHeader = new WSSecHeader(part);
			// Receivers must process the header or reject the message.
			secHeader.setMustUnderstand(true);
			secHeader.insertSecurityHeader();

			WSSecSignature wsSecSignature = new WSSecSignature(secHeader);
			// The certificate travels inside the message as a BinarySecurityToken, and only the
			// signing certificate is included, not its chain.
			wsSecSignature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
			wsSecSignature.setUseSingleCertificate(true);
			// The name is the key alias; no password is passed, which leaves key access to the
			// Windows store.
			wsSecSignature.setUserInfo(this.userName, null);

			// Create a signed SOAP Header
			Document signedDoc = wsSecSignature.build(crypto);

			printDocument(signedDoc, System.out);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(bos);
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.transform(new DOMSource(signedDoc), result);
			MessageFactory mf = MessageFactory.newInstance();
			// Null MIME headers plus the byte stream make the factory parse the signed XML into a
			// fresh message.
			soapMessage = mf.createMessage(null, new ByteArrayInputStream(bos
					.toByteArray()));
			context.setMessage(soapMessage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pending = false;

		return true;
	}

	public boolean handleFaultContext(SOAPMessageContext arg0) {
		return true;
	}

	@SneakyThrows
	public static void printDocument(Document doc, OutputStream out) {
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount", "4");

		transformer.transform(new DOMSource(doc), new StreamResult(
				new OutputStreamWriter(out, StandardCharsets.UTF_8)));
	}

}

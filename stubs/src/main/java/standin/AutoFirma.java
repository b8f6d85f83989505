package standin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesEpesSigningProfile;
import xades4j.properties.ObjectIdentifier;
import xades4j.properties.SignaturePolicyIdentifierProperty;
import xades4j.properties.data.SignaturePolicyData;
import xades4j.providers.impl.DirectKeyingDataProvider;

/**
 * Stand-in for the signing tool AutoFirmaCommandLine (the program runs it as an outside command,
 * stubs/bin/AutoFirmaCommandLine): "sign -i IN -o OUT -alias ALIAS -format xades|facturae
 * [-config SETTINGS]" signs the XML file XAdES enveloped with the key of the alias, from the
 * PKCS#12 store that the program uses too (the file in the environment variable
 * G4100_CERTIFICADOS, its password in G4100_CERTIFICADOS_CLAVE), through xades4j. The signature
 * names the policy of the settings (policyIdentifier, policyIdentifierHash, policyIdentifierHashAlgorithm,
 * separated by a literal \n), or Facturae's for -format facturae. It prints what it did; on an
 * error it writes no file and prints the error.
 */
public class AutoFirma {

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 1; i + 1 < args.length; i += 2)
			options.put(args[i], args[i + 1]);
		if (args.length == 0 || !args[0].equals("sign") || !options.containsKey("-i") || !options.containsKey("-o") || !options.containsKey("-alias")) {
			System.out.println("Uso: AutoFirmaCommandLine sign -i fichero -o firmado -alias alias -format xades|facturae [-config opciones]");
			System.exit(1);
		}
		Map<String, String> config = new HashMap<>();
		for (String line : options.getOrDefault("-config", "").split("\\\\n"))
			if (line.contains("="))
				config.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		if ("facturae".equals(options.get("-format")) && !config.containsKey("policyIdentifier")) {
			config.put("policyIdentifier", "http://www.facturae.es/politica_de_firma_formato_facturae/politica_de_firma_formato_facturae_v3_1.pdf");
			config.put("policyIdentifierHash", "Ohixl6upD6av8N7pEvDABhEL6hM=");
			config.put("policyIdentifierHashAlgorithm", "SHA1");
		}
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			char[] password = System.getenv().getOrDefault("G4100_CERTIFICADOS_CLAVE", "").toCharArray();
			try (InputStream in = new FileInputStream(System.getenv("G4100_CERTIFICADOS"))) {
				store.load(in, password);
			}
			String alias = options.get("-alias");
			if (!store.isKeyEntry(alias))
				throw new IllegalArgumentException("No hay ningún certificado con el alias " + alias);
			DirectKeyingDataProvider keys = new DirectKeyingDataProvider((X509Certificate) store.getCertificate(alias), (PrivateKey) store.getKey(alias, password));
			String policy = config.get("policyIdentifier");
			XadesEpesSigningProfile profile = new XadesEpesSigningProfile(keys, () -> new SignaturePolicyIdentifierProperty(new ObjectIdentifier(policy), new byte[0]));
			String algorithm = config.getOrDefault("policyIdentifierHashAlgorithm", "SHA-256").replace("-", "").toUpperCase();
			String digestUri = algorithm.equals("SHA1") ? "http://www.w3.org/2000/09/xmldsig#sha1" : "http://www.w3.org/2001/04/xmlenc#sha256";
			// The policy document is not at hand: its digest is the one the settings give.
			profile.withPropertyDataObjectGenerator(SignaturePolicyIdentifierProperty.class,
					(property, context) -> new SignaturePolicyData(property.getIdentifier(), digestUri, Base64.getDecoder().decode(config.get("policyIdentifierHash")), null));

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(options.get("-i"));
			profile.newSigner().sign(new SignedDataObjects(new DataObjectReference("").withTransform(new EnvelopedSignatureTransform())), doc.getDocumentElement());
			try (OutputStream out = new FileOutputStream(options.get("-o"))) {
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			}
			System.out.println("Firmado " + options.get("-o") + " con " + alias + " (" + policy + ")");
		} catch (Exception e) {
			System.out.println("Error al firmar: " + e);
			System.exit(2);
		}
	}
}

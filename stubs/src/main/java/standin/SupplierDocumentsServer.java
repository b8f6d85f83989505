package standin;

import com.taltetec.apiclientes.AlbaranRequest;
import com.taltetec.apiclientes.AlbaranResponse;
import com.taltetec.apiclientes.AlbaranesRequest;
import com.taltetec.apiclientes.AlbaranesResponse;
import com.taltetec.apiclientes.Apiclientes;
import com.taltetec.apiclientes.Articulo;
import com.taltetec.apiclientes.CatalogoRequest;
import com.taltetec.apiclientes.CatalogoResponse;
import com.taltetec.apiclientes.Documento;
import com.taltetec.apiclientes.ExistenciasRequest;
import com.taltetec.apiclientes.ExistenciasResponse;
import com.taltetec.apiclientes.FacturaRequest;
import com.taltetec.apiclientes.FacturaResponse;
import com.taltetec.apiclientes.FacturasRequest;
import com.taltetec.apiclientes.FacturasResponse;
import com.taltetec.apiclientes.Linea;
import com.taltetec.apiclientes.Login;
import com.taltetec.apiclientes.Resultado;
import com.taltetec.apiclientes.TipoDocumento;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Stand-in for the supplier documents service (API format 1 of a supplier, the SOAP service of
 * com.taltetec.apiclientes that the program reaches at the system property apiclientes.url): a
 * JAX-WS endpoint on 127.0.0.1 answering Catalogo, Existencias, Albaranes/Albaran and
 * Facturas/Factura from its data file, stubs/apiclientes.properties (the port, the one login it
 * accepts, the supplier's articles with their stock, its delivery notes and invoices with their
 * lines). A request whose login is not that one is answered with a failed result.
 */
@WebService(endpointInterface = "com.taltetec.apiclientes.Apiclientes", targetNamespace = "http://apiclientes.taltetec.com/", serviceName = "apiclientes", portName = "apiclientesSOAP")
public class SupplierDocumentsServer implements Apiclientes {

	final Properties data;

	public SupplierDocumentsServer(Properties data) {
		this.data = data;
	}

	/** Serves the data file beside the stand-ins' settings (the first argument, by default stubs/signin.properties). */
	public static void main(String[] args) throws IOException {
		Properties data = load(Path.of(args.length > 0 ? args[0] : "stubs/signin.properties").resolveSibling("apiclientes.properties"));
		start(data, Integer.parseInt(data.getProperty("port")));
		System.out.println("supplier documents stand-in listening on port " + data.getProperty("port"));
	}

	public static Properties load(Path file) throws IOException {
		Properties data = new Properties();
		try (FileReader reader = new FileReader(file.toFile(), StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		return data;
	}

	/** Publishes the service at http://127.0.0.1:port/apiclientes. */
	public static Endpoint start(Properties data, int port) {
		return Endpoint.publish("http://127.0.0.1:" + port + "/apiclientes", new SupplierDocumentsServer(data));
	}

	/** A failed result with its message when the login is not the data file's, else a successful one. */
	Resultado check(Login login) {
		Resultado result = new Resultado();
		result.setExito(login != null && data.getProperty("login.user").equals(login.getUsuario())
				&& data.getProperty("login.password").equals(login.getClave())
				&& Integer.parseInt(data.getProperty("login.installation")) == login.getInstalacion()
				&& Integer.parseInt(data.getProperty("login.company")) == login.getEmpresa());
		result.setMensaje(result.isExito() ? "" : "Usuario, clave, instalación o empresa incorrectos");
		return result;
	}

	/** The keys that start with prefix and have no further dot, in order. */
	List<String> keys(String prefix) {
		return data.stringPropertyNames().stream().filter(k -> k.startsWith(prefix) && k.indexOf('.', prefix.length()) < 0)
				.sorted(Comparator.comparing((String k) -> k.length()).thenComparing(k -> k)).toList();
	}

	/** The fields of an entry, its trailing empty ones kept. */
	String[] fields(String key) {
		return data.getProperty(key).split(";", -1);
	}

	/** The article whose code this is: code;description;barcode;manufacturer ref;family;purchase price;sale price;VAT;stock;updated. */
	String[] article(String code) {
		for (String key : keys("article."))
			if (fields(key)[0].equals(code))
				return fields(key);
		return null;
	}

	static XMLGregorianCalendar date(String text) {
		return DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(text.isEmpty() ? "2099-12-31" : text);
	}

	@Override
	public CatalogoResponse catalogo(CatalogoRequest request) {
		CatalogoResponse response = new CatalogoResponse();
		response.setResultado(check(request.getLogin()));
		response.setCatalogo(new CatalogoResponse.Catalogo());
		if (response.getResultado().isExito())
			for (String key : keys("article.")) {
				String[] f = fields(key);
				Articulo article = new Articulo();
				article.setCodigo(f[0]);
				article.setDescripcion(f[1]);
				article.setCodigoBarras(f[2]);
				article.setReferenciaFabricante(f[3]);
				article.setFamilia(f[4]);
				article.setPrecioCompra(Double.parseDouble(f[5]));
				article.setPrecioVenta(Double.parseDouble(f[6]));
				article.setIva(Double.parseDouble(f[7]));
				article.setFechaActualizacion(date(f[9]));
				response.getCatalogo().getArticulo().add(article);
			}
		return response;
	}

	@Override
	public ExistenciasResponse existencias(ExistenciasRequest request) {
		ExistenciasResponse response = new ExistenciasResponse();
		response.setResultado(check(request.getLogin()));
		response.setExistencias(new ExistenciasResponse.Existencias());
		if (response.getResultado().isExito())
			for (String key : keys("article.")) {
				ExistenciasResponse.Existencias.Articulo stock = new ExistenciasResponse.Existencias.Articulo();
				stock.setCodigo(fields(key)[0]);
				stock.setExistencias(Double.parseDouble(fields(key)[8]));
				response.getExistencias().getArticulo().add(stock);
			}
		return response;
	}

	@Override
	public AlbaranesResponse albaranes(AlbaranesRequest request) {
		AlbaranesResponse response = new AlbaranesResponse();
		response.setResultado(check(request.getLogin()));
		response.setAlbaranes(new AlbaranesResponse.Albaranes());
		if (response.getResultado().isExito())
			for (String key : keys("albaran."))
				response.getAlbaranes().getAlbaran().add(key.substring("albaran.".length()));
		return response;
	}

	@Override
	public AlbaranResponse albaran(AlbaranRequest request) {
		AlbaranResponse response = new AlbaranResponse();
		response.setResultado(check(request.getLogin()));
		if (response.getResultado().isExito())
			response.setAlbaran(document("albaran." + request.getReferencia(), response.getResultado()));
		return response;
	}

	@Override
	public FacturasResponse facturas(FacturasRequest request) {
		FacturasResponse response = new FacturasResponse();
		response.setResultado(check(request.getLogin()));
		response.setFacturas(new FacturasResponse.Facturas());
		if (response.getResultado().isExito())
			for (String key : keys("factura."))
				response.getFacturas().getFactura().add(key.substring("factura.".length()));
		return response;
	}

	@Override
	public FacturaResponse factura(FacturaRequest request) {
		FacturaResponse response = new FacturaResponse();
		response.setResultado(check(request.getLogin()));
		if (response.getResultado().isExito())
			response.setFactura(document("factura." + request.getReferencia(), response.getResultado()));
		return response;
	}

	/**
	 * The document of this key (date;type;discount;observations) with its lines (key.1, key.2...:
	 * article code;quantity;price;VAT;discount;lot;lot expiry); null, and the result failed, when
	 * there is none.
	 */
	Documento document(String key, Resultado result) {
		if (data.getProperty(key) == null) {
			result.setExito(false);
			result.setMensaje("No existe el documento " + key.substring(key.indexOf('.') + 1));
			return null;
		}
		String[] f = fields(key);
		Documento document = new Documento();
		document.setReferencia(key.substring(key.indexOf('.') + 1));
		document.setFecha(date(f[0]));
		document.setTipo(TipoDocumento.fromValue(f[1]));
		document.setDescuento(Double.parseDouble(f[2]));
		document.setObservaciones(f[3]);
		document.setNotas("");
		for (String lineKey : keys(key + ".")) {
			String[] l = fields(lineKey);
			String[] article = article(l[0]);
			Linea line = new Linea();
			line.setArticulo(new Linea.Articulo());
			line.getArticulo().setReferencia(l[0]);
			line.getArticulo().setDescripcion(article != null ? article[1] : l[0]);
			line.setCantidad(Double.parseDouble(l[1]));
			line.setPrecio(Double.parseDouble(l[2]));
			line.setIva(Double.parseDouble(l[3]));
			line.setDescuento(Double.parseDouble(l[4]));
			line.setLote(new Linea.Lote());
			line.getLote().setReferencia(l[5]);
			line.getLote().setCaducidad(date(l[6]));
			line.setAcabado("");
			line.setSerial("");
			line.setObservaciones("");
			document.getLineas().add(line);
		}
		return document;
	}
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRConsultaEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRConsultaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RegistroRespuestaConsultaEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RegistroRespuestaConsultaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RespuestaConsultaLRFacturasEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RespuestaConsultaLRFacturasRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.EstadoEnvioType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.EstadoRegistroType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRBajaFEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRBajaFRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRFEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRFRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DatosPresentacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleExentaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVAEmitidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVARecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.BajaLRFacturasEmitidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.BajaLRFacturasRecibidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRBajaExpedidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRBajaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRFacturasRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRfacturasEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasEmitidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasRecibidas;
import https.webservice_face_gob.EnviarFacturaRequest;
import https.webservice_face_gob.EnviarFacturaResponse;
import https.webservice_face_gob.FacturaSSPPWebServiceProxyPort;
import https.webservice_face_gob.Resultado;
import io.isbue.verifactu.DetalleType;
import io.isbue.verifactu.PersonaFisicaJuridicaType;
import io.isbue.verifactu.RegFactuSistemaFacturacion;
import io.isbue.verifactu.RegistroFacturaType;
import io.isbue.verifactu.RegistroFacturacionAltaType;
import io.isbue.verifactu.RespuestaRegFactuSistemaFacturacionType;
import io.isbue.verifactu.SfPortTypePorRequerimiento;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the tax agencies' web services, for running the program on this machine: the AEAT's
 * SII (issued and received invoice books, production and test ports: submission, query and
 * cancellation), its VERI*FACTU records service (the requirement port), the public
 * administrations' e-invoice entry FACe, and the provinces' TicketBAI service. Each record is
 * checked as the agencies check it (tax ids, dates, amounts, the parts of the file, the XAdES
 * signature of a signed file, the hash of a VERI*FACTU record) and answered
 * Correcto / Incorrecto with an error code and description; accepted SII records are kept in memory
 * so the query answers them and a cancellation removes them. The SOAP ports are the stubs' client
 * interfaces, published through the JAX-WS runtime. It listens on 127.0.0.1 at agencies.port of the
 * settings file (first argument, by default stubs/signin.properties); the program reaches it through
 * the system properties sii.emitidas.url, sii.recibidas.url (and .pruebas), verifactu.requerimiento.url,
 * face.url and tbai.url, whose defaults point here.
 */
public class TaxAgencyServer {

	static final SecureRandom random = new SecureRandom();
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(SignInServer.settings(args).getProperty("agencies.port", "8130")));
		System.out.println("tax agencies' stand-in listening on port " + server.getAddress().getPort());
	}

	/** Starts serving every service on 127.0.0.1 at the port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Accepted records live only in this process's memory and are gone when it stops, unlike
		// the agency's books. Each path gets its own IssuedBook or ReceivedBook, so a record sent
		// to the test path is not seen by a query on the production path, nor the other way round.
		Endpoint.create(new IssuedBook()).publish(server.createContext("/sii/factemitidas"));
		Endpoint.create(new IssuedBook()).publish(server.createContext("/sii/factemitidas/pruebas"));
		Endpoint.create(new ReceivedBook()).publish(server.createContext("/sii/factrecibidas"));
		Endpoint.create(new ReceivedBook()).publish(server.createContext("/sii/factrecibidas/pruebas"));
		Endpoint.create(new Verifactu()).publish(server.createContext("/verifactu/requerimiento"));
		Endpoint.create(new Face()).publish(server.createContext("/face/facturasspp"));
		server.createContext("/tbai", TaxAgencyServer::ticketBai);
		server.start();
		return server;
	}

	/** Whether the text is a Spanish tax id: a DNI, an NIE or a company's CIF, with its check character. */
	static boolean validNif(String nif) {
		if (nif == null || !nif.matches("[0-9A-Z]{9}"))
			return false;
		String letters = "TRWAGMYFPDXBNJZSQVHLCKE";
		if (nif.matches("[0-9XYZ][0-9]{7}[A-Z]"))
			return nif.charAt(8) == letters.charAt(Integer.parseInt("XYZ".indexOf(nif.charAt(0)) >= 0 ? "XYZ".indexOf(nif.charAt(0)) + nif.substring(1, 8) : nif.substring(0, 8)) % 23);
		if (!nif.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]"))
			return false;
		int sum = 0;
		for (int i = 1; i < 8; i++) {
			int digit = nif.charAt(i) - '0';
			sum += i % 2 == 1 ? digit * 2 / 10 + digit * 2 % 10 : digit;
		}
		int control = (10 - sum % 10) % 10;
		return nif.charAt(8) == '0' + control || nif.charAt(8) == "JABCDEFGHI".charAt(control);
	}

	static boolean validDate(String date) {
		try {
			LocalDate.parse(date, DATE);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static BigDecimal amount(String text) {
		return text == null ? null : new BigDecimal(text.trim().replace(',', '.'));
	}

	/** A CSV (secure verification code) made for one accepted submission. */
	static String csv() {
		String characters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 16; i++)
			code.append(characters.charAt(random.nextInt(characters.length())));
		return code.toString();
	}

	static DatosPresentacionType presentation(String csv) {
		DatosPresentacionType data = new DatosPresentacionType();
		data.setCSV(csv);
		data.setTimestampPresentacion(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
		return data;
	}

	static EstadoEnvioType state(int correct, int total) {
		return correct == total ? EstadoEnvioType.CORRECTO : correct == 0 ? EstadoEnvioType.INCORRECTO : EstadoEnvioType.PARCIALMENTE_CORRECTO;
	}

	/** The error of a party of the SII ("code description"), null when its name and tax id are right. */
	static String partyError(https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaType party, String role) {
		if (party == null || party.getNombreRazon() == null || party.getNombreRazon().isBlank())
			return "1102 " + role + ": falta el nombre o razón social";
		if (party.getIDOtro() != null)
			return party.getIDOtro().getID() == null || party.getIDOtro().getID().isBlank() ? "1104 " + role + ": falta la identificación" : null;
		return validNif(party.getNIF()) ? null : "1104 " + role + ": el NIF " + party.getNIF() + " no está identificado";
	}

	/** The error of the parts every SII record has ("code description"), null when they are right. */
	static String recordError(String holder, RegistroSii.PeriodoLiquidacion period, String number, String date) {
		if (!validNif(holder))
			return "1100 El NIF del titular " + holder + " no está identificado";
		if (period == null || period.getEjercicio() == null || !period.getEjercicio().matches("[0-9]{4}") || period.getPeriodo() == null
				|| !period.getPeriodo().matches("0[1-9]|1[0-2]"))
			return "1106 Periodo de liquidación incorrecto";
		if (number == null || number.isBlank())
			return "1108 Falta el número de la factura";
		return validDate(date) ? null : "1110 Fecha de expedición incorrecta: " + date;
	}

	/** One accepted record of a book: the record, the CSV of its submission and when it was presented. */
	record Kept<T>(String holder, String number, String date, T record, DatosPresentacionType presentation) {
	}

	/** The book of issued invoices of one port. */
	@WebService(endpointInterface = "https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactemitidas.SiiSOAP", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactEmitidas.wsdl", serviceName = "siiService", portName = "SuministroFactEmitidas")
	public static class IssuedBook implements https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactemitidas.SiiSOAP {
		final List<Kept<LRfacturasEmitidasType>> kept = new ArrayList<>();

		String error(String holder, LRfacturasEmitidasType entry) {
			IDFacturaExpedidaType id = entry.getIDFactura();
			String error = recordError(holder, entry.getPeriodoLiquidacion(), id.getNumSerieFacturaEmisor(), id.getFechaExpedicionFacturaEmisor());
			if (error != null)
				return error;
			if (id.getIDEmisorFactura() == null || !holder.equals(id.getIDEmisorFactura().getNIF()))
				return "1112 El NIF del emisor no es el del titular";
			FacturaExpedidaType invoice = entry.getFacturaExpedida();
			if (invoice == null || invoice.getTipoFactura() == null)
				return "1114 Falta el tipo de factura";
			if (invoice.getContraparte() != null && (error = partyError(invoice.getContraparte(), "Contraparte")) != null)
				return error;
			if (invoice.getContraparte() == null && !invoice.getTipoFactura().value().matches("F2|F4|R5"))
				return "1116 La factura " + invoice.getTipoFactura().value() + " debe tener contraparte";
			try {
				int details = 0;
				var sujeta = invoice.getTipoDesglose().getDesgloseFactura().getSujeta();
				if (sujeta.getExenta() != null)
					for (DetalleExentaType detail : sujeta.getExenta().getDetalleExenta()) {
						amount(detail.getBaseImponible());
						details++;
					}
				if (sujeta.getNoExenta() != null)
					for (DetalleIVAEmitidaType detail : sujeta.getNoExenta().getDesgloseIVA().getDetalleIVA()) {
						BigDecimal quota = amount(detail.getBaseImponible()).multiply(amount(detail.getTipoImpositivo())).movePointLeft(2);
						if (quota.subtract(amount(detail.getCuotaRepercutida())).abs().compareTo(new BigDecimal("0.10")) > 0)
							return "1120 La cuota " + detail.getCuotaRepercutida() + " no es la base por el tipo";
						details++;
					}
				return details > 0 ? null : "1118 Falta el desglose de la factura";
			} catch (Exception e) {
				return "1118 Desglose de la factura incorrecto";
			}
		}

		@Override
		public synchronized RespuestaLRFEmitidasType suministroLRFacturasEmitidas(SuministroLRFacturasEmitidas request) {
			String holder = request.getCabecera().getTitular().getNIF();
			RespuestaLRFEmitidasType answer = new RespuestaLRFEmitidasType();
			String csv = csv();
			answer.setDatosPresentacion(presentation(csv));
			int correct = 0;
			for (LRfacturasEmitidasType entry : request.getRegistroLRFacturasEmitidas()) {
				String error = error(holder, entry);
				IDFacturaExpedidaType id = entry.getIDFactura();
				if (error == null && kept.stream().anyMatch(k -> k.holder.equals(holder) && k.number.equals(id.getNumSerieFacturaEmisor()) && k.date.equals(id.getFechaExpedicionFacturaEmisor())))
					error = "3000 Registro de factura duplicado";
				RespuestaExpedidaType line = new RespuestaExpedidaType();
				line.setIDFactura(id);
				line.setEstadoRegistro(error == null ? EstadoRegistroType.CORRECTO : EstadoRegistroType.INCORRECTO);
				line.setDescripcionErrorRegistro(error);
				answer.getRespuestaLinea().add(line);
				if (error == null) {
					kept.add(new Kept<>(holder, id.getNumSerieFacturaEmisor(), id.getFechaExpedicionFacturaEmisor(), entry, answer.getDatosPresentacion()));
					correct++;
				}
			}
			answer.setEstadoEnvio(state(correct, request.getRegistroLRFacturasEmitidas().size()));
			answer.setCSV(correct > 0 ? csv : null);
			return answer;
		}

		@Override
		public synchronized RespuestaLRBajaFEmitidasType anulacionLRFacturasEmitidas(BajaLRFacturasEmitidas request) {
			String holder = request.getCabecera().getTitular().getNIF();
			RespuestaLRBajaFEmitidasType answer = new RespuestaLRBajaFEmitidasType();
			int correct = 0;
			for (LRBajaExpedidasType entry : request.getRegistroLRBajaExpedidas()) {
				boolean removed = kept.removeIf(k -> k.holder.equals(holder) && k.number.equals(entry.getIDFactura().getNumSerieFacturaEmisor())
						&& k.date.equals(entry.getIDFactura().getFechaExpedicionFacturaEmisor()));
				RespuestaExpedidaType line = new RespuestaExpedidaType();
				line.setIDFactura(new IDFacturaExpedidaType());
				line.getIDFactura().setNumSerieFacturaEmisor(entry.getIDFactura().getNumSerieFacturaEmisor());
				line.getIDFactura().setFechaExpedicionFacturaEmisor(entry.getIDFactura().getFechaExpedicionFacturaEmisor());
				line.setEstadoRegistro(removed ? EstadoRegistroType.CORRECTO : EstadoRegistroType.INCORRECTO);
				line.setDescripcionErrorRegistro(removed ? null : "3001 El registro de factura no existe");
				answer.getRespuestaLinea().add(line);
				correct += removed ? 1 : 0;
			}
			answer.setEstadoEnvio(state(correct, request.getRegistroLRBajaExpedidas().size()));
			answer.setCSV(correct > 0 ? csv() : null);
			return answer;
		}

		@Override
		public synchronized RespuestaConsultaLRFacturasEmitidasType consultaLRFacturasEmitidas(LRConsultaEmitidasType request) {
			RespuestaConsultaLRFacturasEmitidasType answer = new RespuestaConsultaLRFacturasEmitidasType();
			RegistroSii.PeriodoLiquidacion period = request.getFiltroConsulta().getPeriodoLiquidacion();
			String counterpart = request.getFiltroConsulta().getContraparte() == null ? null : request.getFiltroConsulta().getContraparte().getNIF();
			// Every kept record that matches the holder, the period and any counterparty is
			// returned in one answer. The agency's SII query returns results in pages
			// (IndicadorPaginacion, with ClavePaginacion to ask for the next page), and this
			// server sets neither.
			for (Kept<LRfacturasEmitidasType> k : kept)
				if (k.holder.equals(request.getCabecera().getTitular().getNIF()) && samePeriod(k.record.getPeriodoLiquidacion(), period)
						&& (counterpart == null || k.record.getFacturaExpedida().getContraparte() != null && counterpart.equals(k.record.getFacturaExpedida().getContraparte().getNIF()))) {
					RegistroRespuestaConsultaEmitidasType found = new RegistroRespuestaConsultaEmitidasType();
					found.setIDFactura(k.record.getIDFactura());
					found.setDatosFacturaEmitida(k.record.getFacturaExpedida());
					found.setDatosPresentacion(k.presentation);
					answer.getRegistroRespuestaConsultaLRFacturasEmitidas().add(found);
				}
			return answer;
		}
	}

	static boolean samePeriod(RegistroSii.PeriodoLiquidacion record, RegistroSii.PeriodoLiquidacion asked) {
		return Integer.parseInt(record.getEjercicio()) == Integer.parseInt(asked.getEjercicio()) && record.getPeriodo().equals(asked.getPeriodo());
	}

	/** The book of received invoices of one port. */
	@WebService(endpointInterface = "https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroFactRecibidas.wsdl", serviceName = "siiService", portName = "SuministroFactRecibidas")
	public static class ReceivedBook implements https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP {
		final List<Kept<LRFacturasRecibidasType>> kept = new ArrayList<>();

		static String issuer(IDFacturaRecibidaType id) {
			return id.getIDEmisorFactura() == null ? null : id.getIDEmisorFactura().getIDOtro() != null ? id.getIDEmisorFactura().getIDOtro().getID() : id.getIDEmisorFactura().getNIF();
		}

		String error(String holder, LRFacturasRecibidasType entry) {
			IDFacturaRecibidaType id = entry.getIDFactura();
			String error = recordError(holder, entry.getPeriodoLiquidacion(), id.getNumSerieFacturaEmisor(), id.getFechaExpedicionFacturaEmisor());
			if (error != null)
				return error;
			if (id.getIDEmisorFactura() == null || id.getIDEmisorFactura().getIDOtro() == null && !validNif(id.getIDEmisorFactura().getNIF()))
				return "1104 Emisor: el NIF " + issuer(id) + " no está identificado";
			var invoice = entry.getFacturaRecibida();
			if (invoice == null || invoice.getTipoFactura() == null)
				return "1114 Falta el tipo de factura";
			if ((error = partyError(invoice.getContraparte(), "Contraparte")) != null)
				return error;
			if (!validDate(invoice.getFechaRegContable()))
				return "1122 Fecha de registro contable incorrecta: " + invoice.getFechaRegContable();
			try {
				int details = 0;
				if (invoice.getDesgloseFactura().getDesgloseIVA() != null)
					for (DetalleIVARecibidaType detail : invoice.getDesgloseFactura().getDesgloseIVA().getDetalleIVA()) {
						amount(detail.getBaseImponible());
						if (detail.getCuotaSoportada() != null && detail.getTipoImpositivo() != null && amount(detail.getBaseImponible()).multiply(amount(detail.getTipoImpositivo()))
								.movePointLeft(2).subtract(amount(detail.getCuotaSoportada())).abs().compareTo(new BigDecimal("0.10")) > 0)
							return "1120 La cuota " + detail.getCuotaSoportada() + " no es la base por el tipo";
						details++;
					}
				amount(invoice.getCuotaDeducible());
				return details > 0 ? null : "1118 Falta el desglose de la factura";
			} catch (Exception e) {
				return "1118 Desglose de la factura incorrecto";
			}
		}

		@Override
		public synchronized RespuestaLRFRecibidasType suministroLRFacturasRecibidas(SuministroLRFacturasRecibidas request) {
			String holder = request.getCabecera().getTitular().getNIF();
			RespuestaLRFRecibidasType answer = new RespuestaLRFRecibidasType();
			String csv = csv();
			answer.setDatosPresentacion(presentation(csv));
			int correct = 0;
			for (LRFacturasRecibidasType entry : request.getRegistroLRFacturasRecibidas()) {
				String error = error(holder, entry);
				IDFacturaRecibidaType id = entry.getIDFactura();
				if (error == null && kept.stream().anyMatch(k -> k.holder.equals(holder) && k.number.equals(issuer(id) + " " + id.getNumSerieFacturaEmisor()) && k.date.equals(id.getFechaExpedicionFacturaEmisor())))
					error = "3000 Registro de factura duplicado";
				RespuestaRecibidaType line = new RespuestaRecibidaType();
				line.setIDFactura(id);
				line.setEstadoRegistro(error == null ? EstadoRegistroType.CORRECTO : EstadoRegistroType.INCORRECTO);
				line.setDescripcionErrorRegistro(error);
				answer.getRespuestaLinea().add(line);
				if (error == null) {
					kept.add(new Kept<>(holder, issuer(id) + " " + id.getNumSerieFacturaEmisor(), id.getFechaExpedicionFacturaEmisor(), entry, answer.getDatosPresentacion()));
					correct++;
				}
			}
			answer.setEstadoEnvio(state(correct, request.getRegistroLRFacturasRecibidas().size()));
			answer.setCSV(correct > 0 ? csv : null);
			return answer;
		}

		@Override
		public synchronized RespuestaLRBajaFRecibidasType anulacionLRFacturasRecibidas(BajaLRFacturasRecibidas request) {
			String holder = request.getCabecera().getTitular().getNIF();
			RespuestaLRBajaFRecibidasType answer = new RespuestaLRBajaFRecibidasType();
			int correct = 0;
			for (LRBajaRecibidasType entry : request.getRegistroLRBajaRecibidas()) {
				var id = entry.getIDFactura();
				String issuer = id.getIDEmisorFactura().getIDOtro() != null ? id.getIDEmisorFactura().getIDOtro().getID() : id.getIDEmisorFactura().getNIF();
				boolean removed = kept.removeIf(k -> k.holder.equals(holder) && k.number.equals(issuer + " " + id.getNumSerieFacturaEmisor()) && k.date.equals(id.getFechaExpedicionFacturaEmisor()));
				RespuestaRecibidaType line = new RespuestaRecibidaType();
				line.setIDFactura(new IDFacturaRecibidaType());
				line.getIDFactura().setIDEmisorFactura(new IDFacturaRecibidaType.IDEmisorFactura());
				line.getIDFactura().getIDEmisorFactura().setNIF(issuer);
				line.getIDFactura().setNumSerieFacturaEmisor(id.getNumSerieFacturaEmisor());
				line.getIDFactura().setFechaExpedicionFacturaEmisor(id.getFechaExpedicionFacturaEmisor());
				line.setEstadoRegistro(removed ? EstadoRegistroType.CORRECTO : EstadoRegistroType.INCORRECTO);
				line.setDescripcionErrorRegistro(removed ? null : "3001 El registro de factura no existe");
				answer.getRespuestaLinea().add(line);
				correct += removed ? 1 : 0;
			}
			answer.setEstadoEnvio(state(correct, request.getRegistroLRBajaRecibidas().size()));
			answer.setCSV(correct > 0 ? csv() : null);
			return answer;
		}

		@Override
		public synchronized RespuestaConsultaLRFacturasRecibidasType consultaLRFacturasRecibidas(LRConsultaRecibidasType request) {
			RespuestaConsultaLRFacturasRecibidasType answer = new RespuestaConsultaLRFacturasRecibidasType();
			for (Kept<LRFacturasRecibidasType> k : kept)
				if (k.holder.equals(request.getCabecera().getTitular().getNIF()) && samePeriod(k.record.getPeriodoLiquidacion(), request.getFiltroConsulta().getPeriodoLiquidacion())) {
					RegistroRespuestaConsultaRecibidasType found = new RegistroRespuestaConsultaRecibidasType();
					found.setIDFactura(k.record.getIDFactura());
					found.setDatosFacturaRecibida(k.record.getFacturaRecibida());
					found.setDatosPresentacion(k.presentation);
					answer.getRegistroRespuestaConsultaLRFacturasRecibidas().add(found);
				}
			return answer;
		}
	}

	/**
	 * VERI*FACTU's records service: each invoice record is Correcto, AceptadoConErrores (a
	 * recipient's tax id that is not identified, or totals that are not the breakdown's) or
	 * Incorrecto (issuer, number, date or amounts wrong, or a hash that is not the one of its fields
	 * and the previous record's hash it names).
	 */
	@WebService(endpointInterface = "io.isbue.verifactu.SfPortTypePorRequerimiento", targetNamespace = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/tike/cont/ws/SistemaFacturacion.wsdl", serviceName = "sfRequerimiento", portName = "SistemaRequerimientoPruebas")
	public static class Verifactu implements SfPortTypePorRequerimiento {
		@Override
		public RespuestaRegFactuSistemaFacturacionType regFactuSistemaFacturacion(RegFactuSistemaFacturacion request) {
			String obliged = request.getCabecera().getObligadoEmision().getNIF();
			RespuestaRegFactuSistemaFacturacionType answer = new RespuestaRegFactuSistemaFacturacionType();
			boolean accepted = false;
			for (RegistroFacturaType entry : request.getRegistroFactura()) {
				// Only the RegistroAlta of each entry is read. The agency's service also takes
				// cancellation records (RegistroAnulacion) in the same request, and this server
				// does not handle them.
				RegistroFacturacionAltaType record = entry.getRegistroAlta();
				io.isbue.verifactu.RespuestaExpedidaType line = new io.isbue.verifactu.RespuestaExpedidaType();
				line.setIDFactura(record.getIDFactura());
				String error = null;
				boolean rejected = true;
				if (!validNif(obliged) || !obliged.equals(record.getIDFactura().getIDEmisorFactura()))
					error = "4102 El NIF del emisor " + record.getIDFactura().getIDEmisorFactura() + " no está identificado o no es el del obligado";
				else if (record.getIDFactura().getNumSerieFactura() == null || record.getIDFactura().getNumSerieFactura().isBlank())
					error = "4104 Falta el número y serie de la factura";
				else if (!validDate(record.getIDFactura().getFechaExpedicionFactura()))
					error = "4106 Fecha de expedición incorrecta: " + record.getIDFactura().getFechaExpedicionFactura();
				else if (record.getHuella() == null || record.getHuella().isBlank())
					error = "4108 Falta la huella del registro";
				else {
					try {
						BigDecimal base = BigDecimal.ZERO, quota = BigDecimal.ZERO;
						for (DetalleType detail : record.getDesglose().getDetalleDesglose()) {
							base = base.add(amount(detail.getBaseImponibleOimporteNoSujeto()));
							quota = quota.add(amount(detail.getCuotaRepercutida()));
						}
						rejected = false;
						if (record.getDestinatarios() != null)
							for (PersonaFisicaJuridicaType recipient : record.getDestinatarios().getIDDestinatario())
								if (recipient.getIDOtro() == null && !validNif(recipient.getNIF()))
									error = "4110 El NIF del destinatario " + recipient.getNIF() + " no está identificado";
						// a hash that is not the one of the record's fields and the previous hash it names is refused, whatever else the record holds
						if (!record.getHuella().equals(hash(record))) {
							error = "2000 El cálculo de la huella suministrada es incorrecta";
							rejected = true;
						}
						if (error == null && (quota.compareTo(amount(record.getCuotaTotal())) != 0 || base.add(quota).compareTo(amount(record.getImporteTotal())) != 0))
							error = "4112 La cuota total " + record.getCuotaTotal() + " o el importe total " + record.getImporteTotal() + " no son los del desglose";
					} catch (Exception e) {
						error = "4114 Importes incorrectos";
						rejected = true;
					}
				}
				line.setEstadoRegistro(rejected ? io.isbue.verifactu.EstadoRegistroType.INCORRECTO
						: error != null ? io.isbue.verifactu.EstadoRegistroType.ACEPTADO_CON_ERRORES : io.isbue.verifactu.EstadoRegistroType.CORRECTO);
				line.setDescripcionErrorRegistro(error);
				answer.getRespuestaLinea().add(line);
				accepted |= !rejected;
			}
			// The answer carries only the lines and the CSV. The agency's answer also carries the
			// state of the whole submission (EstadoEnvio) and the wait before the next submission
			// (TiempoEsperaEnvio), and both are left unset here.
			answer.setCSV(accepted ? csv() : null);
			return answer;
		}
	}

	/**
	 * The record's hash as the agency computes it: SHA-256, in upper-case hex, of its issuer, number,
	 * date, invoice type, total tax, total amount, the previous record's hash it names (none for the
	 * first of a chain) and when it was made, as "name=value" pairs joined by "&".
	 */
	static String hash(RegistroFacturacionAltaType record) throws Exception {
		var previous = record.getEncadenamiento() == null ? null : record.getEncadenamiento().getRegistroAnterior();
		String text = "IDEmisorFactura=" + record.getIDFactura().getIDEmisorFactura() + "&NumSerieFactura=" + record.getIDFactura().getNumSerieFactura()
				+ "&FechaExpedicionFactura=" + record.getIDFactura().getFechaExpedicionFactura() + "&TipoFactura=" + record.getTipoFactura().value() + "&CuotaTotal="
				+ record.getCuotaTotal() + "&ImporteTotal=" + record.getImporteTotal() + "&Huella=" + (previous == null ? "" : previous.getHuella())
				+ "&FechaHoraHusoGenRegistro=" + record.getFechaHoraHusoGenRegistro().toXMLFormat();
		return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Whether the XML signature in the document holds: each reference's digest (the signed document,
	 * the signed properties) and the signature value, checked with the certificate its KeyInfo carries.
	 */
	static boolean validSignature(Element root) {
		try {
			Element signature = (Element) root.getOwnerDocument().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
			// The public key is taken from the certificate that the document itself carries, and
			// that certificate is not checked against any issuer, validity period or revocation
			// list. The agencies also require the signing certificate to be a recognised one, so a
			// self-made certificate passes here but would not pass there.
			DOMValidateContext context = new DOMValidateContext(CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(signature, "X509Certificate")))).getPublicKey(), signature);
			// the references name their elements by their Id attribute
			NodeList elements = root.getOwnerDocument().getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++)
				if (((Element) elements.item(i)).hasAttribute("Id"))
					context.setIdAttributeNS((Element) elements.item(i), null, "Id");
			return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
		} catch (Exception e) {
			return false;
		}
	}

	/** The child elements with this local name anywhere under the element, in any namespace. */
	static NodeList all(Element element, String name) {
		return element.getElementsByTagNameNS("*", name);
	}

	static String text(Element element, String name) {
		NodeList found = all(element, name);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}

	static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** FACe: takes a Facturae file with its parties and totals and registers it. */
	@WebService(endpointInterface = "https.webservice_face_gob.FacturaSSPPWebServiceProxyPort", targetNamespace = "https://webservice.face.gob.es", serviceName = "FacturaSSPPWebServiceProxyService", portName = "FacturaSSPPWebServiceProxyPort")
	public static class Face implements FacturaSSPPWebServiceProxyPort {
		int registered;

		@Override
		public synchronized EnviarFacturaResponse enviarFactura(EnviarFacturaRequest request) {
			EnviarFacturaResponse answer = new EnviarFacturaResponse();
			answer.setResultado(new Resultado());
			String error;
			try {
				Element root = parse(Base64.getDecoder().decode(request.getFactura().getFactura())).getDocumentElement();
				if (!root.getLocalName().equals("Facturae") || root.getNamespaceURI() == null || !root.getNamespaceURI().contains("facturae"))
					error = "El fichero no es una factura Facturae";
				else if (all(root, "Signature").getLength() == 0)
					error = "La factura no está firmada";
				else if (!validSignature(root))
					error = "La firma de la factura no es válida";
				else if (!validNif(text((Element) all(root, "SellerParty").item(0), "TaxIdentificationNumber").replaceFirst("^ES(?=.{9}$)", "")))
					error = "El NIF del emisor no es válido";
				else if (all(root, "BuyerParty").getLength() == 0 || text((Element) all(root, "BuyerParty").item(0), "TaxIdentificationNumber").isEmpty())
					error = "Falta el receptor de la factura";
				else if (all(root, "Invoice").getLength() == 0 || text(root, "InvoiceTotal").isEmpty() || text(root, "TotalExecutableAmount").isEmpty())
					error = "Faltan los totales de la factura";
				else {
					amount(text(root, "InvoiceTotal"));
					String number = LocalDate.now().getYear() + String.format("%08d", ++registered);
					answer.getResultado().setCodigo("0");
					answer.getResultado().setDescripcion("Factura registrada. Número de registro: " + number + " (" + text(root, "InvoiceSeriesCode") + text(root, "InvoiceNumber")
							+ ", " + text(root, "InvoiceTotal") + ")");
					return answer;
				}
			} catch (Exception e) {
				error = "El fichero no es un XML válido: " + e.getMessage();
			}
			answer.getResultado().setCodigo("100");
			answer.getResultado().setDescripcion(error);
			return answer;
		}
	}

	static int tbaiReceived;

	/**
	 * TicketBAI: the signed invoice as it is posted (or, gzipped, inside Bizkaia's LROE request);
	 * answers with its result and an identifier, in the shape of each province's answer.
	 */
	static void ticketBai(HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in).readAllBytes() : in.readAllBytes();
		}
		boolean lroe = exchange.getRequestHeaders().containsKey("eus-bizkaia-n3-data");
		String error = null, code = "100";
		String id = null;
		try {
			Element root = parse(body).getDocumentElement();
			if (lroe) {
				String ticket = text(root, "TicketBai");
				root = ticket.isEmpty() ? null : parse(Base64.getDecoder().decode(ticket)).getDocumentElement();
			}
			if (root == null || !root.getLocalName().equals("TicketBai"))
				error = "El fichero no es un TicketBAI";
			else if (all(root, "Signature").getLength() == 0 || text(root, "SignatureValue").isEmpty())
				error = "El fichero no está firmado";
			else if (!validSignature(root)) {
				error = "Firma inválida";
				code = "005";
			}
			else if (!validNif(text((Element) all(root, "Emisor").item(0), "NIF")))
				error = "El NIF del emisor no es válido";
			else if (text(root, "NumFactura").isEmpty())
				error = "Falta el número de la factura";
			else if (!validDate(text(root, "FechaExpedicionFactura")))
				error = "Fecha de expedición incorrecta";
			else if (text(root, "ImporteTotalFactura").isEmpty())
				error = "Falta el importe total de la factura";
			else {
				amount(text(root, "ImporteTotalFactura"));
				synchronized (TaxAgencyServer.class) {
					id = String.format("%d-%08d", LocalDate.now().getYear(), ++tbaiReceived);
				}
			}
		} catch (Exception e) {
			error = "El fichero no es un XML válido: " + e.getMessage();
		}
		String answer = lroe
				? "<LROEPJ240FacturasEmitidasConSGAltaRespuesta><Cabecera><Identificador>" + (id == null ? "" : id) + "</Identificador></Cabecera><Registros><Registro><SituacionRegistro><EstadoRegistro>"
						+ (error == null ? "Correcto" : "Incorrecto") + "</EstadoRegistro>"
						+ (error == null ? "" : "<CodigoErrorRegistro>B4_2000001</CodigoErrorRegistro><DescripcionErrorRegistroES>" + error + "</DescripcionErrorRegistroES>")
						+ "</SituacionRegistro></Registro></Registros></LROEPJ240FacturasEmitidasConSGAltaRespuesta>"
				: "<TicketBaiResponse><Salida><IdentificadorTBAI>" + (id == null ? "" : id) + "</IdentificadorTBAI><Estado>" + (error == null ? "00" : "01") + "</Estado><Descripcion>"
						+ (error == null ? "Recibido. Identificador " + id : "Rechazado") + "</Descripcion>"
						+ (error == null ? "" : "<ResultadosValidacion><Codigo>" + code + "</Codigo><Descripcion>" + error + "</Descripcion></ResultadosValidacion>") + "</Salida></TicketBaiResponse>";
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

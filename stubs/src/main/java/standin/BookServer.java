package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Stand-in for the book trade's record service and its cover hosts, which the program's
 * sync/BookImporter and sync/CoverDownloader reach for an article whose code is an ISBN: the
 * record service (system property g4100.bookServer) answers getRecordsX.do?identifier=ISBN with the
 * ONIX product record the importer parses (title, author, language, publication date, pages,
 * height and width, price with and without VAT, publisher), and the cover hosts
 * (g4100.coverServer, g4100.coverServer2, g4100.coverServer3) answer each cover path with a cover
 * drawn from the book's title and author. The books are the lines of the data file books.data of
 * stubs/signin.properties (tab separated: ISBN, title, author as "surname, name", language code,
 * publication date yyyymmdd, pages, height and width in mm, ONIX measures 01 and 02, price with VAT,
 * publisher).
 * An unknown ISBN gets a message with no product, and a cover path of no book a 404. It listens on
 * 127.0.0.1 at books.port.
 */
public class BookServer {

	final Map<String, String[]> books = new LinkedHashMap<>();

	public BookServer(Properties settings) throws IOException {
		for (String line : Files.readAllLines(Path.of(settings.getProperty("books.data", "stubs/books.txt")), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				books.put(line.split("\t")[0], line.split("\t"));
	}

	public static void main(String[] args) throws IOException {
		System.out.println("book stand-in listening on port " + start(SignInServer.settings(args)).getAddress().getPort());
	}

	/** Starts serving on 127.0.0.1 at the settings' books.port (0: any free port). */
	public static HttpServer start(Properties settings) throws IOException {
		return WebLookups.serve(settings, "books.port", new BookServer(settings)::handle);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/getRecordsX.do")) {
			String isbn = WebLookups.query(exchange.getRequestURI().getRawQuery()).getOrDefault("identifier", "").replace("-", "").trim();
			WebLookups.sendBytes(exchange, 200, "text/xml; charset=UTF-8", record(books.get(isbn)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		// a cover: the last part of the path names the ISBN, whole or its first 12 digits
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\+?\\.[A-Za-z]+$", "");
		for (String[] book : books.values())
			if (name.length() >= 12 && book[0].startsWith(name)) {
				WebLookups.sendBytes(exchange, 200, "image/png", cover(book));
				return;
			}
		WebLookups.sendBytes(exchange, 404, "text/plain", "no such cover".getBytes(StandardCharsets.UTF_8));
	}

	/** The ONIX message for a book (null: none), one element a line, children indented. */
	static String record(String[] b) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ONIXMessage><Message>\n");
		x.append("  <Header>\n    <SentDate>").append(java.time.LocalDate.now().toString().replace("-", "")).append("</SentDate>\n  </Header>\n");
		if (b != null) {
			BigDecimal price = new BigDecimal(b[8]);
			BigDecimal taxable = price.divide(new BigDecimal("1.04"), 2, RoundingMode.HALF_UP);
			x.append("  <Product>\n    <RecordReference>").append(b[0]).append("</RecordReference>\n")
					.append("    <Title>\n      <TitleType>01</TitleType>\n      <TitleText>").append(WebLookups.text(b[1])).append("</TitleText>\n    </Title>\n")
					.append("    <Contributor>\n      <ContributorRole>A01</ContributorRole>\n      <PersonNameInverted>").append(WebLookups.text(b[2])).append("</PersonNameInverted>\n    </Contributor>\n")
					.append("    <Language>\n      <LanguageRole>01</LanguageRole>\n      <LanguageCode>").append(b[3]).append("</LanguageCode>\n    </Language>\n")
					.append("    <PublicationDate>").append(b[4]).append("</PublicationDate>\n")
					.append("    <NumberOfPages>").append(b[5]).append("</NumberOfPages>\n")
					.append("    <Measure>\n      <MeasureTypeCode>01</MeasureTypeCode>\n      <Measurement>").append(b[6]).append("</Measurement>\n      <MeasureUnitCode>mm</MeasureUnitCode>\n    </Measure>\n")
					.append("    <Measure>\n      <MeasureTypeCode>02</MeasureTypeCode>\n      <Measurement>").append(b[7]).append("</Measurement>\n      <MeasureUnitCode>mm</MeasureUnitCode>\n    </Measure>\n")
					.append("    <Publisher>\n      <PublisherName>").append(WebLookups.text(b[9])).append("</PublisherName>\n    </Publisher>\n")
					.append("    <SupplyDetail>\n      <Price>\n        <PriceAmount>").append(price).append("</PriceAmount>\n        <TaxableAmount1>")
					.append(taxable).append("</TaxableAmount1>\n      </Price>\n    </SupplyDetail>\n  </Product>\n");
		}
		return x.append("</Message></ONIXMessage>\n").toString();
	}

	/** A cover of 300 x 450 with the book's title and author. */
	static byte[] cover(String[] book) throws IOException {
		BufferedImage image = new BufferedImage(300, 450, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Math.abs(book[0].hashCode()) % 0xffffff).darker());
		g.fillRect(0, 0, 300, 450);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SERIF, Font.BOLD, 22));
		g.drawString(book[1], 20, 120);
		g.setFont(new Font(Font.SERIF, Font.PLAIN, 16));
		g.drawString(book[2], 20, 380);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}

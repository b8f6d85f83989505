/*
 * Static helpers that reach outside the application: browser and file associations, printing,
 * child processes, the system clipboard, serial-port or print-service peripherals, OS and path
 * detection, and the local network address. Peripheral and path settings are read by name from
 * ValueCache on each call. The three POS actions share sendPrinterBytes, binaryDirectory builds on
 * appDirectory and detectOsType, and getLocalAddress keeps its first result in a static field.
 * Most failures are printed and swallowed, so callers see nothing, null or an empty string instead
 * of an exception.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentEntity;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Utility methods for hardware integration: URL/file opening, printing,
 * system commands, clipboard operations, POS peripherals (drawer, printer,
 * scale), OS detection, platform-specific paths and the local network address.
 */
public class DeviceUtils {

    // ==================== Browser ====================

    public static void openUrl(String address) {
        try {
            // The address is decoded first and then rebuilt through the multi-argument URI
            // constructor, which quotes illegal characters. Input that is already percent-encoded
            // is therefore not encoded twice: "a%20b" becomes "a b" and comes back as "a%20b". A
            // malformed address or a missing desktop only prints a stack trace.
            String decoded = URLDecoder.decode(address, StandardCharsets.UTF_8);
            URL parsed = new URL(decoded);
            URI link = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                    parsed.getPath(), parsed.getQuery(), parsed.getRef());
            Desktop.getDesktop().browse(link);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /** Opens a fetched file (a stored attachment) in the program the system gives its type. */
    public static void openUrl(File file) {
        openFile(file);
    }

    public static void openFile(File file) {
        try {
            // Desktop.open fails when the file does not exist or no program is associated with it,
            // and that failure is only printed.
            Desktop.getDesktop().open(file);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static void openSupportLink(LongValue appId) {
        Vector conditions = new Vector();
        // The four conditions select fields 10, 11, 13 and 14, and the result is read by position
        // in that order: indexes 0–1 are one pair and indexes 2–3 the other.
        conditions.add(new FilterCondition(DocumentEntity.getInstance().getField(10)));
        conditions.add(new FilterCondition(DocumentEntity.getInstance().getField(11)));
        conditions.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
        conditions.add(new FilterCondition(DocumentEntity.getInstance().getField(14)));
        Vector result = DatabaseSession.getInstance().queryByAgent(DocumentEntity.getInstance(), conditions, appId);
        if (result != null) {
            // The pair at indexes 2 and 3 wins whenever index 2 is non-empty. Otherwise the pair
            // at 0 and 1 is used. If both are empty, or the query returns null, nothing is opened.
            if (!((Value) result.get(2)).asText().isEmpty())
                openUrl(FileStorage.fetchFile(((Value) result.get(2)).asText(), ((Value) result.get(3)).asText()));
            else if (!((Value) result.get(0)).asText().isEmpty())
                openUrl(FileStorage.fetchFile(((Value) result.get(0)).asText(), ((Value) result.get(1)).asText()));
        }
    }

    // ==================== Printing ====================

    public static void printFile(File pdfFile) {
        try {
            // The ".pdf" check ignores case, so "A.PDF" also goes to ReportBuilder. Unlike the
            // other helpers here, a failure is also shown to the user in an error dialog.
            if (pdfFile.getName().toLowerCase().endsWith(".pdf"))
                ReportBuilder.printFile(pdfFile);
            else
                Desktop.getDesktop().print(pdfFile);
        } catch (Exception err) {
            err.printStackTrace();
            Dialogs.showError(err.getLocalizedMessage());
        }
    }

    // ==================== System Commands ====================

    public static String runCommand(String[] commandArgs) {
        try {
            // The arguments are passed as an array, so no shell parses them, and each element
            // reaches the program as one argument.
            Process proc = Runtime.getRuntime().exec(commandArgs);
            BufferedReader stdIn = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            BufferedReader stdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            String currentLine;
            StringBuilder strBld = new StringBuilder();

            // Standard output is read to end of stream, and every line gets a trailing "\n",
            // including the last one. The method returns without waiting for the exit status, and
            // it returns null only when starting or reading fails.
            while ((currentLine = stdIn.readLine()) != null) {
                strBld.append(currentLine + "\n");
            }

            // drain the error stream
            while ((currentLine = stdErr.readLine()) != null) {

            }
            return strBld.toString();
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
    }

    public static void runCommandQuietly(String[] commandArgs) {
        try {
            // Fire and forget: the process is started, but its streams are not read and its end is
            // not awaited.
            Runtime.getRuntime().exec(commandArgs);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // ==================== Clipboard ====================

    public static void copyDocumentToClipboard(ImageValue imgVal) {
        if (imgVal != null && imgVal.getImage() != null) {
            // The ImageValue itself is the Transferable placed on the clipboard. The owner
            // callback does nothing, so losing ownership goes unnoticed. A null value or one
            // without an image leaves the clipboard unchanged.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgVal, (cb, contents) -> { });
        }
    }

    public static void copyTextValueToClipboard(TextValue txtVal) {
        if (txtVal != null && txtVal.getText() != null) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(txtVal, (cb, contents) -> { });
        }
    }

    public static String getClipboardText() {
        Transferable clipContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        String result = null;

        // Null is returned when the clipboard is empty, holds no plain-text flavour, or reading it
        // throws.
        if (clipContents != null && clipContents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                result = (String) clipContents.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception err) {
            }
        }
        return (result);
    }

    // ==================== POS Peripherals ====================

    public static void openCashDrawer() {
        // Each POS action takes its byte string from a named setting and hands it to
        // sendPrinterBytes, which decides whether a port or a printer receives it.
        sendPrinterBytes((String) ValueCache.getByName("caracteres_apertura_portamonedas").getValue());
    }

    public static void initPrinter() {
        sendPrinterBytes((String) ValueCache.getByName("caracteres_inicio_impresora").getValue());
    }

    public static void cutPaper() {
        sendPrinterBytes((String) ValueCache.getByName("caracteres_corte_papel").getValue());
    }

    private static void sendPrinterBytes(String rawBytes) {
        // The setting holds decimal numbers separated by single spaces; for example, "10 20" sends
        // the two bytes 10 and 20. A blank setting sends nothing. Two spaces in a row leave an
        // empty token whose parseInt throws, and that exception is caught below.
        if (rawBytes.trim().isEmpty())
            return;

        String portName = (String) ValueCache.getByName("puerto_portamonedas").getValue();
        String[] byteValues = rawBytes.trim().split(" ");

        // A configured port name is opened as a file and written byte by byte. Only the low eight
        // bits of each number are kept, so 256 goes out as 0. With no port, the bytes go to a
        // print service instead.
        if (!portName.isEmpty()) {
            try {
                FileOutputStream portWriter = new FileOutputStream(portName);

                for (String item : byteValues) {
                    portWriter.write(Integer.parseInt(item));
                }
                portWriter.flush();
                portWriter.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
        } else {
            try {
                String printerName = (String) ValueCache.getByName("impresora_caracteres_impresora").getValue();
                PrintService selectedPrinter = null;
                DocFlavor docFlavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

                // The configured name must match exactly among services that accept auto-sensed
                // byte arrays, and the last match wins. With no match, the default service is
                // used. If no default exists, createPrintJob is called on null, and the resulting
                // exception is caught and printed.
                if (printerName != null) {
                    PrintService[] availablePrinters = PrintServiceLookup.lookupPrintServices(docFlavor, null);
                    for (PrintService svc : availablePrinters) {
                        if (svc.getName().equals(printerName))
                            selectedPrinter = svc;
                    }
                }

                if (selectedPrinter == null)
                    selectedPrinter = PrintServiceLookup.lookupDefaultPrintService();

                DocPrintJob printJob = selectedPrinter.createPrintJob();
                byte[] bytesToSend = new byte[byteValues.length];

                for (int i = 0; i < byteValues.length; i++) {
                    bytesToSend[i] = (byte) Integer.parseInt(byteValues[i]);
                }

                Doc printDoc = new SimpleDoc(bytesToSend, docFlavor, null);
                printJob.print(printDoc, null);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Writes 'A' and a carriage return to the scale port, then reopens the port and reads exactly
     * eight characters. It skips up to 1000 more characters to discard the rest of the reply and
     * returns the eight trimmed. Null is returned when no port is configured or any step throws.
     */
    public static String readScale() {
        String portName = (String) ValueCache.getByName("puerto_bascula").getValue();
        String weight = null;

        if (!portName.isEmpty()) {
            try {
                FileWriter portWriter = new FileWriter(portName);
                portWriter.write('A');
                portWriter.write('\r');
                portWriter.flush();
                portWriter.close();

                FileReader portReader = new FileReader(portName);
                char[] weightChars = new char[8];
                StringBuilder weightBld = new StringBuilder();

                for (int i = 0; i < weightChars.length; i++) {
                    char chr = (char) portReader.read();
                    weightBld.append(chr);
                }
                System.err.println("Leído de báscula: " + weightBld);

                portReader.skip(1000L);
                portReader.close();
                return (weightBld.toString().trim());
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return (weight);
    }

    public static void openRecording(long callId) {
        String recordingsPath = ValueCache.getByName("ruta_grabaciones_sutil").asText();

        // Paths here are built with backslash separators, so a root without a trailing backslash
        // gets one.
        if (!recordingsPath.endsWith("\\"))
            recordingsPath = recordingsPath + "\\";

        // The first six characters of the padded id name a sub-folder, followed by four
        // underscores. For a padded id "0001234567", the file is root +
        // "000123____\0001234567.wav".
        String idString = TextUtils.padLeft(String.valueOf(callId), '0', 10);
        String datePart = idString.substring(0, 6) + "____\\";
        File audioFile = new File(recordingsPath + datePart + idString + ".wav");

        // A missing recording plays "mal.wav" through SpeechUtil instead of opening anything.
        if (audioFile.exists())
            DeviceUtils.openFile(audioFile);
        else
            SpeechUtil.playSound("mal.wav");
    }

    // ==================== OS Detection ====================

    public static int detectOsType() {
        // The result codes are 1 for Windows, 2 for macOS, 3 for names containing "nix", "nux" or
        // "aix", and 4 for anything else. The first match in this order decides.
        String osIdentifier = System.getProperty("os.name").toLowerCase();
        int osType;

        if (osIdentifier.contains("win"))
            osType = 1;
        else if (osIdentifier.contains("mac"))
            osType = 2;
        else if (osIdentifier.contains("nix") || osIdentifier.contains("nux") || osIdentifier.contains("aix"))
            osType = 3;
        else
            osType = 4;

        return (osType);
    }

    public static String platformName() {
        String platform;
        switch (detectOsType()) {
            case 1:
                // 64-bit Windows yields "win" and 32-bit yields "win32". Code 4 falls back to the
                // same Windows names. macOS on aarch64 gets the suffix "m2".
                platform = "win" + (is64BitJvm() ? "" : "32");
                break;

            case 2:
                String archSuffix = System.getProperty("os.arch").equals("aarch64") ? "m2" : "";
                platform = "mac" + archSuffix;
                break;

            case 3:
                platform = "lin";
                break;

            default:
                platform = "win" + (is64BitJvm() ? "" : "32");
                break;
        }
        return platform;
    }

    public static boolean is64BitJvm() {
        // Only the os.arch suffix is checked: "amd64" and "aarch64" count as 64-bit, "x86" does
        // not.
        return System.getProperty("os.arch").endsWith("64");
    }

    // ==================== Path Resolution ====================

    public static String appDirectory() {
        try {
            String jarPath = new File(DeviceUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            // The directory is the code location cut just before the last "Isbue"; for example,
            // "/opt/app/lib/Isbue.jar" gives "/opt/app/lib/". If "Isbue" is absent, lastIndexOf
            // returns -1, substring throws, and "" is returned.
            return (jarPath.substring(0, jarPath.lastIndexOf("Isbue")));
        } catch (Exception err) {
            err.printStackTrace();
            return ("");
        }
    }

    public static String binaryDirectory() {
        String basePath = appDirectory();
        String binPath;
        switch (detectOsType()) {
            case 1:
                // Each branch trims a fixed number of trailing characters from appDirectory: 4 on
                // Windows, 4 plus "MacOS/" on macOS, and 8 plus "bin/" on Linux. An empty
                // appDirectory result makes substring throw here, and that exception is not
                // caught.
                binPath = basePath.substring(0, basePath.length() - 4);
                break;

            case 2:
                binPath = basePath.substring(0, basePath.length() - 4) + "MacOS/";
                break;

            case 3:
                binPath = basePath.substring(0, basePath.length() - 8) + "bin/";
                break;

            default:
                binPath = basePath.substring(0, basePath.length() - 4);
                break;
        }
        return binPath;
    }

    // ==================== Network ====================

    static InetAddress cachedLocalAddress = null;

    /**
     * The first call connects a TCP socket to google.com port 80 to learn which local interface
     * routes outward, then caches that address. If connecting fails, getLocalHost is used instead.
     * If both fail, the cache stays null and the next call tries again.
     */
    public static InetAddress getLocalAddress() {
        if (cachedLocalAddress == null) {
            try {
                Socket tempSocket = new Socket();
                tempSocket.connect(new InetSocketAddress("google.com", 80));
                cachedLocalAddress = tempSocket.getLocalAddress();
                tempSocket.close();
            } catch (Exception err) {
                err.printStackTrace();
                try {
                    cachedLocalAddress = InetAddress.getLocalHost();
                } catch (UnknownHostException exHost) {
                    exHost.printStackTrace();
                }
            }
        }

        return (cachedLocalAddress);
    }

}

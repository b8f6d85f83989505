/*
 * Static helpers for HTTP: fetching text or streams, downloading to temporary files, posting a
 * file over an SSL context from Certificates, and posting signed JSON packages.
 * requestTextWithCharset and downloadFileWithHeaders follow 301, 302 and 303 redirects in their
 * own loops, carrying any Set-Cookie value forward, and read the body only from the final
 * response. Errors are caught rather than thrown: most methods then return null, while
 * requestTextWithCharset returns an empty string, so callers check results. The signed posts wrap
 * the caller's data with user, installation and time fields and send it with an MD5 over that pack
 * plus an encrypted value.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.signature.Certificates;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpConnector {
    
    /**
     * Returns null when openStream fails; with no charset given, the reader decodes with the
     * platform default.
     */
    public static BufferedReader getReader(String url, int timeout) {
        InputStream stream = openStream(url, null, timeout);
        if (stream == null) return null;
        return new BufferedReader(new InputStreamReader(stream));
    }
    
    public static InputStream openStream(String URL, String data, int timeout) {
        try {
            // The address is decoded and then rebuilt part by part through the multi-argument URI
            // constructor, so "a%20b" and "a b" both end as "a%20b"; URLDecoder also turns a +
            // into a space.
            URL = URLDecoder.decode(URL, StandardCharsets.UTF_8);
            URL url = new URL(URL);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = new URL(uri.toASCIIString());
            URLConnection conector = url.openConnection();
            // Only the connect timeout is set; the read timeout keeps URLConnection's default.
            conector.setConnectTimeout(timeout);
            // A non-null data body turns the request into a POST with JSON headers and a UTF-8
            // body; without data it is a plain read.
            if (data != null) {
                conector.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
                conector.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conector.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(conector.getOutputStream());
                dataOutputStream.write(data.getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            
            // For HTTP addresses getInputStream throws on an error status, which lands in the
            // catch and yields null.
            return conector.getInputStream();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getText(String URL, int timeout) {
        return requestText(URL, null, true, timeout);
    }
    
    public static String requestText(String URL, String data, boolean json, int timeout) {
        return requestTextWithCharset(URL, data, json, timeout, "UTF-8");
    }
    
    public static String requestTextWithCharset(String URL, String data, boolean json, int timeout, String encoding) {
        try {
            // Unlike openStream, the address is decoded only when it is not already a valid URI.
            URL url = new URL(toUri(URL, encoding).toASCIIString());
            HttpURLConnection conector = (HttpURLConnection) url.openConnection();
            // The same User-Agent is sent on the first request and again on every redirect hop.
            String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";
            conector.setRequestProperty("User-Agent", userAgent);
            conector.setConnectTimeout(timeout);
            // Connect and read timeouts share one value in milliseconds, for example 30000 when
            // called from postSigned.
            conector.setReadTimeout(timeout);
            if (data != null) {
                conector.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
                // json chooses between a JSON and a form-encoded Content-Type; the body is written
                // as UTF-8 either way, since encoding governs only how the address and the
                // response are decoded.
                if (json) conector.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                else conector.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conector.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(conector.getOutputStream());
                dataOutputStream.write(data.getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            
            int responseCode = conector.getResponseCode();
            // HttpURLConnection does not follow a redirect that switches protocol, such as http to
            // https, by itself; each new hop here is a plain request carrying only the User-Agent,
            // the timeouts and the previous Set-Cookie, and the loop runs until a status other
            // than 301, 302 or 303 arrives.
            while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                 || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                 || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String newUrl = conector.getHeaderField("Location");
                String cookies = conector.getHeaderField("Set-Cookie");
                conector = (HttpURLConnection) new URL(newUrl).openConnection();
                conector.setRequestProperty("User-Agent", userAgent);
                conector.setConnectTimeout(timeout);
                conector.setReadTimeout(timeout);
                if (cookies != null) {
                    conector.setRequestProperty("Cookie", cookies);
                }
                responseCode = conector.getResponseCode();
            }
           
            InputStream inputStream = conector.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, encoding));
            StringBuilder bld = new StringBuilder();
            String linea;
            // Each line is re-joined with "\n", so CRLF endings become LF and any non-empty body
            // ends with a newline.
            while ((linea = in.readLine()) != null) {
                bld.append(linea + "\n");
            }
            return bld.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            // An empty string, not null, marks failure here, so a caller cannot tell an error from
            // an empty body.
            return "";
        }
    }
    
    public static ImageValue getObject(String URL) {
        return getObjectWithHeaders(URL, new HashMap<>());
    }

    /**
     * Downloads without a progress dialog and turns the temporary file into an ImageValue through
     * FileDialogs.parseDocument; null when that throws.
     */
    public static ImageValue getObjectWithHeaders(String URL, HashMap headers) {
        try {
            return FileDialogs.parseDocument(downloadFileWithHeaders(URL, null, headers));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static File downloadFile(String URL) {
        return downloadFileWithListener(URL, null);
    }
    
    /**
     * The address as a URI: as given when it is a valid one, so that its encoded values stay as
     * they are, otherwise decoded and rebuilt with its parts encoded.
     */
    static URI toUri(String address, String encoding) throws Exception {
        try {
            return new URI(address);
        }
        catch (URISyntaxException e) {
            URL url = new URL(URLDecoder.decode(address, encoding));
            return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        }
    }

    public static File downloadFileWithListener(String URL, ProgressDialog pd) {
        return downloadFileWithHeaders(URL, pd, new HashMap<>());
    }
    
    public static File downloadFileWithHeaders(String URL, ProgressDialog pd, HashMap headers) {
        File file = null;
        try {
            // Fallback name handed to createTempFile when neither the Content-Disposition header
            // nor the URL yields one.
            String fileName = ".temp";
            URL = toUri(URL, "UTF-8").toASCIIString();
            HttpURLConnection conector = (HttpURLConnection) new URL(URL).openConnection();
            String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";
            // A caller-supplied User-Agent replaces the default; the loop below then sets every
            // caller header as given.
            conector.setRequestProperty("User-Agent", (String) headers.getOrDefault("User-Agent", userAgent));
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry header = (Map.Entry) it.next();
                conector.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            // A fixed 10-second connect and read timeout that callers cannot change.
            int timeout = 10000;
            conector.setConnectTimeout(timeout);
            conector.setReadTimeout(timeout);
            int responseCode = conector.getResponseCode();
            while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                 || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                 || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String newUrl = conector.getHeaderField("Location");
                String cookies = conector.getHeaderField("Set-Cookie");
                conector = (HttpURLConnection) new URL(newUrl).openConnection();
                // Each redirect hop gets the caller's headers again, plus the previous hop's
                // Set-Cookie sent as Cookie.
                conector.setRequestProperty("User-Agent", (String) headers.getOrDefault("User-Agent", userAgent));
                it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry header = (Map.Entry) it.next();
                    conector.setRequestProperty((String) header.getKey(), (String) header.getValue());
                }
                conector.setConnectTimeout(timeout);
                conector.setReadTimeout(timeout);
                if (cookies != null) {
                    conector.setRequestProperty("Cookie", cookies);
                }
                responseCode = conector.getResponseCode();
            }
            
            String contentDisposition = conector.getHeaderField("Content-Disposition");
            if (contentDisposition != null
             && contentDisposition.contains("filename")) {
                // Spaces are removed, the text after filename= is taken, cut at any ";" and
                // unquoted: attachment; filename="a b.pdf" gives "ab.pdf".
                String filename = contentDisposition.replace(" ", "").split("filename=")[1];
                if (filename.contains(";")) {
                    filename = filename.substring(0, filename.indexOf(";"));
                }
                fileName = filename.replace("\"", "");
            }
            else {
                // sin nombre en la cabecera, tomar la extensión de tres letras de la URL
                int p = URL.lastIndexOf(".");
                // Only a dot exactly four characters from the end counts: ".../report.pdf" gives
                // ".pdf", while ".jpeg" or a query string after the extension leaves ".temp".
                if (p > -1 && p == URL.length() - 4) {
                    String ext = URL.substring(p);
                    fileName = ext;
                }
            }
            
            file = FileDialogs.createTempFile("file", fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            if (pd != null) {
                // Progress counts whole kilobytes: a 5000-byte body gives floor(4.88) = 4 for
                // setProgress, then reads of 1024 bytes call reset four times as each full 1024 is
                // subtracted, and the last 904 bytes call none; an unknown length gives -1, so no
                // progress calls are made.
                int fileSize = (int) Math.floor(conector.getContentLengthLong() / 1024d);
                if (fileSize > 0) pd.setProgress(fileSize);
                byte data[] = new byte[1024];
                long downloadedSize = 0;
                BufferedInputStream bis = new BufferedInputStream(conector.getInputStream());
                int count;
                while ((count = bis.read(data, 0, data.length)) >= 0) {
                    downloadedSize += count;
                    outputStream.write(data, 0, count);
                    if (fileSize > 0 && downloadedSize >= 1024) {
                        pd.reset();
                        downloadedSize -= 1024;
                    }
                }
                bis.close();
            }
            else {
                // Without a dialog the whole body is copied to the file in one transferFrom call.
                outputStream.getChannel().transferFrom(Channels.newChannel(conector.getInputStream()), 0, Long.MAX_VALUE);
            }
            outputStream.close();
        }
        catch (Exception e) {
            // Any failure, including an error status on getInputStream, logs one line with the
            // exception type and the address and makes the method return null.
            System.err.println(e.getClass().getSimpleName() + " en ConectorHTTP.getFileFromUrl(): " + URL);
            file = null;
        }
        return file;
    }
    
    public static String postFile(String URL, File file, HashMap<String, String> headers) {
        String result = null;
        try {
            String alias = Certificates.currentAlias();
            if (alias == null) return null;
            // Returns null without sending when there is no current alias; otherwise the client
            // uses the SSLContext Certificates builds for that alias.
            SSLContext sslContext = Certificates.getSslContext(alias);
            CloseableHttpClient httpClient = HttpClients.custom().setSSLContext(sslContext).build();
            HttpPost post = new HttpPost(URL);
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                post.setHeader(entry.getKey(), entry.getValue());
            }
            // The file is sent as the raw request body, not as a multipart form, and gets a
            // Content-Type only if one is among the caller's headers.
            HttpEntity entity = new FileEntity(file);
            post.setEntity(entity);
            CloseableHttpResponse response = httpClient.execute(post);
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
            // An empty body falls back to the value of the named response header; when that header
            // is absent getFirstHeader gives null, and the resulting exception makes the method
            // return null.
            if (result.isEmpty()) {
               result = response.getFirstHeader("eus-bizkaia-n3-mensaje-respuesta").getValue();
            }
            response.close();
            httpClient.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return result;
    }
    
    public static String postSigned(String URL, JSONObject data) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            JSONObject pack = new JSONObject();
            pack.put("usuario", Aplicacion.statusMessage);
            pack.put("instalacion", Aplicacion.config.getInstallationId());
            // fecha is the current time in epoch milliseconds; the UTC calendar does not change
            // that value.
            pack.put("fecha", calendar.getTimeInMillis());
            pack.put("params", data);
            // firma: md5 del paquete seguido de la clave cifrada
            String datosFirmar = pack.toString() + AesCipher.encrypt(Aplicacion.locale);
            // The digest covers the exact pack.toString() text that is also sent as the pack
            // field, so the receiver can hash that string as received.
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(datosFirmar.getBytes(StandardCharsets.UTF_8));
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first, so leading zeros
                // are kept: 0x0A gives "0a", 0xF3 gives "f3", and the digest is always 32
                // characters.
                hexString.append(Integer.toHexString((b >> 4) & 0xF));
                hexString.append(Integer.toHexString(b & 0xF));
            }
            JSONObject json = new JSONObject();
            json.put("md5", hexString.toString());
            json.put("pack", pack.toString());
            // Sent as a JSON POST with a 30-second timeout; a failure inside requestText comes
            // back as an empty string, while a failure while building the pack gives null.
            return requestText(URL, json.toString(), true, 30000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds the same signed envelope as postSigned but returns the raw response stream from
     * openStream, which has no redirect loop of its own and sets only the connect timeout; the
     * caller closes the stream.
     */
    public static InputStream postSignedStream(String URL, JSONObject data) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            JSONObject pack = new JSONObject();
            pack.put("usuario", Aplicacion.statusMessage);
            pack.put("instalacion", Aplicacion.config.getInstallationId());
            pack.put("fecha", calendar.getTimeInMillis());
            pack.put("params", data);
            // firma: md5 del paquete seguido de la clave cifrada
            String datosFirmar = pack.toString() + AesCipher.encrypt(Aplicacion.locale);
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(datosFirmar.getBytes(StandardCharsets.UTF_8));
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                hexString.append(Integer.toHexString((b >> 4) & 0xF));
                hexString.append(Integer.toHexString(b & 0xF));
            }
            JSONObject json = new JSONObject();
            json.put("md5", hexString.toString());
            json.put("pack", pack.toString());
            return openStream(URL, json.toString(), 30000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

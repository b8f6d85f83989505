/*
 * Wraps a remote file store that is either an FTP server or an S3 bucket, chosen when the object
 * is built: the no-argument constructor takes the choice and settings from Aplicacion fields, two
 * constructors read them from a row of registry component 212, and one takes explicit keys. Each
 * operation checks ftp and s3 and acts on whichever is non-null; when neither is set, as when the
 * database lookup finds no row, operations do nothing and size queries return 0. Callers call
 * close when done, and each static helper builds a default storage, runs one operation and closes
 * it. Downloaded files are remembered per remote name in a class-wide cache of temporary files.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

import software.amazon.awssdk.regions.Region;

public class FileStorage {

    /**
     * At most one of ftp and s3 is set by any constructor, and both stay null when the row lookup
     * returns null.
     */
    FtpClient ftp = null;
    S3Store s3 = null;
    
    public FileStorage() {
        // Aplicacion.logLevel equal to 1 selects FTP; every other value selects S3, built from
        // further Aplicacion fields.
        switch (Aplicacion.logLevel) {
            case 1: {
                ftp = new FtpClient(Aplicacion.password, ftpPort(), Aplicacion.serverHost, Aplicacion.databaseName);
                break;
            }
            default: {
                s3 = new S3Store(Region.of(Aplicacion.databaseUser), Aplicacion.companyName, Aplicacion.companyCode, Aplicacion.databasePassword, Aplicacion.licenseKey);
            }
        }
    }
    
    public FileStorage(String region, String accessKey, String secretKey) {
        // Always S3 in Region.EU_WEST_3; the third argument is placed inside the last S3Store
        // argument, for example "42" gives "home/u42/".
        s3 = new S3Store(Region.EU_WEST_3, region, accessKey, "storage-main", "home/u" + secretKey + "/");
    }
    
    public FileStorage(DatabaseSession database, LongValue id) {
        // Fields 7, 8 and 9 of component 212 become the filter columns, and the returned values
        // are read back by position: 0 goes first to FtpClient, and 1 and 2 follow the port from
        // ftpPort.
        AttachmentBaseTable sectionRow = (AttachmentBaseTable) database.registry.getComponent(212);
        Vector filters = new Vector();
        filters.add(new FilterCondition(sectionRow.getField(7)));
        filters.add(new FilterCondition(sectionRow.getField(8)));
        filters.add(new FilterCondition(sectionRow.getField(9)));
        Vector row = database.queryByAgent(sectionRow, filters, id);
        if (row != null) {
            ftp = new FtpClient(((Value) row.get(0)).asText(), ftpPort(), ((Value) row.get(1)).asText(), ((Value) row.get(2)).asText());
        }
    }
    
    public FileStorage(LongValue id) {
        // Uses the shared DatabaseSession instance and no master section, so the lookup below goes
        // through queryByAgent with this id.
        this(DatabaseSession.getInstance(), id, null);
    }
    
    public FileStorage(DatabaseSession database, LongValue id, NumericValue masterSection) {
        AttachmentBaseTable sectionRow = (AttachmentBaseTable) database.registry.getComponent(212);
        Vector filters = new Vector();
        filters.add(new FilterCondition(sectionRow.getField(33)));
        filters.add(new FilterCondition(sectionRow.getField(7)));
        filters.add(new FilterCondition(sectionRow.getField(8)));
        filters.add(new FilterCondition(sectionRow.getField(9)));
        filters.add(new FilterCondition(sectionRow.getField(34)));
        filters.add(new FilterCondition(sectionRow.getField(37)));
        filters.add(new FilterCondition(sectionRow.getField(38)));
        filters.add(new FilterCondition(sectionRow.getField(35)));
        filters.add(new FilterCondition(sectionRow.getField(36)));
        Vector row;
        // With a master section the row is found through queryByDetail; otherwise through
        // queryByAgent with the id.
        if (masterSection != null) {
            row = database.queryByDetail(sectionRow, filters, masterSection);
        }
        else {
            row = database.queryByAgent(sectionRow, filters, id);
        }
        if (row != null) {
            // el primer valor indica el tipo de almacenamiento: 1 = FTP, otro = S3
            switch (((Long) ((Value) row.firstElement()).getValue()).intValue()) {
                case 1: {
                    // Positions 1 to 3 feed FtpClient around the port from ftpPort; in the other
                    // branch positions 4 to 8 feed S3Store, with the text at position 4 turned
                    // into a Region by Region.of.
                    ftp = new FtpClient(((Value) row.get(1)).asText(), ftpPort(), ((Value) row.get(2)).asText(), ((Value) row.get(3)).asText());
                    break;
                }
                default: {
                    s3 = new S3Store(Region.of(((Value) row.get(4)).asText()), ((Value) row.get(5)).asText(), ((Value) row.get(6)).asText(), ((Value) row.get(7)).asText(), ((Value) row.get(8)).asText());
                }
            }
        }
    }
    
    /** The FTP servers' port: 21, unless the system property g4100.ftpPort names another (the local stand-in's). */
    static int ftpPort() {
        return Integer.getInteger("g4100.ftpPort", 21);
    }

    /**
     * Releases whichever client was opened; every static helper below calls this after its single
     * operation.
     */
    public void close() {
        if (ftp != null) ftp.disconnect();
        if (s3 != null) s3.close();
    }
    
    public void retrieveTo(String filename, OutputStream outputStream) {
        if (ftp != null) ftp.retrieveFile(filename, outputStream);
        if (s3 != null) s3.downloadTo(filename, outputStream);
    }

    /**
     * Static, so every FileStorage shares it, whatever store a file came from; it maps a remote
     * name to its downloaded temporary File, and nothing in this class removes entries.
     */
    static HashMap fileCache = new HashMap(); // caché interna de documentos para reaprovechar descargas en la misma sesión

    public File getCachedFile(String filename, String extension) {
        // A cached entry is reused only while its file still exists on disk; once it is gone the
        // code falls through to a fresh download, which replaces the entry.
        if (fileCache.containsKey(filename)) {
            File output = (File) fileCache.get(filename);
            if (output.exists()) return output;
        }
        // Only the text from the last dot is kept, so "report.pdf" becomes ".pdf", while a value
        // with no dot such as "pdf" is passed on unchanged.
        int p = extension.lastIndexOf(".");
        if (p > -1) extension = extension.substring(p);
        File output = null;
        if (ftp != null) {
            output = ftp.downloadToTempFile(filename, extension);
        }
        if (s3 != null) {
            output = s3.downloadToTempFile(filename, extension);
        }
        // A failed download (null) is not cached, so the next call tries again.
        if (output != null) fileCache.put(filename, output);
        return output;
    }

    /**
     * Uploads the file under a new name from TextUtils.uniqueId(3) and returns that name; returns
     * null without uploading when file is null or does not exist.
     */
    public String readText(File file) {
        if (file == null || file.exists() == false) return null;
        String filename = TextUtils.uniqueId(3);
        upload(file, filename);
        return filename;
    }

    public void upload(File file, String filename) {
        if (ftp != null) {
            ftp.uploadFile(file, filename);
        }
        if (s3 != null) {
            s3.uploadFile(file, filename);
        }
    }

    public void uploadStream(InputStream inputStream, String filename) {
        // On FTP a false result from storeStream throws a RuntimeException that names the file.
        if (ftp != null && !ftp.storeStream(inputStream, filename)) throw new RuntimeException("Upload failed: " + filename);
        if (s3 != null) s3.uploadStream(inputStream, filename);
    }

    public void delete(String filename) {
        if (ftp != null) ftp.deleteRemoteFile(filename);
        if (s3 != null) s3.deleteFile(filename);
    }
    
    /**
     * With FTP the names come from listing the empty path; with S3 the Vector from listFileNames
     * replaces the empty one.
     */
    public Vector listFiles() {
        Vector output = new Vector();
        if (ftp != null) {
            Iterator it = ftp.listFiles("").iterator();
            while (it.hasNext()) {
                FTPFile file = (FTPFile) it.next();
                output.add(file.getName());
            }
        }
        if (s3 != null) {
            output = s3.listFileNames();
        }
        return output;
    }
    
    public long getSize() {
        if (ftp != null) return ftp.getTotalSize();
        if (s3 != null) return s3.totalSize();
        return 0;
    }
    
    public long getFileSize(String path) {
        // FTP measures the path with getDirectorySize and S3 with fileSize; with no client the
        // result is 0.
        if (ftp != null) return ftp.getDirectorySize(path);
        if (s3 != null) return s3.fileSize(path);
        return 0;
    }

    public static String readFileText(File file) {
        if (file == null || file.exists() == false) return null;
        FileStorage storage = new FileStorage();
        String output = storage.readText(file);
        storage.close();
        return output;
    }
    
    public static File fetchFile(String filename, String extension) {
        FileStorage storage = new FileStorage();
        File output = storage.getCachedFile(filename, extension);
        storage.close();
        return output;
    }
    
    public static void deleteFile(String filename) {
        FileStorage storage = new FileStorage();
        storage.delete(filename);
        storage.close();
    }
    
    /**
     * Collects every name first and then deletes each through the same open client before closing
     * it.
     */
    public static void deleteAll() {
        FileStorage storage = new FileStorage();
        Vector files = storage.listFiles();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            String filename = (String) it.next();
            storage.delete(filename);
        }
        storage.close();
    }
    
    public static long getRemoteSize(String path) {
        FileStorage storage = new FileStorage();
        long output = storage.getFileSize(path);
        storage.close();
        return output;
    }
    
    /**
     * Uploads the file under a fresh unique name and returns that name, the reference a document
     * keeps to fetch it again (readFileText under the name the HTML editor stores its images by).
     */
    public static String storeFile(File file) {
        return readFileText(file);
    }

}

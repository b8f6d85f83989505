/*
 * Uploads a file to the remote server configured in the FtpServers table, over FTP, SFTP or S3.
 * The upload name is the current minute followed by the suffix s. The method reads six columns of
 * the server row and chooses the protocol from column 4. It connects, changes to the directory in
 * column 5 when that column is not blank, lists the files there and picks a name not in that list
 * before uploading. It returns the upload result, or false when the connection, login or directory
 * change fails or column 4 holds another value.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.FtpServers;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FtpClient;
import com.taltetec.G4100.access.S3Store;
import com.taltetec.G4100.access.SftpClient;
import com.taltetec.G4100.search.AccountSearch;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

import software.amazon.awssdk.regions.Region;

public class RemoteExporter
{
    public static boolean exportToRemote(final File file, final String s) {
        // With exactly one configured server, the first row of the query is used. Otherwise the
        // key returned by AccountSearch.select for this table loads the row through queryByAgent.
        final int countFor = DatabaseSession.getInstance().countFor(FtpServers.getInstance(), new Vector());
        final Vector<FilterCondition> vector = new Vector<FilterCondition>();
        // Items 1 to 6 of the table become columns 0 to 5 of the fetched row, which the branches
        // below index directly.
        vector.add(new FilterCondition(FtpServers.getInstance().getItem(1)));
        vector.add(new FilterCondition(FtpServers.getInstance().getItem(2)));
        vector.add(new FilterCondition(FtpServers.getInstance().getItem(3)));
        vector.add(new FilterCondition(FtpServers.getInstance().getItem(4)));
        vector.add(new FilterCondition(FtpServers.getInstance().getItem(5)));
        vector.add(new FilterCondition(FtpServers.getInstance().getItem(6)));
        Vector vector2;
        if (countFor == 1) {
            vector2 = (Vector)DatabaseSession.getInstance().queryFromStart(FtpServers.getInstance(), vector, new Vector()).firstElement();
        }
        else {
            vector2 = DatabaseSession.getInstance().queryByAgent(FtpServers.getInstance(), vector, AccountSearch.select((Section)FtpServers.getInstance()).getKey());
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        // Column 4 selects the transfer protocol: 1 FTP, 2 SFTP, 3 S3
        if ((Long)((Value)vector2.elementAt(4)).getValue() == 2L) {
            final SftpClient sftpClient = new SftpClient();
            // SFTP passes columns 0 to 3 to a single connect call, with column 1 cast to int.
            if (sftpClient.connect(((Value)vector2.elementAt(0)).asText(), (int)((Value)vector2.elementAt(1)).getValue(), ((Value)vector2.elementAt(2)).asText(), ((Value)vector2.elementAt(3)).asText())) {
                if (((Value)vector2.elementAt(5)).asText().trim().isEmpty() || sftpClient.changeDirectory(((Value)vector2.elementAt(5)).asText())) {
                    // The listing is taken once, so the name check only sees files that were
                    // present before the loop starts.
                    final Vector listFiles = sftpClient.listFiles(".");
                    // Names are tried as stamp+s, then stamp_2+s, stamp_3+s and so on. For
                    // example, with s ".csv", if stamp.csv and stamp_2.csv exist, stamp_3.csv is
                    // used. The stamp is reformatted on each retry, so it can move on if the
                    // minute changes.
                    String s2 = simpleDateFormat.format(new Date()) + s;
                    int n = 2;
                    // Add a numeric suffix until the name is free on the server
                    boolean b = false;
                    while (!b) {
                        b = true;
                        for (final ChannelSftp.LsEntry entry : (Vector<ChannelSftp.LsEntry>)listFiles) {
                            if (entry.getFilename().equals(s2)) {
                                b = false;
                                break;
                            }
                        }
                        if (!b) {
                            s2 = simpleDateFormat.format(new Date()) + "_" + n + s;
                            ++n;
                        }
                    }
                    final boolean uploaded = sftpClient.uploadFile(file, s2);
                    sftpClient.disconnect();
                    return uploaded;
                }
            }
        }
        else {
            if ((Long)((Value)vector2.elementAt(4)).getValue() == 1L) {
                final FtpClient ftpClient = new FtpClient();
                // FTP splits the same columns: 0 and 1 go to connect, 2 and 3 go to login, and
                // both calls must succeed.
                if (ftpClient.connect(((Value)vector2.elementAt(0)).asText(), (int)((Value)vector2.elementAt(1)).getValue()) && ftpClient.login(((Value)vector2.elementAt(2)).asText(), ((Value)vector2.elementAt(3)).asText())) {
                    if (((Value)vector2.elementAt(5)).asText().trim().isEmpty() || ftpClient.changeDirectory(((Value)vector2.elementAt(5)).asText())) {
                        final Vector<FTPFile> listFiles2 = ftpClient.listFiles(".");
                        String s3 = simpleDateFormat.format(new Date()) + s;
                        int n2 = 2;
                        boolean b2 = false;
                        while (!b2) {
                            final boolean b3 = true;
                            b2 = b3;
                            final Iterator<FTPFile> iterator2 = listFiles2.iterator();
                            while (iterator2.hasNext()) {
                                if (iterator2.next().getName().equals(s3)) {
                                    // b3 is always true, so this sets b2 to false and marks the
                                    // name as taken.
                                    b2 = !b3;
                                    break;
                                }
                            }
                            if (b2) {
                                continue;
                            }
                            s3 = simpleDateFormat.format(new Date()) + "_" + n2 + s;
                            ++n2;
                        }
                        final boolean uploaded = ftpClient.uploadFile(file, s3);
                        ftpClient.disconnect();
                        return uploaded;
                    }
                }
            }
            else if ((Long)((Value)vector2.elementAt(4)).getValue() == 3L) {
                // S3 uses a fixed region and passes columns 2, 3 and 5 plus an empty string.
                // Columns 0 and 1 are not used.
                final S3Store s3Store = new S3Store(Region.EU_WEST_3, ((Value)vector2.get(2)).asText(), ((Value)vector2.get(3)).asText(), ((Value)vector2.get(5)).asText(), "");
                // The file names from listFileNames drive the same suffix search, compared with
                // equals.
                final Vector listFileNames = s3Store.listFileNames();
                String s4 = simpleDateFormat.format(new Date()) + s;
                int n3 = 2;
                boolean b4 = false;
                while (!b4) {
                    b4 = true;
                    final Iterator iterator3 = listFileNames.iterator();
                    while (iterator3.hasNext()) {
                        if (iterator3.next().equals(s4)) {
                            b4 = false;
                            break;
                        }
                    }
                    if (b4) {
                        continue;
                    }
                    s4 = simpleDateFormat.format(new Date()) + "_" + n3 + s;
                    ++n3;
                }
                final boolean uploadStream = s3Store.uploadFile(file, s4);
                s3Store.close();
                return uploadStream;
            }
        }
        // Reached on any connect, login or directory failure and on an unrecognized protocol
        // value.
        return false;
    }
}

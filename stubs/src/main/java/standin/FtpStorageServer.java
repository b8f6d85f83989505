package standin;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the company's file storage, the FTP server that the installation's configuration
 * names (urlFTP, userFTP, passFTP, handed out by standin.SignInServer): a real FTP server (Apache
 * FtpServer) on 127.0.0.1 with one user, whose root is a folder on this machine. Its settings come
 * from stubs/signin.properties (ftp.port, ftp.user, ftp.password, ftp.root); the program reaches
 * its port through the system property g4100.ftpPort.
 */
public class FtpStorageServer {

	public static void main(String[] args) throws IOException, FtpException {
		Properties settings = SignInServer.settings(args);
		int port = start(Integer.parseInt(settings.getProperty("ftp.port")), settings.getProperty("ftp.user"),
				settings.getProperty("ftp.password"), new File(settings.getProperty("ftp.root")));
		System.out.println("file storage stand-in listening on port " + port);
	}

	/** Starts serving root to the one user on 127.0.0.1 at port (0: any free port); returns the port. */
	public static int start(int port, String user, String password, File root) throws FtpException {
		root.mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(root.getAbsolutePath());
		account.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(account);
		FtpServer server = factory.createServer();
		server.start();
		return factory.getListener("default").getPort();
	}
}

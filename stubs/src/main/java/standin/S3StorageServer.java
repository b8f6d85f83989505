package standin;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.gaul.s3proxy.blobstore.BlobStore;
import org.gaul.s3proxy.nio2blob.FilesystemNio2BlobStore;

/**
 * Stand-in for the company's cloud file storage, the S3 service that an installation whose storage
 * type is not FTP names (region, bucket, prefix and key pair): a real S3-compatible server (S3Proxy)
 * on 127.0.0.1 with one key pair and one bucket, its objects kept in a folder on this machine. Its
 * settings come from stubs/signin.properties (s3.port, s3.bucket, s3.keyId, s3.keySecret, s3.root);
 * the program reaches it through the system property g4100.s3Server.
 */
public class S3StorageServer {

	public static void main(String[] args) throws Exception {
		Properties settings = SignInServer.settings(args);
		int port = start(Integer.parseInt(settings.getProperty("s3.port")), settings.getProperty("s3.keyId"),
				settings.getProperty("s3.keySecret"), settings.getProperty("s3.bucket"), new File(settings.getProperty("s3.root")));
		System.out.println("S3 storage stand-in listening on port " + port);
	}

	/** Serves bucket (created if missing) under root to the one key pair on 127.0.0.1 at port (0: any free port); returns the port. */
	public static int start(int port, String keyId, String keySecret, String bucket, File root) throws Exception {
		root.mkdirs();
		BlobStore store = new FilesystemNio2BlobStore(root.getAbsolutePath());
		if (!store.containerExists(bucket))
			store.createContainer(bucket);
		S3Proxy server = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:" + port))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, keyId, keySecret).build();
		server.start();
		return server.getPort();
	}
}

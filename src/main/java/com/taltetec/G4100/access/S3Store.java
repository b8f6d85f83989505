/*
 * Wraps one S3Client tied to a single bucket and key prefix, so every object key used here is
 * prefix plus the caller's name. Listing and size totals walk every page of a ListObjectsV2 result
 * by following continuation tokens. The other methods download, delete or upload single objects.
 * Failures are handled differently per method: some return null, 0 or false, some rethrow as
 * RuntimeException, and deleteFile lets S3 errors through. close() ends the client, after which no
 * method here can be used.
 */
package com.taltetec.G4100.access;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Vector;

import org.apache.poi.util.IOUtils;

import software.amazon.awssdk.core.ResponseInputStream;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;

public class S3Store {
	/**
	 * Built once in the constructor and shared by every request method until close().
	 */
	S3Client s3Client;
	/**
	 * prefix is prepended to every key as is; no "/" is added, so a prefix of "docs/" and name
	 * "a.pdf" give key "docs/a.pdf".
	 */
	String bucket,prefix;
	public S3Store(Region region,String accessKeyId,String accessKeySecret,String bucket,String prefix) {
		// The service's address: the region's own, unless the system property g4100.s3Server names another (the local stand-in's).
		String server=System.getProperty("g4100.s3Server");
		// The credentials lambda builds a fresh StaticCredentials each time the SDK asks for
		// credentials. Path-style addressing is forced only when an endpoint override is set; with
		// no override, endpointOverride receives null.
		s3Client=S3Client.builder()
			.region(region)
			.credentialsProvider(()->{return new StaticCredentials(this,accessKeyId,accessKeySecret);})
			.endpointOverride(server==null?null:URI.create(server)).forcePathStyle(server!=null)
			.build();
		this.bucket=bucket;
		this.prefix=prefix;
		}

	/**
	 * Returns only the last path segment of each key under the prefix, so "docs/x/a.pdf" yields
	 * "a.pdf". Two keys in different subfolders with the same final segment give duplicate
	 * entries. Returns null on an S3Exception.
	 */
	public Vector listFileNames() {
		try {
			Vector v=new Vector();
			ListObjectsV2Request req=ListObjectsV2Request.builder().bucket(bucket).prefix(prefix).build();
			ListObjectsV2Response listRes=s3Client.listObjectsV2(req);
			for(S3Object content : listRes.contents())
				v.add(content.key().substring(content.key().lastIndexOf("/")+1));
			// Each further page is requested with the previous response's continuation token until
			// the listing is no longer truncated.
			while(listRes.isTruncated()) {
				req=req.toBuilder().continuationToken(listRes.nextContinuationToken()).build();
				listRes=s3Client.listObjectsV2(req);
				for(S3Object content : listRes.contents())
					v.add(content.key().substring(content.key().lastIndexOf("/")+1));
				}
			return v;
			} catch(S3Exception e) {
			e.printStackTrace();
			return null;
			}
		}
	
	/**
	 * Sums the sizes of all objects under the prefix across every page. On an S3Exception it
	 * prints the error and returns whatever was summed so far, so a failure can look like a
	 * smaller total.
	 */
	public long totalSize() {
		long total=0;
		try {
			ListObjectsV2Request req=ListObjectsV2Request.builder().bucket(bucket).prefix(prefix).build();
			ListObjectsV2Response listRes=s3Client.listObjectsV2(req);
			for(S3Object content : listRes.contents())
				total+=content.size();
			while(listRes.isTruncated()) {
				req=req.toBuilder().continuationToken(listRes.nextContinuationToken()).build();
				listRes=s3Client.listObjectsV2(req);
				for(S3Object content : listRes.contents())
					total+=content.size();
				}
			} catch (S3Exception e) {
			System.err.println(e.awsErrorDetails().errorMessage());
			}
		return total;
		}
	
	/**
	 * Returns the object's content length from a HEAD request. If the request fails, it returns 0,
	 * which a caller cannot tell apart from an empty object.
	 */
	public long fileSize(String fileName) {
		long size=0;
		try {
			HeadObjectRequest headObjectRequest=HeadObjectRequest.builder().bucket(bucket).key(prefix+fileName).build();
			HeadObjectResponse headObjectResponse=s3Client.headObject(headObjectRequest);
			size=headObjectResponse.contentLength();
			} catch(S3Exception e) {
			System.err.println(e.awsErrorDetails().errorMessage());
			}
		return size;
		}
	
	public File downloadToTempFile(String fileName,String extension) {
		try {
			// The suffix is "_" plus extension with no dot, so extension "pdf" gives a name ending
			// in "_pdf".
			File tempFile=File.createTempFile("ftp_","_"+extension);
			OutputStream out=new FileOutputStream(tempFile);
			GetObjectRequest getObjectRequest=GetObjectRequest.builder().bucket(bucket).key(prefix+fileName).build();
			ResponseInputStream o=s3Client.getObject(getObjectRequest);
			IOUtils.copy(o,out);
			out.close();
			return tempFile;
			} catch(Exception e) {
			e.printStackTrace();
			return null;
			}
		}

	/**
	 * The caller owns out; it is written to but not closed here. Failures are rethrown wrapped in
	 * RuntimeException.
	 */
	public void downloadTo(String fileName,OutputStream out) {
		try {
			GetObjectRequest getObjectRequest=GetObjectRequest.builder().bucket(bucket).key(prefix+fileName).build();
			ResponseInputStream o=s3Client.getObject(getObjectRequest);
			IOUtils.copy(o,out);
			} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
			}
		}
	
    /**
     * There is no catch here, so any SDK exception goes straight to the caller.
     */
    public void deleteFile(String fileName) {
		DeleteObjectRequest deleteObjectRequest=DeleteObjectRequest.builder().bucket(bucket).key(prefix+fileName).build();
		s3Client.deleteObject(deleteObjectRequest);
		} 
	
	/**
	 * key is relative to the prefix. Returns false only on an S3Exception; other runtime
	 * exceptions propagate.
	 */
	public boolean uploadFile(File f,String key) {
		try {
			PutObjectRequest putReq=PutObjectRequest.builder().bucket(bucket).key(prefix+key).build();
			s3Client.putObject(putReq,f.toPath());
			return true;
			} catch(S3Exception e) {
			System.err.println(e.getMessage());
			return false;
			}
		}
	
	public void uploadStream(InputStream in,String key) {
		try {
			// The stream is copied to a temp file and sent through uploadFile. A false result
			// is raised as an exception.
			File f=File.createTempFile("pref", "suff");
			FileOutputStream out=new FileOutputStream(f);
			org.apache.poi.util.IOUtils.copy(in,out);
			out.close();
			boolean ok=uploadFile(f,key);
			// The temp file is removed before the result is checked, so it is cleaned up on a
			// failed upload as well.
			if(f.exists())
				f.delete();
			if(!ok)
				throw new RuntimeException("Upload failed: "+key);
			} catch(Exception e) {
			e.printStackTrace();
			// The RuntimeException thrown for a false upload result is caught here and wrapped a
			// second time.
			throw new RuntimeException(e);
			}
		}
	
	public void close() {
		s3Client.close();
		}
	}

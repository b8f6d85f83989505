/*
 * Supplies a fixed access key id and secret to the AWS SDK, keeping a reference to the S3Store
 * passed in.
 */
package com.taltetec.G4100.access;

import software.amazon.awssdk.auth.credentials.AwsCredentials;

class StaticCredentials implements AwsCredentials {
	final S3Store owner;
	final String keyId;
	final String secret;
	
	StaticCredentials(final S3Store owner, final String keyId, final String secret) {
		this.owner = owner;
		this.keyId = keyId;
		this.secret = secret;
	}
	
	@Override
	public String accessKeyId() {
		return keyId;
	}

	@Override
	public String secretAccessKey() {
		return secret;
	}
}

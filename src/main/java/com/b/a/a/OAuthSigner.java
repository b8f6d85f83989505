/*
 * Signs requests in the OAuth 1.0 style with HMAC-SHA256. buildOAuthParams gathers the consumer
 * key, a timestamp, a random nonce and the caller's parameters. computeSignature then builds a
 * base string from the method, the encoded URL and the sorted, encoded parameters, and signs it
 * with a key made from the consumer secret. buildSignedQuery and buildSignedQueryNoParams turn the
 * result into a query string.
 */
package com.b.a.a;

import com.b.a.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class OAuthSigner {

    public static Map buildOAuthParams(
            final OAuthCredentials credentials,
            final String requestUrl,
            final HttpMethod httpMethod,
            final Map params) {
        if (credentials == null || requestUrl == null || httpMethod == null) {
            // Returns an immutable empty map, so callers must not add to the result in this case.
            return Collections.emptyMap();
        }
        Map oauthParams = new HashMap();

        oauthParams.put(
                OAuthParameter.OAUTH_CONSUMER_KEY.getValue(),
                credentials.getConsumerKey()
        );
        // Seconds since the epoch: integer division drops the milliseconds, so 5999 ms gives 5.
        oauthParams.put(
                OAuthParameter.OAUTH_TIMESTAMP.getValue(),
                String.valueOf(System.currentTimeMillis() / 1000)
        );
        oauthParams.put(
                OAuthParameter.OAUTH_NONCE.getValue(),
                UUID.randomUUID().toString()
        );
        oauthParams.put(
                OAuthParameter.OAUTH_SIGNATURE_METHOD.getValue(),
                "HMAC-SHA256"
        );
        // Caller parameters are added after the OAuth fields, so a caller key with the same name
        // replaces one of them; a null params map throws here.
        oauthParams.putAll(params);

        // DELETE requests also carry force=true, which is signed along with the rest.
        if (HttpMethod.DELETE.equals(httpMethod)) {
            oauthParams.put("force", Boolean.TRUE.toString());
        }

        final String signature = OAuthSigner.computeSignature(
                credentials.getConsumerSecret(), requestUrl, httpMethod, oauthParams
        );

        // Added only after signing, so the signature never covers itself.
        oauthParams.put(OAuthParameter.OAUTH_SIGNATURE.getValue(), signature);
        return oauthParams;
    }

    public static String buildSignedQuery(
            final OAuthCredentials authCredentials,
            final String requestUrl,
            final HttpMethod httpMethod,
            final Map params ) {

        if (authCredentials == null || requestUrl == null || httpMethod == null) {
            return "";
        }
        final Map oauthParams = OAuthSigner.buildOAuthParams(authCredentials, requestUrl, httpMethod, params);

        String signature = (String) oauthParams.get(OAuthParameter.OAUTH_SIGNATURE.getValue());
        // Only the signature is re-encoded for the query; other values are joined as they are, in
        // the HashMap's unsorted order.
        signature = signature.replace(PercentEncoding.PLUS.getPlain(), PercentEncoding.PLUS.getEncoded());

        oauthParams.put(OAuthParameter.OAUTH_SIGNATURE.getValue(), signature);
        final String query = OAuthSigner.joinEntries(
                oauthParams, PercentEncoding.EQUAL.getPlain(), PercentEncoding.AMP.getPlain()
        );
        return query;
    }

    public static String buildSignedQueryNoParams(
            final OAuthCredentials authCredentials, final String requestUrl, final HttpMethod httpMethod) {

        return OAuthSigner.buildSignedQuery(authCredentials, requestUrl, httpMethod, Collections.emptyMap());
    }

    private static String computeSignature(
            final String consumerSecret,
            final String url,
            final HttpMethod httpMethod,
            final Map params) {

        final String signatureBase = OAuthSigner.buildSignatureBase(url, httpMethod.name(), params);
        // The key is the consumer secret followed by AMP's plain form.
        final String signingKey = consumerSecret + PercentEncoding.AMP.getPlain();

        return OAuthSigner.hmacSha256Base64(signingKey, signatureBase);
    }

    private static String hmacSha256Base64(final String key, final String value) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));

            final byte[] result = mac.doFinal(value.getBytes("UTF-8"));
            // Strips any CRLF line breaks the encoder may add, so the signature stays on one line.
            return Base64.encodeBase64String(result).replace("\r\n", "");
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String percentEncode(final String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String buildSignatureBase(final String url,
                                             final String httpMethod,
                                             final Map params) {
        final String urlEncoded = OAuthSigner.percentEncode(url);
        final Map encodedParams = OAuthSigner.percentEncodeMap(params);
        // Sorting by the encoded keys gives the same base string whatever the HashMap order is.
        final Map sortedParams = OAuthSigner.toSortedMap(encodedParams);
        final String paramString = OAuthSigner.joinEntries(
                sortedParams, PercentEncoding.EQUAL.getEncoded(), PercentEncoding.AMP.getEncoded()
        );
        // The result has three parts, for example GET, the encoded URL and the encoded parameter
        // string, joined by literal ampersands.
        return String.format("%s&%s&%s", httpMethod, urlEncoded, paramString);
    }

    private static String joinEntries(
            final Map params, final String delimiterKeyValue, final String delimiterEntry) {

        // Entries appear in the map's iteration order; a null key or value prints as null.
        return (String) params.entrySet()
                .stream()
                .map(entry -> ((Map.Entry) entry).getKey() + delimiterKeyValue + ((Map.Entry) entry).getValue())
                .collect(Collectors.joining(delimiterEntry));
    }

    private static Map percentEncodeMap(final Map params) {
        Map encodedParams = new HashMap();

        // Keys and values must be Strings, since anything else fails with ClassCastException, and
        // a null throws in URLEncoder.
        for (Map.Entry<String, String> entry : (Set<Map.Entry>) params.entrySet()) {
            final String key = entry.getKey();
            final String ec = OAuthSigner.percentEncodeRfc3986(key);
            final String value = entry.getValue();
            final String ec2 = OAuthSigner.percentEncodeRfc3986(value);
            encodedParams.put(ec, ec2);
        }
        return encodedParams;
    }

    private static String percentEncodeRfc3986(String s) {
        try
        {
            // URLEncoder writes form encoding, leaving * plain and encoding ~; the next three
            // replacements move PLUS, STAR and TILDE between their plain and encoded forms.
            s = URLEncoder.encode(s, "UTF-8");
            s = s.replace(PercentEncoding.PLUS.getPlain(), PercentEncoding.PLUS.getEncoded());
            s = s.replace(PercentEncoding.STAR.getPlain(), PercentEncoding.STAR.getEncoded());
            s = s.replace(PercentEncoding.TILDE.getEncoded(), PercentEncoding.TILDE.getPlain());
            return s;
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static Map toSortedMap(final Map map) {
        // Natural String order, so keys compare character by character and uppercase sorts before
        // lowercase.
        return new TreeMap(map);
    }

}

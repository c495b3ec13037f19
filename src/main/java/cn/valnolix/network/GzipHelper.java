/*
 * Sends and fetches binary bodies labelled application/protobuf and gzip-encoded, using Apache
 * HttpClient. postGzip compresses the request body with ZipUtil, builds a POST through getHttpPost
 * and runs it on a new client with 10-second connect and read timeouts. getGzip does the same with
 * a GET built by getHttpGet. Both read the body only on status 200 and pass the raw bytes through
 * unCompress, so callers get decompressed bytes. They get null on any other status, on a network
 * failure or on a decompression error.
 */
package cn.valnolix.network;

import android.util.Log;

import cn.valnolix.model.MobileUserAgent;
import cn.valnolix.utils.ZipUtil;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GzipHelper {
    public static final String TAG = GzipHelper.class.getSimpleName();
    
    private static String AUTH_KEY = "valnolix";

    /**
     * Both timeouts are in milliseconds and are applied to every client created by postGzip and
     * getGzip.
     */
    private static int TIME_OUT_CONNECTION = 10000; // 10 seconds
    private static int TIME_OUT_SOCKET = 10000; // 10 seconds
    
    /**
     * Sent as the Accept-Charset value on every request built here.
     */
    private static String ENCODE_ISO_8859 = "ISO-8859-1";
    private static String CONTENT_TYPE = "Content-Type";
    private static String CONTENT_TYPE_PROTOBUF = "application/protobuf";    

    private static String CONTENT_ENCODING = "Content-Encoding";
    private static String CONTENT_ENCODING_GZIP = "gzip";


    /**
     * Convenience overload that sends no Cookie header.
     */
    public static byte[] postGzip(String url, MobileUserAgent userAgent, byte[] postdata) {
        return postGzip(url, userAgent, postdata, null);
    }

    /**
     * Returns the decompressed response body, or null when postdata is null, the status is not
     * 200, the request throws, or the response cannot be decompressed.
     */
    public static byte[] postGzip(String url, MobileUserAgent userAgent, byte[] postdata,
            String cookie) {
        byte[] result = null;

        // Nothing to send: no request is made
        if (postdata == null) {
            return null;
        }

        // If compression throws, compress stays null and the exception is only printed; the method
        // still goes on to build and send the request with that value.
        byte[] compress = null;
        try {
            compress = ZipUtil.compress(postdata);
            Log.d(TAG, "Request:[" + postdata.length + "]: Compress:[" + compress.length + "] ");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The timing window covers client setup, the request and reading the body, and is logged
        // in milliseconds after the try block.
        long time1 = System.currentTimeMillis() ;
        
        try {
            // A new client with its own parameters is created on each call, so no connections or
            // settings carry over between requests.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = getHttpPost(url, userAgent, compress, cookie);
            HttpResponse response = httpclient.execute(httppost);

            final int status_code = response.getStatusLine().getStatusCode();
            Log.d(TAG, String.valueOf(status_code));

            // Only an exact 200 reads the body; any other status, including other 2xx codes,
            // leaves result null.
            if (status_code == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toByteArray(entity);
            }
            // Releases the client's connections once the body has been copied into memory.
            httpclient.getConnectionManager().shutdown();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        long time2 = System.currentTimeMillis();
        
        Log.d(TAG, "Request Time:" + (time2 - time1));

        // A null result passes through unCompress unchanged, so failures surface to the caller as
        // null.
        return unCompress(result);
    }

    /**
     * The body is the already-compressed bytes wrapped as-is; the headers declare protobuf content
     * with gzip encoding to match.
     */
    private static HttpPost getHttpPost(String uri, MobileUserAgent ua, byte[] postdata,
            String cookie) {
        HttpPost httppost = new HttpPost(uri);
        httppost.addHeader("Accept-Charset", ENCODE_ISO_8859);
        httppost.addHeader(CONTENT_TYPE, CONTENT_TYPE_PROTOBUF);
        httppost.addHeader(CONTENT_ENCODING, CONTENT_ENCODING_GZIP);
        // User-Agent is added only when a value is given, using the object's toString().
        if (ua != null) {
            httppost.addHeader(HTTP.USER_AGENT, ua.toString());
        }
        if (cookie != null) {
            // setHeader replaces any existing Cookie header, so at most one is sent.
            httppost.setHeader("Cookie", cookie);
        }

        HttpEntity postdataEntity = new ByteArrayEntity(postdata);
        httppost.setEntity(postdataEntity);

        return httppost;
    }

    /**
     * Convenience overload that sends no Cookie header.
     */
    public static byte[] getGzip(String url, MobileUserAgent userAgent) {
        return getGzip(url, userAgent, null);
    }

    /**
     * Same flow as postGzip without a request body: returns decompressed response bytes, or null
     * on a non-200 status, any exception or a failed decompression.
     */
    public static byte[] getGzip(String url, MobileUserAgent userAgent, String cookie) {
        byte[] result = null;
        
        long time1 = System.currentTimeMillis() ;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = getHttpGet(url, userAgent, cookie);
            HttpResponse response = httpclient.execute(httpGet);

            final int status_code = response.getStatusLine().getStatusCode();
            Log.d(TAG, String.valueOf(status_code));

            if (status_code == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toByteArray(entity);
            }
            httpclient.getConnectionManager().shutdown();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        long time2 = System.currentTimeMillis() ;
        Log.d(TAG,  "Request Time:" + (time2 - time1));

        return unCompress(result);
    }

    /**
     * Carries the same header set as getHttpPost but has no entity.
     */
    private static HttpGet getHttpGet(String uri, MobileUserAgent userAgent, String cookie) {
        HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader("Accept-Charset", ENCODE_ISO_8859);
        httpGet.addHeader(CONTENT_TYPE, CONTENT_TYPE_PROTOBUF);
        httpGet.addHeader(CONTENT_ENCODING, CONTENT_ENCODING_GZIP);

        if (userAgent != null) {
            httpGet.addHeader(HTTP.USER_AGENT, userAgent.toString());
        }
        if (cookie != null) {
            httpGet.setHeader("Cookie", cookie);
        }

        return httpGet;
    }

    /**
     * Null input returns null. IOException and NullPointerException are logged and also give null,
     * while any other exception propagates out of postGzip or getGzip.
     */
    private static byte[] unCompress(byte[] compress) {
        byte[] uncompress = null;

        if (compress != null) {
            try {
                uncompress = ZipUtil.uncompress(compress);
                Log.d(TAG,  "Reponse:[" + compress.length + "]: unCompress:[" + uncompress.length + "]");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "java.lang.NullPointerException");
            }
        }

        return uncompress;
    }

}

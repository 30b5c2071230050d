/*
 * Sends GET and POST requests, either form-encoded or multipart, through one shared Apache
 * HttpClient, optionally OAuth-signing them, and wraps each response in a ResponseBody. The
 * connection pool and client are static and created lazily, so every instance shares them. The
 * constructor first creates the client and adds the response interceptor, then builds the default
 * OAuthClient. Each public request method ends in executeRequest, which parses the URL, builds the
 * request in createRequest, applies timeouts and headers in applyDefaults, then signs and executes
 * it.
 */
package com.garvario.net;

import com.garvario.model.ApiException;
import com.garvario.model.OAuthClient;
import com.garvario.model.SharedPrefsTokenStore;
import com.garvario.model.TokenStore;
import com.garvario.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpManager {
    /**
     * Wraps an entity so that reading it goes through a GZIPInputStream.
     */
    static class GzipEntity extends HttpEntityWrapper {

        /**
         * Each call opens a new GZIPInputStream, which reads the gzip header at once. An
         * IOException from content that is not gzip is thrown unchecked through sneakyThrow, even
         * though none is declared.
         */
        public InputStream getContent() {
            try {
                InputStream wrappedin = wrappedEntity.getContent();
                return new GZIPInputStream(wrappedin);
            }
            catch(Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Returns -1, meaning the length is unknown, because the wrapped entity's length counts
         * compressed bytes, not the decompressed ones this entity yields.
         */
        public long getContentLength() {
            return -1L;
        }

        public GzipEntity(HttpEntity httpentity) {
            super(httpentity);
        }
    }



    private static boolean initialized	= false;
    /**
     * Created on the first getInstance call. The constructor is public, so other instances can
     * exist, but they all share the static pool and client.
     */
    private static HttpManager			instance;
    private BasicHttpContext			 httpContext;
    /**
     * The default signer: get, getCached and getSigned always use it, and postForm falls back to
     * it when passed null.
     */
    private OAuthClient					 oauth;
    /**
     * Both are static and shared by every instance and thread. They are created on first use by
     * getConnManager and getClient.
     */
    private static ThreadSafeClientConnManager  connManager;
    private static DefaultHttpClient			client;
    private static HttpRequestRetryHandler	  retryHandler = new HttpRetryHandler();
    private static HttpResponseInterceptor	  responseInterceptor = new GzipResponseInterceptor();

    public static HttpManager getInstance() {
        if(instance == null)
            instance = new HttpManager();
        return instance;
    }

    /**
     * initClient must run before configure so that the shared client exists; configure(null, null,
     * null) fills every OAuth setting from its defaults.
     */
    public HttpManager() {
        initClient();
        configure(null, null, null);
    }

    /**
     * A null argument falls back to the AppConfig key or secret, or to a new
     * SharedPrefsTokenStore. The base URL and the three endpoint paths are fixed. Calling this
     * again replaces the default OAuthClient.
     */
    public void configure(String consumerKey, String consumerSecret, TokenStore tokenStore) {
        oauth = new OAuthClient(
                consumerKey != null ? consumerKey : AppConfig.getConsumerKey(),
                consumerSecret != null ? consumerSecret : AppConfig.getConsumerSecret(),
                "http://www.app-service.example",
                tokenStore != null ? tokenStore : new SharedPrefsTokenStore(),
                "/request_token.html",
                "/access_token.html",
                "/authorize.html");
        initialized = true;
    }

    /**
     * A null query becomes an empty list, so a form body is always attached, even if it is empty.
     * signParams both decides whether to sign and is passed on as signRequest's second argument.
     */
    public ResponseBody postForm(String url, ArrayList query, boolean signParams, OAuthClient oauth) throws NetException, ApiException {
        if(query == null)
            query = new ArrayList();
        return executeRequest(url, query, null, signParams, "POST", signParams, oauth == null ? this.oauth:oauth);
    }

    /**
     * Unlike postForm, oauth is passed through with no fallback to the default. When signing
     * happens, signRequest gets false as its second argument.
     */
    public ResponseBody postMultipart(String url, ArrayList query, File file, boolean signParams, OAuthClient oauth) throws NetException, ApiException {
        if(query == null)
            query = new ArrayList();
        return executeRequest(url, query, file, signParams, "POST", false, oauth);
    }

    public ResponseBody get(String url) throws NetException, ApiException {
        return executeRequest(url, null, null, false, "GET", false, this.oauth);
    }

    /**
     * Signs only when signParams is true, and then passes false as signRequest's second argument.
     */
    public ResponseBody getCached(String url, boolean signParams) throws NetException, ApiException {

        return executeRequest(url, null, null, signParams, "GET", false, this.oauth);
    }

    /**
     * Same as getCached, but it passes true to signRequest's second argument.
     */
    public ResponseBody getSigned(String url, boolean signParams) throws NetException, ApiException {

        return executeRequest(url, null, null, signParams, "GET", true, this.oauth);
    }

    /**
     * "signed" decides whether signing happens at all, while "signParams" is only forwarded to
     * signRequest. The outer catch rethrows every throwable unchanged through sneakyThrow, so
     * NetException, ApiException and runtime errors reach the caller as they are.
     */
    private ResponseBody executeRequest(String url, ArrayList query, File file, boolean signed, String method, boolean signParams, OAuthClient oauth) throws NetException, ApiException {
        try {
            URI uri = toUri(url);
            HttpUriRequest request = createRequest(method, uri, file, query);
            applyDefaults(request);
            try {
                ResponseBody result = null;
                if(signed) {
                    // Signing happens after applyDefaults, so the request already carries its
                    // final headers and entity.
                    oauth.signRequest(request, signParams);
                }
                HttpResponse response;
                response = client.execute(request, httpContext);
                result = new ResponseBody(response);
                return result;

            }
            catch(ClientProtocolException cpe) {
                // Protocol and I/O failures from execute become NetException, with the original
                // kept as the cause.
                throw new NetException(cpe.getMessage(), cpe);
            }
            catch(IOException ioe) {
                throw new NetException(ioe.getMessage(), ioe);
            }
        }
        catch(Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The file goes in first under the given name, then each query pair as a UTF-8 string part.
     * Every element of query must be a BasicNameValuePair, or the loop throws ClassCastException.
     * Callers pass a non-null list.
     */
    private MultipartEntity buildMultipart(String name, File file, ArrayList query) throws IOException {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart(name, new FileBody(file));
        for(BasicNameValuePair param : (ArrayList<BasicNameValuePair>) query) {
            entity.addPart(param.getName(), new StringBody(param.getValue(), Charset.forName("UTF-8")));
        }
        return entity;
    }

    /**
     * Method names match case-insensitively. "POST" gives HttpPost, "DELETE" gives HttpDelete, and
     * any other string, including "GET" or an unknown name, gives HttpGet.
     */
    private HttpUriRequest createRequest(String method, URI uri, File file, ArrayList query) {
        try {
            Object request;
            if(method.equalsIgnoreCase("POST")) {
                HttpPost post = new HttpPost(uri);
                request = post;
                // Turning off Expect: 100-continue makes the client send the body straight away
                // instead of waiting for an interim response first.
                post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                try {
                    HttpEntity entity = null;
                    // A file gives a multipart body with the file under "pic". With no file, a
                    // non-null query gives a URL-encoded form. If both are null, no entity is set.
                    if(file != null)
                        entity = buildMultipart("pic", file, query);
                    else
                    if(query != null)
                        entity = new UrlEncodedFormEntity(query, "UTF-8");
                    post.setEntity(entity);
                }
                catch(IOException ioe) {
                    throw new NetException(ioe.getMessage(), ioe);
                }
                finally {
                    // Runs for every POST, even when building the entity fails. It drops expired
                    // pooled connections and those idle for more than 5 seconds.
                    connManager.closeExpiredConnections();
                    connManager.closeIdleConnections(5L, TimeUnit.SECONDS);
                }
            } else
                if(method.equalsIgnoreCase("DELETE"))
                    request = new HttpDelete(uri);
                else
                    request = new HttpGet(uri);
            return (HttpUriRequest)(request);
        }
        catch(Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sets a 30000 ms connect timeout and a 30000 ms read timeout on each request. The retry
     * handler is set again on the shared client on every call.
     */
    private void applyDefaults(HttpUriRequest request) {
        HttpConnectionParams.setConnectionTimeout(request.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(request.getParams(), 30000);
        client.setHttpRequestRetryHandler(retryHandler);
        request.addHeader("Accept-Encoding", "gzip, deflate");
        request.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
    }

    /**
     * A malformed URL becomes NetException("Invalid URL.") without a cause.
     */
    private URI toUri(String url) throws NetException {
        try {
            return new URI(url);
        }
        catch(URISyntaxException use) {
            throw new NetException("Invalid URL.");
        }
    }

    /**
     * Adds the interceptor to the shared client on each call, so each new instance adds it once
     * more.
     */
    private void initClient() {
        getClient();
        client.addResponseInterceptor(responseInterceptor);
    }

    /**
     * Returns a fresh params object on each call: 10 total pooled connections, HTTP/1.1 and a
     * UTF-8 content charset. It is used for both the pool and the client.
     */
    private static HttpParams createParams() {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params,	 10);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        return params;

    }

    /**
     * Registers plain http on port 80 and https on port 443. The https scheme uses the default SSL
     * factory with the browser-compatible hostname verifier.
     */
    public static ThreadSafeClientConnManager getConnManager() {
        try {

            if(connManager == null) {
                SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sslFactory, 443));
                connManager = new ThreadSafeClientConnManager(createParams(), schemeRegistry);
            }
            return connManager;
        }
        catch(Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * If construction throws an Exception, it is ignored, client stays null and null is returned;
     * the next call tries again.
     */
    public static DefaultHttpClient getClient() {
        if(client == null) {
            try {
                client = new DefaultHttpClient(getConnManager(), createParams());
            }
            catch(Exception ex) {}
        }
        return client;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) throwable;
    }
}

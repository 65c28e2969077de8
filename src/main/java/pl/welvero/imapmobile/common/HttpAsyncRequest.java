/*
 * Sends HTTP GET or POST requests along two routes that share the same fields. The no-argument
 * execute(), which most constructors call at once, builds a Volley request on the application
 * request queue and hands its result to afterExecute, or the error text to onError. executeAsync
 * instead runs the AsyncTask, whose doInBackground sends the request through an Apache HttpClient
 * with its own TLS socket factory and returns the payload. Both routes read url, params, body,
 * blob, methodName and additionalHeaders, and both can write responseCode for getResponseCode.
 */
package pl.welvero.imapmobile.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import pl.welvero.imapmobile.Application;

/**
 * T is never checked: the Volley text paths cast a String to T and the byte paths cast a byte[],
 * so a subclass must pick a T that matches the route and settings it uses.
 */
public abstract class HttpAsyncRequest<T> extends AsyncTask<String, String, T> implements IRequest<T> {
    /**
     * 30 seconds expressed as 30000 milliseconds; only the Volley routes read timeout, through
     * getRetryPolicy.
     */
    public static final int DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30);
    public static final String ENCODING = "UTF-8";
    public static final String USER_AGENT = "imapmobile";
    public static final String REFERER = "imapmobile";
    public static final String POST = "POST";
    public static final String GET = "GET";
    public String TAG = "Volley";
    private String url;
    /**
     * Empty by default, which adds no query or form fields; the constructors that forward a params
     * argument replace it, and the url-and-body constructor sets it to null.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * execute() and getMethod compare this ignoring case and build a request only for GET or POST.
     */
    private String methodName = GET;
    private int timeout = DEFAULT_TIMEOUT;
    /**
     * Stays 0 until a route records a status.
     */
    private int responseCode;
    private String responseMessage = null;
    private byte[] blob;
    private String body;
    /**
     * May be the caller's own map, because getRequestHeaders adds its fixed headers to this map in
     * place.
     */
    private Map<String, String> additionalHeaders;
    /**
     * The last Volley request built, kept so cancel() can stop it; null until a Volley route runs.
     */
    private Request<T> request;
    /**
     * Written only by getResponse on the AsyncTask route.
     */
    private T responsePayload = null;
    private boolean isReturnBytes;
    private String contentType;

    /**
     * Starts a Volley GET at once, because methodName keeps its GET default and params stays
     * empty, so no query pairs are added.
     */
    public HttpAsyncRequest(String url) {
        this.url = url;
        this.execute();
    }

    /**
     * With immediateExecution false, the caller can set the timeout, content type or byte mode
     * first and then call execute().
     */
    public HttpAsyncRequest(String url, boolean immediateExecution) {
        this.url = url;
        if (immediateExecution) {
            this.execute();
        }
    }

    /**
     * Never starts on its own, so the caller must call execute() or executeAsync() after setting
     * any options.
     */
    public HttpAsyncRequest(String url, byte[] blob) {
        this.url = url;
        this.blob = blob;
        this.methodName = POST;
    }

    /**
     * The general constructor the others delegate to; when immediateExecution is true the Volley
     * request is built here, so a later setTimeout no longer affects it.
     */
    public HttpAsyncRequest(Map<String, String> params, String url, String content, String methodName,
                            Map<String, String> additionalHeaders, boolean immediateExecution) {
        this.params = params;
        this.body = content;
        this.methodName = methodName;
        this.url = url;
        this.additionalHeaders = additionalHeaders;
        if (immediateExecution) {
            this.execute();
        }
    }

    /**
     * Always executes at once through the five-argument constructor, with no body or extra
     * headers.
     */
    public HttpAsyncRequest(Map<String, String> params, String url, String methodName) {
        this(params, url, null, methodName, null);
    }

    /**
     * Forces POST with a raw body and null params.
     */
    public HttpAsyncRequest(String url, String body, Map<String, String> additionalHeaders, boolean immediateExecution) {
        this(null, url, body, POST, additionalHeaders, immediateExecution);
    }

    public HttpAsyncRequest(Map<String, String> params, String url, String content, String methodName,
                            Map<String, String> additionalHeaders) {
        this(params, url, content, methodName, additionalHeaders, true);
    }

    /**
     * Runs the AsyncTask route on a background thread; url is passed along, but doInBackground
     * reads the url field instead of its argument.
     */
    public void executeAsync() {
        this.execute(url);
    }

    /**
     * Starts both routes for the same url: the AsyncTask route through execute(url), and a Volley
     * POST whose headers, body, caching and retry policy are left at Volley defaults instead of
     * the values executePost sets.
     */
    public void executeWizzard() {
        this.execute(url);
        Log.d(TAG, "POST : " + url);
        request = new Request<T>(Request.Method.POST, url, error -> HttpAsyncRequest.this.onError(error.toString())) {

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                responseCode = response.statusCode;
                return Response.success((T) new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(T response) {
                HttpAsyncRequest.this.afterExecute(response);
            }

        };

        Application.getInstance().getRequestQueue().addToRequestQueue(request);
    }

    /**
     * Upper-cases methodName, so post or Post also send a POST; any other name builds no request,
     * and a null name throws here because toUpperCase is called on it.
     */
    public void execute() {
        switch (methodName.toUpperCase()) {
            case GET:
                executeGet();
                break;
            case POST:
                executePost();
                break;
        }
    }

    /**
     * Builds a new client for every call and shuts its connection manager down in finally, so each
     * call releases its own connections. Any failure, including a null method from getMethod, is
     * logged and yields null.
     */
    @Override
    protected T doInBackground(String... urls) {
        HttpClient httpClient = createHttpClient();
        try {
            HttpRequestBase httpRequest = getMethod();
            setHeaders(httpRequest);

            // Set after setHeaders, so these two replace any User-Agent or Referer the caller
            // supplied, while the caller's values replace the three cache headers that setHeaders
            // wrote first.
            setUserAgent(httpRequest);
            setReferer(httpRequest);

            HttpResponse response = httpClient.execute(httpRequest);
            return getResponse(response);
        } catch (Exception e) {
            Log.e("request", "Request failed", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    private void setHeaders(HttpRequestBase httpRequest) {
        httpRequest.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        httpRequest.setHeader("Pragma", "no-cache");
        httpRequest.setHeader("Expires", "0");

        if (additionalHeaders != null) for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
    }

    private void setUserAgent(HttpRequestBase httpRequest) {
        httpRequest.setHeader("User-Agent", USER_AGENT);
    }

    private void setReferer(HttpRequestBase httpRequest) {
        httpRequest.setHeader("Referer", REFERER);
    }

    /**
     * A null methodName falls back to GET, while a name other than GET or POST returns null.
     */
    private HttpRequestBase getMethod() {
        if (methodName != null) {
            if (methodName.equalsIgnoreCase("GET")) {
                return new HttpGet(createGetMethodUrlWithRequestData());
            }
            if (methodName.equalsIgnoreCase("POST")) {
                return createPostMethod(url);
            }
        } else {
            return new HttpGet(createGetMethodUrlWithRequestData());
        }
        return null;
    }

    /**
     * Chooses one entity: body as UTF-8 text first, otherwise params as a UTF-8 form, otherwise
     * blob as octet-stream; each later branch is reached only when the fields before it are null,
     * and with none of them set the POST has no entity.
     */
    private HttpPost createPostMethod(String url) {
        HttpPost httpPost = new HttpPost(url);

        if (body != null) {
            try {
                httpPost.setEntity(new StringEntity(body, ENCODING));
            } catch (UnsupportedEncodingException e) {
                Log.e("HttpAsyncRequest", "Blad tworzenia methody post", e);
            }
        } else if (params != null) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    Log.i(TAG, "key: " + param.getKey() + ", value: " + param.getValue());
                    nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                }
                UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs, ENCODING);
                // The form content type is set both on the entity and as a request header.
                e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                httpPost.setEntity(e);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            } catch (Exception e) {
                Log.e("HttpAsyncRequest", "Blad tworzenia methody post", e);
            }
        } else if (this.blob != null) {
            httpPost.setHeader("Content-type", "application/octet-stream");
            httpPost.setEntity(new ByteArrayEntity(blob));
        }
        return httpPost;
    }

    /**
     * Binary types return out as byte[], and everything else as a String in the platform default
     * charset. Header values must match exactly, ignoring case, except that any image/ type counts
     * as binary. On any exception, responsePayload
     * keeps its previous value, which is null on the first run.
     */
    private T getResponse(HttpResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
            // Status and reason are stored before the 404 check, so getResponseCode and
            // getResponseMessage still report the 404 after this method fails.
            responseCode = statusLine.getStatusCode();
            responseMessage = statusLine.getReasonPhrase();

            // Only 404 counts as failure here; other error statuses such as 500 are read and
            // returned as payload like a success.
            if (responseCode == 404) {
                response.getEntity().getContent().close();
                throw new IOException(responseMessage);
            }

            // The whole entity is buffered in memory before its type is checked.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            out.close();

            // A response without a Content-type header is treated as text.
            String responseType = response.getFirstHeader("Content-type") != null ? response.getFirstHeader("Content-type").getValue() : "";
            if (responseType.equalsIgnoreCase("application/octet-stream") ||
                    responseType.equalsIgnoreCase("application/octet-stream;charset=UTF-8") ||
                    responseType.equalsIgnoreCase("image/png") ||
                    responseType.toLowerCase().startsWith("image/")) {
                this.responsePayload = (T) out.toByteArray();
            } else {
                this.responsePayload = (T) out.toString();
            }
        } catch (Exception e) {
            Log.e("HttpAsyncRequest", "Blad pobierania odpowiedzi", e);
        }
        return responsePayload;
    }

    /**
     * Builds and queues a Volley POST. Body precedence here is blob, then body, then Volley's own
     * encoding of getParams, which differs from createPostMethod, where body comes first and blob
     * last.
     */
    private void executePost() {
        request = new Request<T>(Request.Method.POST, url, error -> {
            Log.e(TAG, "Request error", error);
            HttpAsyncRequest.this.onError(error.toString());
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getRequestHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (blob != null) {
                    return blob;
                } else if (body != null) {
                    // Encoded with the platform default charset.
                    return body.getBytes();
                } else {
                    // Volley's default body encodes the map returned by getParams below as a form.
                    return super.getBody();
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d(TAG, url + params);
                return params != null ? params : super.getParams();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                responseCode = response.statusCode;
                return Response.success((T) new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(T response) {
                Log.d(TAG, "res" + response.toString());
                HttpAsyncRequest.this.afterExecute(response);
            }

            @Override
            public String getBodyContentType() {
                // A type from setContentType wins; otherwise a raw body or a non-null params map
                // is labelled as a UTF-8 form.
                if (contentType != null) return contentType;
                else if (blob != null) return "application/octet-stream";
                else if (body != null || params != null) return "application/x-www-form-urlencoded; charset=UTF-8";
                else return super.getBodyContentType();
            }
        };
        // Caching is off, and the retry policy takes the current timeout, read once at this point.
        request.setShouldCache(false);
        request.setRetryPolicy(getRetryPolicy());

        Application.getInstance().getRequestQueue().addToRequestQueue(request);
    }

    private void executeGet() {
        String methodUrlWithRequestData = createGetMethodUrlWithRequestData();
        Log.d(TAG, "GET : " + methodUrlWithRequestData);

        // Query parameters are already part of the URL, so this request carries no body.
        request = new Request<T>(Request.Method.GET, methodUrlWithRequestData, error -> HttpAsyncRequest.this.onError(error.toString())) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getRequestHeaders();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                // With setReturnBytes(true) the raw bytes are returned undecoded and responseCode
                // keeps its previous value.
                if (isReturnBytes) {
                    return Response.success((T) response.data, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    responseCode = response.statusCode;
                    return Response.success((T) new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                Log.d(TAG, response.toString());
                HttpAsyncRequest.this.afterExecute(response);
            }
        };

        request.setShouldCache(false);
        request.setRetryPolicy(getRetryPolicy());

        Application.getInstance().getRequestQueue().addToRequestQueue(request);
    }

    /**
     * Writes the five fixed headers into additionalHeaders in place, creating it if null, so on
     * the Volley routes these values replace any same-named header the caller supplied, and the
     * caller's map keeps them afterwards.
     */
    private Map<String, String> getRequestHeaders() {
        if(additionalHeaders==null) additionalHeaders = new HashMap<>();
        additionalHeaders.put("Cache-Control", "no-cache, no-store, must-revalidate");
        additionalHeaders.put("Pragma", "no-cache");
        additionalHeaders.put("Expires", "0");
        additionalHeaders.put("User-Agent", USER_AGENT);
        additionalHeaders.put("Referer", REFERER);

        return additionalHeaders;
    }

    private String createGetMethodUrlWithRequestData() {

        // Each param is appended as an encoded query pair after any query already in url, in the
        // map's iteration order; for example a base ending in ?a=1 with b mapped to "x y" becomes
        // ?a=1&b=x%20y.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uriBuilder = uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        String requestUrl = uriBuilder.build().toString();
        Log.d("Volley", requestUrl);
        return requestUrl;
    }

    private RetryPolicy getRetryPolicy() {
        // Uses timeout as the initial per-attempt timeout together with Volley's default retry
        // count and backoff multiplier.
        return new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Cancels only the Volley request; an AsyncTask started by executeAsync is not touched.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The keystore is empty, loaded with null only so that it is initialised for the parent
     * constructor; certificate checks happen in GPSSLSocketFactory's own context. Any setup
     * failure falls back to a plain DefaultHttpClient without this factory.
     */
    public HttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            GPSSLSocketFactory sf = new GPSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Plain http goes to port 80 and https to port 443 through the custom factory.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    public void setReturnBytes(boolean returnBytes) {
        isReturnBytes = returnBytes;
    }

    /**
     * Apache SSL socket factory whose sockets come from its own TLS context instead of from the
     * truststore given to the parent.
     */
    public static class GPSSLSocketFactory extends SSLSocketFactory {
        /**
         * Initialised after super(...) returns and before the constructor body runs, so it is
         * ready for init below.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public GPSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Platform trust manager used to verify the server certificate chain
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing null makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager platformTrustManager = null;
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    platformTrustManager = (X509TrustManager) manager;
                    break;
                }
            }
            final X509TrustManager defaultTrustManager = platformTrustManager;

            TrustManager tm = new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                // Checks the leaf certificate's dates, then the whole chain against the platform
                // trust manager; any exception, including an empty chain or a null platform
                // manager, is rethrown as CertificateException.
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        chain[0].checkValidity();
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Both overrides take their sockets from sslContext, so its trust manager decides
            // which servers are accepted.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

    }

}

/*
 * Sends HTTP GET requests and form or JSON POST requests, and packs each reply into a TaskReturn
 * that carries the caller's tag, the status code, the body text and the response cookies. Most
 * methods open a URLConnection, write URL-encoded form fields in the charset named by TaskParams
 * and read the full body on status 200; the 302-aware variants report a redirect's Location
 * instead of following it. Other methods build a fresh OkHttp client with the certificate pinner
 * from Databall and a cookie jar backed by the static cookieStore, so cookies received by one call
 * are sent on later calls to the same host. TLS trust differs by method: the platform default, a
 * single certificate loaded from an app asset, SslUtils.ignoreSsl() or a custom hostname verifier.
 * Failures are logged and come back as null, as a TaskReturn with an empty message, or as one
 * still tagged 505 when the error happens before the caller's tag is copied.
 */
package com.dradetor.mobile.register.common.libary;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.v2.Databall;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Cookies kept per host name and shared by every OkHttp client built in this class through its
     * cookie jar. The list for a host is swapped for a newly built list on each save, so a reader
     * sees either the old list or the merged one, never a half-built list.
     */
    private static final ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    /**
     * Merges freshly received cookies into the host's stored list. An old cookie survives only if
     * no new cookie has the same name, domain and path, and all new cookies are appended after the
     * survivors. Example: stored [sid=1 on /, lang=en on /] plus new [sid=2 on /] gives [lang=en,
     * sid=2]. No expiry check happens here.
     */
    private static void saveCookies(String host, List<Cookie> cookies) {
        List<Cookie> merged = new ArrayList<>();
        List<Cookie> old = cookieStore.get(host);
        if (old != null) {
            for (Cookie c : old) {
                boolean replaced = false;
                for (Cookie n : cookies) {
                    // All three fields must match for a new cookie to override an old one, so the
                    // same name on a different path keeps both cookies.
                    if (n.name().equals(c.name()) && n.domain().equals(c.domain()) && n.path().equals(c.path())) {
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    merged.add(c);
                }
            }
        }
        // New cookies go last even when they replace old ones, so the list order follows when each
        // cookie was last received.
        merged.addAll(cookies);
        cookieStore.put(host, merged);
    }

    /**
     * Turns every Set-Cookie header value into an entry from the cookie name to its name=value
     * text, keeping only the part before the first ';'. For 'sid=abc; Path=/' the entry is sid ->
     * 'sid=abc'. A later header with the same name overwrites the earlier entry. The header name
     * is matched ignoring case, and the null key that HttpURLConnection uses for the status line
     * never matches.
     */
    private static HashMap<String,String> getSessionMap(Map<String,List<String>> map){
        Iterator iter = map.keySet().iterator();
        String key;
        HashMap<String,String> retVal = new HashMap<>();
        while (iter.hasNext()){
            key = (String)iter.next();
            if ("Set-Cookie".equalsIgnoreCase(key)){
                for (String cookieString:map.get(key)){
                    // The name=value part is split on every '='. A value that contains '=' yields
                    // more than two pieces, and 'a=' with an empty value yields only one piece.
                    String []cookieArray = cookieString.split(";")[0].split("=");
                    // Only exactly two pieces are kept, so cookies with an empty value or with an
                    // '=' inside the value are left out of the map.
                    if (cookieArray.length==2){
                        retVal.put(cookieArray[0],cookieString.split(";")[0]);
                    }
                }
            }
        }
        return retVal;
    }
    /**
     * Concatenates each Set-Cookie header value in full, attributes included, with a ';' after
     * each one. Headers 'a=1; Path=/' and 'b=2' give 'a=1; Path=/;b=2;'. With no Set-Cookie header
     * the result is the empty string.
     */
    private static String getSessionString(Map<String,List<String>> map){
        Iterator iter = map.keySet().iterator();
        String key;
        StringBuilder retVal = new StringBuilder();
        while (iter.hasNext()){
            key = (String)iter.next();
            if ("Set-Cookie".equalsIgnoreCase(key)){
                for (String cookieString:map.get(key)){
                    retVal.append(cookieString).append(";");
                }
            }
        }
        return retVal.toString();
    }

    /**
     * Posts name=value pairs joined by '&' without URL-encoding either part, so callers must pass
     * text that is already encoded. The method returns normally only on status 200 and does not
     * read the response body. Any other status or an I/O failure surfaces as an IOException, and a
     * malformed URL as an IllegalArgumentException.
     */
    private static void post(String url, Map<String, String> params) throws IOException {
        URL urlObject;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are written as given, with '&' only between pairs. {a=1, b=2} gives
            // 'a=1&b=2', in the map's iteration order.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + urlObject);
        // getBytes() uses the platform default charset while the header declares UTF-8; on Android
        // the default charset is UTF-8.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)  urlObject.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends this exact byte count as Content-Length and streams the
            // body instead of buffering it. Writing more or fewer bytes than this count makes the
            // request fail.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();

            // If response is not success
            if (status != 200) {
                // The exception is thrown inside the try, so the finally block still disconnects
                // the connection.
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //使用時要注意以同樣編碼方式進行編碼，encode格式傳進來當作參数
    public static TaskReturn post(TaskParams params){
        // Form POST over HttpsURLConnection. On 200 it returns a TaskReturn with the body and
        // cookies. For any other status the message is empty. When anything throws, it returns
        // null; this includes an http URL, whose connection cannot be cast to HttpsURLConnection.
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) (new URL(params.getUrlString()).openConnection());
            connection.setRequestMethod("POST");
            // Only a charset string equal to utf-8, in any case, is labelled UTF-8. Every other
            // value is labelled big5 in the header, while the body itself is encoded with whatever
            // charset string was given.
            if (params.getCharsetString().equalsIgnoreCase("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            connection.setReadTimeout(30*1000);
            // The connection must open within 2 s, and reads may wait up to 30 s. A timeout throws
            // and ends in the null return.
            connection.setConnectTimeout(2*1000);
            connection.setDoOutput(true);
            // Caller headers are applied after Content-Type, so a Content-Type entry in
            // params.getHeader() replaces the one chosen above.
            for(String key : params.getHeader().keySet()){
                connection.setRequestProperty(key, params.getHeader().get(key));
            }
            StringBuilder sb = new StringBuilder();
            int idx = 0;
            if (params.getParams()!=null){
                for(String key : params.getParams().keySet()){
                    // Keys and values are URL-encoded in the request charset. A charset name the
                    // JVM does not know throws UnsupportedEncodingException, and a null value
                    // throws too; both end in the null return.
                    sb.append(URLEncoder.encode(key,params.getCharsetString())).append("=");
                    sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                    ++idx;
                    // idx counts the pairs already written, so '&' goes between pairs and never
                    // after the last one. {a: 'x y', b: '1'} gives 'a=x+y&b=1', with pair order
                    // following the map's iteration.
                    if( idx < params.getParams().size()) {
                        sb.append("&");
                    }
                }
            }
            OutputStream  out = connection.getOutputStream();
            // URL-encoded text is plain ASCII, so the default-charset bytes are the same as the
            // encoded characters.
            out.write(sb.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(params.getTag());
            // getResponseCode sends the request if it has not gone out yet and reads the status.
            // The body stream is read only for 200.
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode()==HttpsURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), params.getCharsetString()));
                // Cookies are taken from the headers of the same 200 response and returned twice:
                // once as one raw string and once as a name map.
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
                return taskReturn;
            } else {
                Log.i(TAG,"NetworkHelper Post false:"+ taskReturn.getResponseCode());
                // On a non-200 status no body or cookies are read, and the code is logged at info
                // level.
                taskReturn.setResponseMessage("");
                return taskReturn;
            }

    } catch (Exception e) {
        e.printStackTrace();
        // Callers must handle null here, unlike the GET helpers, which return a TaskReturn even on
        // failure.
        return null;
    } finally {
        if (connection != null) {
            // release the connection
            connection.disconnect();
        }
    }
}

    //使用時要注意以同樣編碼方式進行編碼，encode格式傳進來當作參数
    public static TaskReturn postAndGet302(TaskParams params) {
        // The same form POST as post(TaskParams), but over plain HttpURLConnection with a 10 s
        // connect timeout, so it accepts both http and https URLs. Redirects are handed back to
        // the caller instead of being followed.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (new URL(params.getUrlString()).openConnection());
            connection.setRequestMethod("POST");
            // With automatic redirects off, a 301, 302 or 303 reaches the status check below
            // instead of being replaced by the response from the redirect target.
            connection.setInstanceFollowRedirects(false);
            if (params.getCharsetString().equalsIgnoreCase("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            for(String key : params.getHeader().keySet()){
                connection.setRequestProperty(key, params.getHeader().get(key));
            }
            connection.setReadTimeout(30*1000);
            connection.setConnectTimeout(10*1000);
            connection.setDoOutput(true);
            StringBuilder sb = new StringBuilder();
            int idx = 0;
            if (params.getParams()!=null){
                for(String key : params.getParams().keySet()){
                    sb.append(URLEncoder.encode(key,params.getCharsetString())).append("=");
                    sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                    ++idx;
                    if( idx < params.getParams().size()) {
                        sb.append("&");
                    }
                }
            }
            OutputStream  out = connection.getOutputStream();
            out.write(sb.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
                return taskReturn;
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(connection.getHeaderField("Location"));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
                return taskReturn;

            } else {
                Log.i(TAG,"NetworkHelper Post false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an unknown charset or a failed connect, yields null.
            return null;
        } finally {
            if (connection != null) {
                // release the connection
                connection.disconnect();
            }
        }
    }
    /**
     * Picks the transport by a substring test. A URL containing 'https' anywhere goes to gets2
     * over HttpsURLConnection with no asset certificate; any other URL goes to the OkHttp-based
     * get with a null certificate.
     */
    public static TaskReturn get(TaskParams params) throws UnsupportedEncodingException {
        if (params.getUrlString().contains("https"))
            return gets2(params,null);
        else
            return get(params,null);
    }

    /**
     * GET over HttpsURLConnection. A non-empty certificate names an asset whose certificate
     * becomes the only trust anchor for this connection; otherwise SslUtils.ignoreSsl() is called
     * first. Results follow the same split as the POST helpers (body on 200, Location on redirect,
     * empty otherwise), but failures return the TaskReturn instead of null.
     */
    public static TaskReturn gets2(TaskParams params,String certificate) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        if (params.getParams()!=null){
            for(String key : params.getParams().keySet()){
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                if( idx < params.getParams().size()) {
                    sb.append("&");
                }
                idx++;
            }
        }

        TaskReturn taskReturn = new TaskReturn();
        // 505 is only a starting tag. It is overwritten with params.getTag() once the connection
        // is configured, so unless the caller's own tag is 505, a result still tagged 505 means
        // the call failed before that point. The empty message is what callers then see.
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");

        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(params.getUrlString()).openConnection();
            //避免無信任憑證使下載錯誤
            if (certificate!=null && certificate.length()!=0){
                // genSSLSocket returns null when the asset cannot be read or parsed. Passing null
                // to setSSLSocketFactory throws IllegalArgumentException, and the catch below
                // turns that into the default TaskReturn.
                conn.setSSLSocketFactory(genSSLSocket(certificate));
            } else {
                SslUtils.ignoreSsl();
            }
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30*1000);
            conn.setConnectTimeout(30*1000);
            for(String key : params.getHeader().keySet()){
                conn.setRequestProperty(key, params.getHeader().get(key));
            }
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());
            if (taskReturn.getResponseCode()== HttpsURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(conn.getInputStream(),params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else {
                Log.i(TAG,"NetworkHelper Get false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still disconnects before this TaskReturn goes back to the caller,
            // carrying whatever tag, code and message were set so far.
            return taskReturn;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    /**
     * GET through a new OkHttp client that uses the shared cookie jar, the EngDNS resolver and the
     * certificate pinner from Databall. The request is sent to the URL in params as given. The
     * TaskReturn carries the status code and, for a 2xx reply, the body text; cookies go to
     * cookieStore, not into the TaskReturn.
     */
    public static TaskReturn get(TaskParams params,String certificate) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        if (params.getParams()!=null){
            for(String key : params.getParams().keySet()){
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                if( idx < params.getParams().size()) {
                    sb.append("&");
                }
                idx++;
            }
        }
        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");
        // A client is built for each call, so its connection pool is not shared with other calls;
        // only cookies persist, through the static cookieStore. Connecting times out after 5 s,
        // reads and writes after 60 s.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .dns(new EngDNS())
                .certificatePinner(Databall.Share().getMemoList.getCertificatePinner())
                .cookieJar(new CookieJar() {
                    // Runs after each response that sets cookies and merges them into that host's
                    // entry.
                    @Override
                    public void saveFromResponse(okhttp3.HttpUrl url, List<Cookie> cookies) {
                        saveCookies(url.host(), cookies);
                    }
                    // Returns every stored cookie for the exact host, or an empty list when none
                    // is stored. Cookies are not filtered by path, expiry or secure flag, and a
                    // subdomain has its own separate entry.
                    @Override
                    public List<Cookie> loadForRequest(okhttp3.HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        // A header name or value with characters that headers do not allow makes the builder throw
        // here, outside the try block.
        Headers.Builder headerbuilder = new Headers.Builder();
        for(String key : params.getHeader().keySet()){
            headerbuilder.add(key, params.getHeader().get(key));
        }

        Headers headers = headerbuilder.build();
        // With no body set, Request.Builder defaults to GET.
        Request request = new Request.Builder()
                .url(params.getUrlString())
                .headers(headers)
                .build();
        taskReturn.setTag(params.getTag());
        long time = System.currentTimeMillis();
        Call call = client.newCall(request);
        try {
            // execute blocks the calling thread until the reply arrives, so this method must not
            // run on the Android main thread.
            Response response = call.execute();
            taskReturn.setResponseCode(response.code());
            // isSuccessful covers every 2xx code, after OkHttp has followed any redirects. The
            // URLConnection helpers, by contrast, accept only 200.
            if(response.isSuccessful()){
                // string() reads the whole body in the charset from the response Content-Type,
                // UTF-8 when none is given, and closes the body. params.getCharsetString() plays
                // no part here.
                String s =response.body().string();
                Log.d("SamTest OK", String.valueOf(System.currentTimeMillis()-time));
                taskReturn.setResponseMessage(s);
            }else {
                taskReturn.setResponseMessage("");
                response.close();
            }
        } catch (SSLPeerUnverifiedException e) {
            // A pinning or peer-verification failure sets a fixed user-facing message instead of
            // the empty one, so callers can show why the service is unavailable. No response code
            // is set in this case.
            taskReturn.setResponseMessage("憑證錯誤，目前無法使用該服務");
        } catch (IOException e) {
            e.printStackTrace();
            taskReturn.setResponseMessage("");
        }
        return taskReturn;
    }

    /**
     * The same GET as gets(params, context), but trusting only the certificate in a different
     * asset file. The trust setup and the result rules are the same as in that method.
     */
    public static TaskReturn gets804Web(TaskParams params,Context context) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        if (params.getParams()!=null){
            for(String key : params.getParams().keySet()){
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                if( idx < params.getParams().size()) {
                    sb.append("&");
                }
                idx++;
            }
        }

        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");

        HttpsURLConnection conn = null;
        InputStream caInput = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            caInput = new BufferedInputStream(context.getAssets().open("afty180905.cer"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            //使用自定义的Keystore存放server证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            //算法
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            //初始化 KeyStore
            tmf.init(keyStore);
            //创建 SSLContext 和 使用我们的 trustManager 証書
            SSLContext context2 = SSLContext.getInstance("TLS");
            context2.init(null, tmf.getTrustManagers(), null);
            //获取 SocketFactory
            SSLSocketFactory socketFactory = context2.getSocketFactory();

            conn = (HttpsURLConnection) new URL(params.getUrlString()).openConnection();
            conn.setSSLSocketFactory(socketFactory);
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30*1000);
            conn.setConnectTimeout(10*1000);
            for(String key : params.getHeader().keySet()){
                conn.setRequestProperty(key, params.getHeader().get(key));
            }
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());
            if (taskReturn.getResponseCode()== HttpsURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(conn.getInputStream(),params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else {
                Log.i(TAG,"NetworkHelper Get false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return taskReturn;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET over plain HttpURLConnection with redirects turned off, so a 301, 302 or 303 comes back
     * with the Location header and the redirect response's cookies. No custom trust setup is
     * applied.
     */
    public static TaskReturn get302(TaskParams params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        if (params.getParams()!=null){
            for(String key : params.getParams().keySet()){
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                if( idx < params.getParams().size()) {
                    sb.append("&");
                }
                idx++;
            }
        }

        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params.getUrlString()).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30*1000);
            conn.setConnectTimeout(10*1000);
            for(String key : params.getHeader().keySet()){
                conn.setRequestProperty(key, params.getHeader().get(key));
            }
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());
            if (taskReturn.getResponseCode()== HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(conn.getInputStream(),params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else {
                Log.i(TAG,"NetworkHelper Get false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return taskReturn;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET over HttpsURLConnection that trusts only the single certificate read from an app asset
     * through the given Context, not the system store. Every failure is caught: a missing asset, a
     * parse error, an http URL or a handshake rejected by that trust. The TaskReturn is returned
     * as far as it was filled, still tagged 505 if setup did not finish.
     */
    public static TaskReturn gets(TaskParams params,Context context) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        if (params.getParams()!=null){
            for(String key : params.getParams().keySet()){
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                if( idx < params.getParams().size()) {
                    sb.append("&");
                }
                idx++;
            }
        }

        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");

        HttpsURLConnection conn = null;
        InputStream caInput = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The asset is opened through the Context passed in, so this method needs a live
            // Context.
            caInput = new BufferedInputStream(context.getAssets().open("afty.cer"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // The stream is closed right after parsing, so it is released even when the
                // certificate is malformed.
                caInput.close();
            }
            //使用自定义的Keystore存放server证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore, which then holds this one certificate as
            // its only trusted entry, under the alias 'ca'.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            //算法
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            //初始化 KeyStore
            tmf.init(keyStore);
            //创建 SSLContext 和 使用我们的 trustManager 証書
            SSLContext context2 = SSLContext.getInstance("TLS");
            // A null key manager means no client certificate is presented, and a null SecureRandom
            // lets the provider use its default.
            context2.init(null, tmf.getTrustManagers(), null);
            //获取 SocketFactory
            SSLSocketFactory socketFactory = context2.getSocketFactory();

            conn = (HttpsURLConnection) new URL(params.getUrlString()).openConnection();
            // The factory is set on this connection only, so other connections keep the default
            // trust.
            conn.setSSLSocketFactory(socketFactory);

            conn.setRequestMethod("GET");
            conn.setReadTimeout(30*1000);
            conn.setConnectTimeout(10*1000);
            for(String key : params.getHeader().keySet()){
                conn.setRequestProperty(key, params.getHeader().get(key));
            }
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(conn.getInputStream(),params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                return taskReturn;
            } else {
                Log.i(TAG,"NetworkHelper Get false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return taskReturn;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * 轉換輸入流為字符串
     * @return 從服務器獲得的字符串數據
     * */
    private static String getStringFromInputStream(InputStream is, String charsetString) throws IOException {

        // The stream is read to its end before any decoding, so a multi-byte character split
        // across two 1024-byte reads is still decoded correctly.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        // The stream is closed here, so callers must not read from it again.
        is.close();

        // An unknown charset name throws UnsupportedEncodingException at this point, after all the
        // bytes have been read.
        String state = baos.toString(charsetString); // 把流中的數據轉換成字符串
        baos.close();
        return state;
    }

    /**
     * Plain GET for http or https URLs through HttpURLConnection, calling SslUtils.ignoreSsl()
     * first for https. Unlike the other GET helpers, every path ends at the single return after
     * the finally block, and no cookies are recorded for a redirect. Exceptions from the request
     * are logged and swallowed. The query-building loop before the try and a failing close in the
     * finally block can still throw.
     */
    public static TaskReturn gets(TaskParams params) throws IOException {
        nslog("CheckIt Network gets s "+System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        if (params.getParams()!=null){
            for(String key : params.getParams().keySet()){
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                if( idx < params.getParams().size()) {
                    sb.append("&");
                }
                idx++;
            }
        }

        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505); //初值 若沒跑出來值應該是505
        taskReturn.setResponseMessage("");

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            nslog("CheckIt Network URL s "+System.currentTimeMillis());
            URL url = new URL(params.getUrlString());
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                //避免無信任憑證使下載錯誤
                SslUtils.ignoreSsl();
            }
            nslog("CheckIt Network star connect s "+System.currentTimeMillis());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30*1000);
            conn.setConnectTimeout(10*1000);
            for(String key : params.getHeader().keySet()){
                conn.setRequestProperty(key, params.getHeader().get(key));
            }
            // connect opens the connection explicitly; request headers cannot be changed after
            // this call.
            conn.connect();
            taskReturn.setTag(params.getTag());
            nslog("CheckIt Network star getResponseCode s "+System.currentTimeMillis());
            taskReturn.setResponseCode(conn.getResponseCode());
            if (taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                taskReturn.setResponseMessage(getStringFromInputStream(is,params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));
                nslog("CheckIt Network star finish s "+System.currentTimeMillis());
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));
            } else {
                Log.i(TAG,"NetworkHelper Get false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // is stays null unless the 200 branch ran. In that case getStringFromInputStream has
            // already closed it, and closing a closed stream again has no effect.
            if (is != null){
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return taskReturn;
    }

    //使用時要注意以同樣編碼方式進行編碼，encode格式傳進來當作參数
    public static TaskReturn posts(TaskParams params) throws IOException {
        // Form POST for http or https URLs, calling SslUtils.ignoreSsl() first for https. Returns
        // the body and cookies on 200, an empty message for other codes, and null when an
        // exception is thrown in the try block.
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            URL url = new URL(params.getUrlString());
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                //避免無信任憑證使下載錯誤
                SslUtils.ignoreSsl();
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            if (params.getCharsetString().equalsIgnoreCase("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            connection.setReadTimeout(30*1000);
            connection.setConnectTimeout(10*1000);
            connection.setDoOutput(true);
            for(String key : params.getHeader().keySet()){
                connection.setRequestProperty(key, params.getHeader().get(key));
            }

            StringBuilder sb = new StringBuilder();
            int idx = 0;
            if (params.getParams()!=null){
                for(String key : params.getParams().keySet()){
                    sb.append(URLEncoder.encode(key,params.getCharsetString())).append("=");
                    sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                    ++idx;
                    if( idx < params.getParams().size()) {
                        sb.append("&");
                    }
                }
            }
            // getOutputStream connects and sends the headers, so all request properties must be
            // set before this point.
            out = connection.getOutputStream();
            out.write(sb.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
            } else {
                Log.i(TAG,"NetworkHelper Post false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
            return taskReturn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    //使用時要注意以同樣編碼方式進行編碼，encode格式傳進來當作參数
    public static TaskReturn postsAndGet302(TaskParams params) throws IOException {
        // Form POST for http or https URLs that reports redirects instead of following them. On
        // 200 it returns the body and cookies; on 301, 302 or 303 the Location header and cookies;
        // for other codes an empty message; and on an exception, null.
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            URL url = new URL(params.getUrlString());
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                //避免無信任憑證使下載錯誤
                SslUtils.ignoreSsl();
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Redirect following must be turned off before the request is sent for it to apply to
            // this connection.
            connection.setInstanceFollowRedirects(false);
            if (params.getCharsetString().equalsIgnoreCase("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            for(String key : params.getHeader().keySet()){
                connection.setRequestProperty(key, params.getHeader().get(key));
            }
            connection.setReadTimeout(30*1000);
            connection.setConnectTimeout(10*1000);

            StringBuilder sb = new StringBuilder();
            int idx = 0;
            if (params.getParams()!=null){
                for(String key : params.getParams().keySet()){
                    sb.append(URLEncoder.encode(key,params.getCharsetString())).append("=");
                    sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                    ++idx;
                    if( idx < params.getParams().size()) {
                        sb.append("&");
                    }
                }
            }
            out = connection.getOutputStream();
            out.write(sb.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
            } else if ((taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) || (taskReturn.getResponseCode()==HttpURLConnection.HTTP_SEE_OTHER)){
                taskReturn.setResponseMessage(connection.getHeaderField("Location"));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
            } else {
                Log.i(TAG,"NetworkHelper Post false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
            return taskReturn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (out != null) {
                out.close();
            }
        }
    }
    /**
     * Debug logging helper that writes under the class tag and skips a null message.
     */
    public static void nslog(String string){
        if (string!=null)
            Log.d("NetworkHelper",string);
    }

    /**
     * Sends the JSON text with no device id by delegating to the three-argument form.
     */
    public static TaskReturn postJson(TaskParams params, String JSONParameters){
        return postJson(params, JSONParameters, null);
    }

    /**
     * Adds JSON Content-Type and Accept entries to the map returned by params.getHeader(),
     * replacing existing values stored under those exact keys, then sends through the OkHttp post.
     * A key with different case, such as 'content-type', is not replaced, so both entries become
     * header lines.
     */
    public static TaskReturn postJson(TaskParams params, String JSONParameters, String android_id){
        Map<String,String> headers = params.getHeader();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json");
        return post(params, JSONParameters, android_id);
    }

    /**
     * POST through a new OkHttp client set up like the OkHttp GET. The JSON text becomes the body
     * when given; otherwise params.getParams() becomes a UTF-8 form body, so that map must not be
     * null, because the loop sits outside any try. A 2xx reply's body goes into the TaskReturn;
     * other codes and I/O failures leave the message empty.
     */
    public static TaskReturn post(TaskParams params, String JSONParameters, String android_id){
        RequestBody body;
        if(JSONParameters != null){
            // RequestBody.create with a String encodes it as UTF-8 and tags it with this media
            // type. OkHttp then sends that Content-Type, whatever the header map holds.
            body = RequestBody.create(JSONParameters, MediaType.parse("application/json; charset=utf-8"));
        }else{
            FormBody.Builder poster = new FormBody.Builder();
            // FormBody.Builder URL-encodes each key and value itself, so they are passed raw here,
            // unlike the URLConnection helpers, which encode them first.
            for(String key : params.getParams().keySet()){
                poster.add(key, params.getParams().get(key));
            }
            body = poster.build();
        }

        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");
        // Built for each call with a 30 s connect timeout. Its cookie jar works like the one in
        // the OkHttp GET and shares cookieStore with it.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .dns(new EngDNS())
                .certificatePinner(Databall.Share().getMemoList.getCertificatePinner())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(okhttp3.HttpUrl url, List<Cookie> cookies) {
                        saveCookies(url.host(), cookies);
                    }
                    @Override
                    public List<Cookie> loadForRequest(okhttp3.HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        Headers.Builder headerbuilder = new Headers.Builder();
        for(String key: params.getHeader().keySet()){
            headerbuilder.add(key, params.getHeader().get(key));
        }

        Headers headers = headerbuilder.build();
        // post(body) makes this a POST, and OkHttp derives Content-Length from the body.
        Request request = new Request.Builder()
                .url(params.getUrlString())
                .headers(headers)
                .post(body).build();
        taskReturn.setTag(params.getTag());
        long time = System.currentTimeMillis();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            taskReturn.setResponseCode(response.code());
            if (response.isSuccessful()) {
                String s =response.body().string();
                Log.d("SamTest OK", String.valueOf(System.currentTimeMillis()-time));
                taskReturn.setResponseMessage(s);
            } else {
                taskReturn.setResponseMessage("");
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            taskReturn.setResponseMessage("");
        }
        return taskReturn;
    }

    /**
     * Form POST over HttpsURLConnection with a custom hostname check. Results are as in posts:
     * body and cookies on 200, an empty message otherwise, and null on an exception, which
     * includes an http URL that cannot be cast.
     */
    public static TaskReturn postThreeHyper(TaskParams params) throws IOException {
        HttpsURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpsURLConnection) new URL(params.getUrlString()).openConnection();
            //避免無信任憑證使下載錯誤
            connection.setHostnameVerifier(new HostnameVerifier(){
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    try {
                        for(Certificate s: session.getPeerCertificates()){
                            if (s.toString().indexOf("Google")>-1)
                                return true;
                        }
                    } catch (SSLPeerUnverifiedException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return false;
                }
            });
            connection.setRequestMethod("POST");
            if (params.getCharsetString().equalsIgnoreCase("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            connection.setReadTimeout(30*1000);
            connection.setConnectTimeout(10*1000);
            connection.setDoOutput(true);
            for(String key : params.getHeader().keySet()){
                connection.setRequestProperty(key, params.getHeader().get(key));
            }

            StringBuilder sb = new StringBuilder();
            int idx = 0;
            if (params.getParams()!=null){
                for(String key : params.getParams().keySet()){
                    sb.append(URLEncoder.encode(key,params.getCharsetString())).append("=");
                    sb.append(URLEncoder.encode(params.getParams().get(key),params.getCharsetString()));
                    ++idx;
                    if( idx < params.getParams().size()) {
                        sb.append("&");
                    }
                }
            }
            out = connection.getOutputStream();
            out.write(sb.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(params.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), params.getCharsetString()));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
            } else {
                Log.i(TAG,"NetworkHelper Post false:"+ taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
            return taskReturn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static String postFHC(String url, String act, String JSONParameters) throws IOException {
        return postFHC(String.format("%s/%s", url, act), JSONParameters);
    }

    /**
     * Posts JSON text with no extra headers through a per-call OkHttp client that shares
     * cookieStore. Returns the body of a 2xx reply, or the empty string for any other code or an
     * I/O failure, pinning failures included. An invalid URL makes Request.Builder throw
     * IllegalArgumentException, which is not caught here.
     */
    public static String postFHC(String url, String JSONParameters) throws IOException {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .dns(new EngDNS())
                .certificatePinner(Databall.Share().getMemoList.getCertificatePinner())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(okhttp3.HttpUrl url, List<Cookie> cookies) {
                        saveCookies(url.host(), cookies);
                    }
                    @Override
                    public List<Cookie> loadForRequest(okhttp3.HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        RequestBody body = RequestBody.create(JSONParameters, MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(url)
                .post(body).build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            // string() closes the body it returns. Non-2xx responses are closed explicitly to free
            // the connection.
            if(response.isSuccessful()){
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the X.509 certificate in the named
     * asset, opened through the application context from ApplicationShare. Returns null on any
     * failure, such as a missing asset or a certificate that cannot be parsed.
     */
    private static SSLSocketFactory genSSLSocket(String certificate) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The asset name comes straight from the caller, such as the certificate argument of
            // gets2.
            InputStream caInput = new BufferedInputStream(ApplicationShare.getContext().getAssets().open(certificate));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");

            context.init(null, tmf.getTrustManagers(), null);

            // Tell the URLConnection to use a SocketFactory from our SSLContext
            return context.getSocketFactory();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached only through the catch block, so callers receive null exactly when building the
        // factory failed.
        return null;
    }
}

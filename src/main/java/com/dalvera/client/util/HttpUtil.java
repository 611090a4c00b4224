/*
 * Sends HTTP POST requests and returns the response body as text. Each doPost gets a new client
 * from createHttpClient, applies 60-second timeouts, posts either a JSON string or URL-encoded
 * form pairs, and returns the body only on status 200, closing the response and the client
 * afterwards. For SSL, createHttpClient holds the class lock while initSSL loads the caller's
 * PKCS12 keystore into the shared static sslsf, which the new client then uses. Failures are
 * logged and rethrown as a checked Exception that wraps the cause.
 */
package com.dalvera.client.util;

import com.dalvera.client.header.ClientConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil {

    private static Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Static state shared by all threads and all ClientConfig instances. initSSL runs whenever
     * this is false, and each run replaces sslsf under the class lock (see createHttpClient).
     */
    private static boolean sslInited = false;

    /**
     * Written only by initSSL and read only in createHttpClient, both under the class lock, so it
     * holds the factory from the most recent keystore load.
     */
    private static SSLConnectionSocketFactory sslsf;

    /**
     * The timeouts are millisecond strings that each doPost parses with Integer.parseInt: 60000 ms
     * gives 60 seconds. A non-numeric value would throw NumberFormatException before any request
     * is sent.
     */
    private static String socketTimeout = "60000";

    private static String connectTimeout = "60000";

    private static String connectionRequestTimeout = "60000";

    /**
     * The library's default verifier, which rejects a server whose certificate names do not match
     * the requested host.
     */
    private static HostnameVerifier hostnameVerifier =
            SSLConnectionSocketFactory.getDefaultHostnameVerifier();

    /**
     * Builds a socket factory that presents the keystore's key as the client certificate. Null or
     * empty arguments are rejected before the file is opened, and a wrong password surfaces from
     * ks.load or kmf.init as a checked exception.
     */
    private static void initSSL(String clientKeyStorePath, String clientKeyStorePassword)
            throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException,
            UnrecoverableKeyException {
        // 获取SSL Context
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // 获取KeyStore对象
        KeyStore ks = KeyStore.getInstance("pkcs12");
        // 将证书读入KeyStore对象
        if (null != clientKeyStorePassword
                && null != clientKeyStorePath
                && clientKeyStorePassword.length() > 0
                && clientKeyStorePath.length() > 0) {
            // try-with-resources closes the file even when load fails, for example on a wrong
            // password.
            try (InputStream is = new FileInputStream(clientKeyStorePath)) {
                ks.load(is, clientKeyStorePassword.toCharArray());
            }

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            // The store password also unlocks the private key, so a key protected by a different
            // password fails here with UnrecoverableKeyException.
            kmf.init(ks, clientKeyStorePassword.toCharArray());
            // Null trust managers and a null random source make the context use the platform
            // defaults, so the default trust store decides which server certificates are accepted.
            sslContext.init(kmf.getKeyManagers(), null, null);
            // 设置主机名验证
            sslsf = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.1",
                    "TLSv1.2"}, null,
                    hostnameVerifier);
        } else {
            // createHttpClient catches this too, so callers receive it wrapped in an Exception
            // with the SSL-initialization message.
            throw new RuntimeException("SSL认证证书路径或密码为空。");
        }
    }

    /**
     * Builds the client for one call. With SSL, the class lock is held from initSSL until the
     * client has taken sslsf, so no other call's certificate gets in between.
     */
    private static CloseableHttpClient createHttpClient(ClientConfig clientConfig) throws Exception {
        CloseableHttpClient httpclient = null;

        // Unboxing a null flag throws NullPointerException here. doPost calls this method outside
        // its try block, so that exception is not wrapped.
        boolean isSSL = clientConfig.getIsSSL();
        if (isSSL) {
            synchronized (HttpUtil.class) {
                if (!sslInited) {// 第一次调用初始化
                    try {
                        initSSL(clientConfig.getSslClientCertPath(),
                                clientConfig.getSslClientPassword());
                    } catch (Exception e) {
                        String errMsg = "初始化SSL失败";
                        logger.error(errMsg, e);
                        throw new Exception(errMsg, e);
                    }
                }
                // The client is built inside the same lock so it captures the factory just
                // created, before another thread can replace sslsf.
                httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
            }
        } else {
            // No client certificate is configured on this path.
            httpclient = HttpClients.custom()
                    .build();
        }
        return httpclient;
    }

    /**
     * createHttpClient runs before the try block, so its failures reach the caller directly, with
     * no wrapping and no client left to close.
     */
    @SuppressWarnings("deprecation")
    public static String doPost(String url, String body, ClientConfig clientConfig)
            throws Exception {
        String result = null;
        CloseableHttpClient httpclient = createHttpClient(clientConfig);

        HttpPost httpPost = new HttpPost(url);
        // 设置超时等配置
        RequestConfig config = RequestConfig.custom().setSocketTimeout(Integer.parseInt
                (socketTimeout))
                .setConnectTimeout(Integer.parseInt(connectTimeout)).setConnectionRequestTimeout
                        (Integer.parseInt(connectionRequestTimeout)).build();
        httpPost.setConfig(config);
        try {
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            // The body is encoded as UTF-8, which matches the charset declared in the Content-Type
            // header above.
            StringEntity stringEntity = new StringEntity(body, Constants.DEFAULT_CHARSET);
            httpPost.setEntity(stringEntity);

            CloseableHttpResponse response = httpclient.execute(httpPost);
            // Any status other than 200, including 201 or 204, is treated as failure.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    HttpEntity respEntity = response.getEntity();
                    if (respEntity != null) {
                        // A 200 response without an entity leaves result null, and that null is
                        // what the method returns.
                        result = EntityUtils.toString(respEntity,
                                Constants.DEFAULT_CHARSET);
                    }
                    // Reads any remaining content so the connection can be released; it does
                    // nothing when the entity is null.
                    EntityUtils.consume(respEntity);
                } catch (IOException ex) {
                    String errMsg = "Post响应解析失败";
                    logger.error(errMsg, ex);
                    throw new Exception(errMsg, ex);
                } finally {
                    response.close();
                }
            } else {
                String errMsg = "发送HTTP请求后返回报文为空或HTTP状态码不为200("
                        + (response == null ? "返回报文为空" : response.getStatusLine()
                        .getStatusCode()) + ")";
                logger.error(errMsg);
                throw new Exception(errMsg);
            }
        } catch (Exception ex) {
            String errMsg = "Post请求失败";
            logger.error(errMsg, ex);
            throw new Exception(errMsg, ex);
        } finally {
            // The client is closed after every call, so no connection is reused between calls.
            httpclient.close();
        }

        return result;
    }

    /**
     * Follows the same flow as the JSON doPost, but the body is form pairs. For example, a=1 and
     * b="x y" are sent as a=1&b=x+y, and the content type comes from UrlEncodedFormEntity.
     */
    public static String doPost(String url, List<NameValuePair> list, ClientConfig clientConfig)
            throws Exception {
        String result = null;
        CloseableHttpClient httpclient = createHttpClient(clientConfig);

        HttpPost httpPost = new HttpPost(url);
        // 设置超时等配置
        RequestConfig config = RequestConfig.custom().setSocketTimeout(Integer.parseInt
                (socketTimeout))
                .setConnectTimeout(Integer.parseInt(connectTimeout)).setConnectionRequestTimeout
                        (Integer.parseInt(connectionRequestTimeout)).build();
        httpPost.setConfig(config);
        try {
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(list,
                    Constants.DEFAULT_CHARSET);
            httpPost.setEntity(reqEntity);

            CloseableHttpResponse response = httpclient.execute(httpPost);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    HttpEntity respEntity = response.getEntity();
                    if (respEntity != null) {
                        result = EntityUtils.toString(respEntity,
                                Constants.DEFAULT_CHARSET);
                    }
                    EntityUtils.consume(respEntity);
                } catch (IOException ex) {
                    String errMsg = "Post响应解析失败";
                    logger.error(errMsg, ex);
                    throw new Exception(errMsg, ex);
                } finally {
                    response.close();
                }
            } else {
                String errMsg = "发送HTTP请求后返回报文为空或HTTP状态码不为200("
                        + (response == null ? "返回报文为空" : response.getStatusLine()
                        .getStatusCode()) + ")";
                logger.error(errMsg);
                throw new Exception(errMsg);
            }
        } catch (Exception ex) {
            String errMsg = "Post请求失败";
            logger.error(errMsg, ex);
            throw new Exception(errMsg, ex);
        } finally {
            httpclient.close();
        }

        return result;
    }

}

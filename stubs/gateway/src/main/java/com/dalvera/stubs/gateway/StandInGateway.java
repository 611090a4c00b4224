// Stand-in for the bank's gateway (see README): not the real gateway.
package com.dalvera.stubs.gateway;

import cmbc.cfca.util.CertUtil;
import cmbc.cfca.util.EnvelopeUtil;
import cmbc.cfca.util.KeyUtil;
import cmbc.cfca.util.SignatureUtil2;
import cmbc.cfca.util.cipher.lib.JCrypto;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;
import cmbc.cfca.x509.certificate.X509CertHelper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The bank's side of a transaction, at the path /gateway on localhost. It opens the request's body
 * with the bank's key (bank.sm2), verifies its sgntr with the merchant's certificate, and, having no
 * business of its own, answers with the same plain text, enveloped to the merchant and signed with
 * the bank's key. A form post is answered with its fields as JSON. Over HTTPS it requires a client
 * certificate; its TLS key, client certificate and trust store are the one entry of localhost.p12.
 */
public class StandInGateway {

    private static final String SIGN_ALG = "SM3withSM2";

    private static final String BANK_SM2_PASSWORD = "bank-test";

    private static final String TLS_PASSWORD = "localhost-test";

    private static final Gson gson = new Gson();

    private static final AtomicLong respSeq = new AtomicLong();

    private static final Session session;

    private static final PrivateKey bankKey;

    private static final X509Cert bankCert;

    private static final X509Cert merchantCert;

    static {
        try {
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            session = JCrypto.getInstance().openSession("JSOFT_LIB");
            byte[] bankSm2 = resource("bank.sm2");
            bankKey = KeyUtil.getPrivateKeyFromSM2(bankSm2, BANK_SM2_PASSWORD);
            bankCert = CertUtil.getCertFromSM2(bankSm2);
            merchantCert = X509CertHelper.parse(resource("merchant.cer"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Ports are the settings gateway.httpsPort (8443) and gateway.httpPort (8080).
     */
    public static void main(String[] args) throws Exception {
        int httpsPort = Integer.getInteger("gateway.httpsPort", 8443);
        int httpPort = Integer.getInteger("gateway.httpPort", 8080);
        start(httpsPort, true);
        start(httpPort, false);
        System.out.println("stand-in gateway: https://localhost:" + httpsPort + "/gateway and http://localhost:"
                + httpPort + "/gateway");
    }

    /**
     * Starts one listener on localhost, HTTPS or plain HTTP; port 0 takes a free port.
     */
    public static HttpServer start(int port, boolean ssl) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        if (ssl) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()) {
                @Override
                public void configure(HttpsParameters params) {
                    params.setNeedClientAuth(true);
                }
            });
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/gateway", StandInGateway::handle);
        server.start();
        return server;
    }

    private static SSLContext tlsContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInGateway.class.getResourceAsStream("/localhost.p12")) {
            store.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, TLS_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String request = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String answer;
        try {
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                answer = gson.toJson(formFields(request));
            } else {
                answer = gson.toJson(answer(gson.fromJson(request, Map.class)));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The header echoes transCode, reqSeq and merchantNum; a body that verifies comes back enveloped
     * and signed, one that does not gives a failure header alone, and no body gives a header alone.
     */
    private static Map<String, String> answer(Map<String, String> request) throws Exception {
        Date now = new Date();
        String respDate = new SimpleDateFormat("yyyyMMdd").format(now);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("transCode", request.get("transCode"));
        answer.put("reqSeq", request.get("reqSeq"));
        answer.put("merchantNum", request.get("merchantNum"));
        answer.put("respSeq", respDate + String.format("%010d", respSeq.incrementAndGet()));
        answer.put("txTime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now));
        answer.put("respDate", respDate);
        answer.put("respTime", new SimpleDateFormat("HHmmss").format(now));
        answer.put("charset", "UTF-8");
        answer.put("respStatus", "S");
        answer.put("respCode", "000000");
        answer.put("respDesc", "交易成功");
        String body = request.get("body");
        if (body == null || body.isEmpty()) {
            return answer;
        }
        byte[] plain = EnvelopeUtil.openEvelopedMessage(body.getBytes(StandardCharsets.UTF_8), bankKey, bankCert, session);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);
        String sgntr = request.get("sgntr");
        if (sgntr == null || !signatureUtil.p1VerifyMessage(SIGN_ALG, plain,
                sgntr.getBytes(StandardCharsets.UTF_8), merchantCert.getPublicKey(), session)) {
            answer.put("respStatus", "F");
            answer.put("respCode", "E00001");
            answer.put("respDesc", "验签失败");
            return answer;
        }
        answer.put("body", new String(EnvelopeUtil.envelopeMessage(plain, "SM4/CBC/PKCS7Padding",
                new X509Cert[]{merchantCert}, session), StandardCharsets.UTF_8));
        answer.put("sgntr", new String(signatureUtil.p1SignMessage(SIGN_ALG, plain, bankKey, session),
                StandardCharsets.UTF_8));
        return answer;
    }

    private static Map<String, String> formFields(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInGateway.class.getResourceAsStream("/" + name)) {
            return read(in);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

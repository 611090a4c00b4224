package com.dalvera.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvera.client.header.ClientConfig;
import com.dalvera.stubs.gateway.StandInGateway;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpUtilTest {

    static HttpServer https;

    static ClientConfig config;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system pick a free port; the config reads the actual port from the
        // server.
        https = StandInGateway.start(0, true);
        config = OutBoundServiceUtilsTest.config(https, true);
    }

    @AfterClass
    public static void stopGateway() {
        https.stop(0);
    }

    @Test
    public void formPostSendsTheFields() throws Exception {
        // The exact string comparison depends on the answer listing the fields in the order they
        // were sent.
        assertEquals("{\"merchantNum\":\"M000001\",\"payee\":\"测试商户\"}", HttpUtil.doPost(config.getPostUrl(),
                Arrays.asList(new BasicNameValuePair("merchantNum", "M000001"),
                        new BasicNameValuePair("payee", "测试商户")), config));
    }

    @Test
    public void statusOtherThan200Fails() {
        Exception e = assertThrows(Exception.class,
                () -> HttpUtil.doPost(config.getPostUrl().replace("/gateway", "/missing"), "{}", config));
        assertEquals("Post请求失败", e.getMessage());
        // The cause's message must include the status in parentheses, here (404) for an unknown
        // path.
        assertTrue(e.getCause().getMessage().contains("(404)"));
    }

    @Test
    public void sslWithoutClientCertificateFails() {
        ClientConfig noCertificate = OutBoundServiceUtilsTest.config(https, true);
        // Only the certificate path is removed and SSL stays on, so the call must fail while
        // setting up SSL.
        noCertificate.setSslClientCertPath(null);
        assertEquals("初始化SSL失败", assertThrows(Exception.class,
                () -> HttpUtil.doPost(noCertificate.getPostUrl(), "{}", noCertificate)).getMessage());
    }
}

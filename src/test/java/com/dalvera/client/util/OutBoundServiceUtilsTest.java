package com.dalvera.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvera.client.ExecuteExample;
import com.dalvera.client.header.ClientConfig;
import com.dalvera.client.header.Response;
import com.dalvera.stubs.gateway.StandInGateway;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transactions against the stand-in gateway, which answers with the plain text it received.
 */
public class OutBoundServiceUtilsTest {

    /**
     * Also used by ParserResponseHelperTest as its plain text.
     */
    static final String BODY = "{\"amount\":\"100.00\",\"payee\":\"测试商户\"}";

    /**
     * Also used by ParserResponseHelperTest to build an answer. Gson's untyped Map parse reads
     * JSON numbers as Double.
     */
    static final Gson gson = new Gson();

    static HttpServer https;

    static HttpServer http;

    @BeforeClass
    public static void startGateway() throws Exception {
        https = StandInGateway.start(0, true);
        http = StandInGateway.start(0, false);
    }

    @AfterClass
    public static void stopGateway() {
        https.stop(0);
        http.stop(0);
    }

    static ClientConfig config(HttpServer server, boolean ssl) {
        ClientConfig config = ExecuteExample.config((ssl ? "https" : "http") + "://localhost:"
                + server.getAddress().getPort() + "/gateway");
        config.setIsSSL(ssl);
        return config;
    }

    /**
     * The cast is unchecked because Map.class gives Gson only the raw type.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> json(String text) {
        return gson.fromJson(text, Map.class);
    }

    @Test
    public void executeOverHttpsGivesTheHeaderAndTheDecryptedBody() throws Exception {
        // execute returns the answer as a JSON string; the header fields sit at its top level next
        // to body, which holds the decrypted text as a string.
        Map<String, Object> answer = json(OutBoundServiceUtils.execute(config(https, true), BODY, "tester", "T0001",
                "SEQ1"));
        assertEquals("T0001", answer.get("transCode"));
        assertEquals("SEQ1", answer.get("reqSeq"));
        assertEquals("M000001", answer.get("merchantNum"));
        assertEquals("S", answer.get("respStatus"));
        assertEquals(BODY, answer.get("body"));
    }

    @Test
    public void executeLogsNoPlainText() throws Exception {
        // System.err is swapped for a buffer and restored in finally, so a failing call cannot
        // leave later tests logging into the buffer.
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            OutBoundServiceUtils.execute(config(https, true), BODY, "tester", "T0001", "SEQ8");
        } finally {
            System.setErr(stderr);
        }
        // The log must show the signing step but never the payee name, which occurs only in the
        // plain text.
        assertTrue(log.toString("UTF-8").contains("开始签名加密"));
        assertFalse(log.toString("UTF-8").contains("测试商户"));
    }

    @Test
    public void executeOverPlainHttp() throws Exception {
        // The same flow over plain HTTP, with isSSL false.
        assertEquals(BODY, json(OutBoundServiceUtils.execute(config(http, false), BODY, "tester", "T0001", "SEQ2"))
                .get("body"));
    }

    @Test
    public void executeV1ReadsMerchantReqSeqAndBodyFromTheInput() throws Exception {
        ClientConfig config = config(https, true);
        config.setTransCode("T0002");
        // executeV1 takes merchantNum and reqSeq from the input JSON instead of the config, so
        // M000002 replaces the config's M000001.
        Response response = OutBoundServiceUtils.executeV1(config,
                "{\"merchantNum\":\"M000002\",\"reqSeq\":\"SEQ3\",\"userName\":\"tester\",\"body\":" + BODY + "}");
        assertEquals("T0002", response.getRespHeader().getTransCode());
        assertEquals("M000002", response.getRespHeader().getMerchantNum());
        assertEquals("SEQ3", response.getRespHeader().getReqSeq());
        // The decrypted body is the whole input echoed back; its body key holds the input's body
        // object, and both sides are parsed so that formatting does not matter.
        assertEquals(json(BODY), json(response.getBody()).get("body"));
    }

    @Test
    public void executeV2TakesReqSeqFromTheConfig() throws Exception {
        ClientConfig config = config(https, true);
        config.setTransCode("T0002");
        config.setReqSeq("SEQ4");
        config.setUserName("tester");
        // The input's reqSeq "ignored" must lose to the config's SEQ4.
        Response response = OutBoundServiceUtils.executeV2(config,
                "{\"merchantNum\":\"M000002\",\"reqSeq\":\"ignored\",\"body\":" + BODY + "}");
        assertEquals("SEQ4", response.getRespHeader().getReqSeq());
        assertEquals(json(BODY), json(response.getBody()).get("body"));
    }

    @Test
    public void executeWithAnEmptyBodyPostsWithoutSgntrAndBody() throws Exception {
        // With an empty body the request goes out without sgntr and body, and the answer then
        // carries no body key at all.
        Map<String, Object> answer = json(OutBoundServiceUtils.execute(config(https, true), "", "tester", "T0001",
                "SEQ6"));
        assertEquals("S", answer.get("respStatus"));
        assertFalse(answer.containsKey("body"));
    }

    @Test
    public void executeV1SendsNumbersAsTheyWereWritten() throws Exception {
        ClientConfig config = config(https, true);
        config.setTransCode("T0002");
        Response response = OutBoundServiceUtils.executeV1(config,
                "{\"merchantNum\":\"M000002\",\"reqSeq\":\"SEQ7\",\"body\":{\"amount\":1}}");
        // This is checked as text because Gson's untyped parse would turn 1 into 1.0; the number
        // must reach the gateway as written.
        assertTrue(response.getBody().contains("\"body\":{\"amount\":1}"));
    }

    @Test
    public void missingTransCodeOrReqSeqIsRejectedBeforeAnyPost() {
        ClientConfig config = config(https, true);
        // The config sets no transCode, so executeV1 and executeV2 must fail on it; execute takes
        // the code as an argument, and there an empty string counts as missing.
        assertEquals("交易代码不能为空", assertThrows(RuntimeException.class,
                () -> OutBoundServiceUtils.execute(config, BODY, "tester", "", "SEQ5")).getMessage());
        assertEquals("reqSeq不能为空", assertThrows(RuntimeException.class,
                () -> OutBoundServiceUtils.execute(config, BODY, "tester", "T0001", "")).getMessage());
        assertEquals("交易代码不能为空", assertThrows(RuntimeException.class,
                () -> OutBoundServiceUtils.executeV1(config, "{}")).getMessage());
        assertEquals("交易代码不能为空", assertThrows(RuntimeException.class,
                () -> OutBoundServiceUtils.executeV2(config, "{}")).getMessage());
    }
}

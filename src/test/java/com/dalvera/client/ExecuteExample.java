package com.dalvera.client;

import com.dalvera.client.header.ClientConfig;
import com.dalvera.client.util.OutBoundServiceUtils;

/**
 * The README's example: one transaction through OutBoundServiceUtils.execute, over HTTPS with the
 * client certificate, against the running stand-in gateway (its port the setting gateway.httpsPort).
 * The merchant's key and the bank's certificate are the library's default ones.
 */
public class ExecuteExample {

    public static void main(String[] args) throws Exception {
        // Integer.getInteger reads a system property, not an environment variable. Without
        // -Dgateway.httpsPort the port is 8443.
        ClientConfig config = config("https://localhost:" + Integer.getInteger("gateway.httpsPort", 8443) + "/gateway");
        // The millisecond suffix gives each run its own reqSeq, since an empty one is rejected.
        String answer = OutBoundServiceUtils.execute(config, "{\"amount\":\"100.00\",\"payee\":\"测试商户\"}",
                "tester", "T0001", "SEQ" + System.currentTimeMillis());
        System.out.println(answer);
    }

    /**
     * A merchant's settings; the client certificate is the stand-in gateway's TLS entry.
     */
    public static ClientConfig config(String postUrl) {
        ClientConfig config = new ClientConfig();
        config.setPostUrl(postUrl);
        config.setMerchantNum("M000001");
        config.setOwnSm2Path("default");
        // Must be the password of the default merchant key. The tests use the same value.
        config.setOwnSm2Pwd("merchant-test");
        config.setBankCertPath("default");
        config.setSslClientCertPath("stubs/gateway/src/main/resources/localhost.p12");
        config.setSslClientPassword("localhost-test");
        return config;
    }
}

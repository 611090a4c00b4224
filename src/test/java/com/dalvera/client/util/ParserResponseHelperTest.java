/*
 * Feeds ParserResponseHelper's two parsers hand-made answers, with no gateway involved. One answer
 * has a signature over text other than its encrypted body, and both parsers must reject it with
 * 验签失败; null and empty input must give null from both.
 */
package com.dalvera.client.util;

import static com.dalvera.client.security.EcpSecurityUtilTest.BANK_PWD;
import static com.dalvera.client.security.EcpSecurityUtilTest.BANK_SM2;
import static com.dalvera.client.security.EcpSecurityUtilTest.MERCHANT_CER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dalvera.client.header.ClientConfig;
import com.dalvera.client.security.EcpSecurityUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParserResponseHelperTest {

    /**
     * Holds only the merchant side's key settings; no URL is needed because nothing is posted.
     */
    static final ClientConfig config = new ClientConfig();

    static {
        config.setOwnSm2Path("default");
        config.setOwnSm2Pwd("merchant-test");
        config.setBankCertPath("default");
    }

    @Test
    public void answerWhoseSignatureDoesNotMatchItsBodyFailsVerification() throws Exception {
        String body = OutBoundServiceUtilsTest.BODY;
        Map<String, String> answer = new HashMap<>();
        // The body is encrypted to the merchant's certificate, so the config's default merchant
        // key can open it.
        answer.put("body", EcpSecurityUtil.encrypt(body, MERCHANT_CER));
        // The bank signs the body with a trailing space added, so decryption succeeds and only
        // verification can fail.
        answer.put("sgntr", EcpSecurityUtil.sign(body + " ", BANK_SM2, BANK_PWD));
        String respStr = OutBoundServiceUtilsTest.gson.toJson(answer);
        assertEquals("验签失败", assertThrows(RuntimeException.class,
                () -> ParserResponseHelper.parserTxResponse(respStr, config)).getMessage());
        assertEquals("验签失败", assertThrows(RuntimeException.class,
                () -> ParserResponseHelper.parserTxResponseV2(respStr, config)).getMessage());
    }

    @Test
    public void nullOrEmptyAnswerGivesNull() throws Exception {
        assertNull(ParserResponseHelper.parserTxResponse(null, config));
        assertNull(ParserResponseHelper.parserTxResponse("", config));
        assertNull(ParserResponseHelper.parserTxResponseV2(null, config));
        assertNull(ParserResponseHelper.parserTxResponseV2("", config));
    }
}

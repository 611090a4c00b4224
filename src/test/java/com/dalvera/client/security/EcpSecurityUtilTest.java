/*
 * Checks EcpSecurityUtil's P1 and P7 encrypt-and-sign round trips and its standalone sign, verify,
 * encrypt and decrypt calls, with keys and certificates given as file paths, as raw bytes and as
 * "default". The encrypt-and-sign results are opened with the bank's key and the merchant's
 * certificate, so a pass shows that the two key pairs line up in both directions. Failing cases
 * cover a signature checked against altered text or against the wrong certificate, and a wrong key
 * password.
 */
package com.dalvera.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The merchant side uses the library's own key (private.sm2) and the bank's certificate (cmbs.cer);
 * the bank side uses the stand-in gateway's key and the merchant's certificate.
 */
public class EcpSecurityUtilTest {

    /**
     * The paths are relative, so these tests must run from the project root, where both src and
     * stubs resolve.
     */
    public static final String MERCHANT_SM2 = "src/main/resources/private.sm2";
    public static final String MERCHANT_PWD = "merchant-test";
    public static final String BANK_CER = "src/main/resources/cmbs.cer";
    public static final String BANK_SM2 = "stubs/gateway/src/main/resources/bank.sm2";
    public static final String BANK_PWD = "bank-test";
    public static final String MERCHANT_CER = "stubs/gateway/src/main/resources/merchant.cer";
    /**
     * The plain text holds non-ASCII characters, so every round trip also checks that the text's
     * encoding survives.
     */
    public static final String PLAIN = "{\"amount\":1,\"payee\":\"测试商户\"}";

    /**
     * Reads a whole file, so the byte-array overloads get the same key or certificate as the path
     * overloads.
     */
    static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    @Test
    public void p1RoundTripByPathBytesAndDefault() throws Exception {
        // Three ways of naming the same merchant key and bank certificate. "default" must resolve
        // to the bundled private.sm2 and cmbs.cer, or the bank key below could not open the third
        // result.
        EcpSecurityResult[] sent = {
                EcpSecurityUtil.encryptAndSign(PLAIN, MERCHANT_SM2, MERCHANT_PWD, BANK_CER),
                EcpSecurityUtil.encryptAndSign(PLAIN, bytes(MERCHANT_SM2), MERCHANT_PWD, bytes(BANK_CER)),
                EcpSecurityUtil.encryptAndSign(PLAIN, "default", MERCHANT_PWD, "default")};
        // Each result is opened twice, once by path and once by bytes, so the three inputs give
        // six decrypt-and-verify checks.
        for (EcpSecurityResult sr : sent) {
            EcpSecurityResult byPath = EcpSecurityUtil.decryptAndVerify(sr.getCipherText(), sr.getSignature(),
                    BANK_SM2, BANK_PWD, MERCHANT_CER);
            assertEquals(PLAIN, byPath.getPlainText());
            assertTrue(byPath.isVerifyPass());
            EcpSecurityResult byBytes = EcpSecurityUtil.decryptAndVerify(sr.getCipherText(), sr.getSignature(),
                    bytes(BANK_SM2), BANK_PWD, bytes(MERCHANT_CER));
            assertEquals(PLAIN, byBytes.getPlainText());
            assertTrue(byBytes.isVerifyPass());
        }
    }

    @Test
    public void p1SignatureVerifiesOnlyItsOwnText() throws Exception {
        // Signing needs only the merchant's key and password; no encryption is involved.
        String signature = EcpSecurityUtil.sign(PLAIN, MERCHANT_SM2, MERCHANT_PWD);
        // The three verifySignature overloads take the public key, the certificate bytes and the
        // certificate path.
        assertTrue(EcpSecurityUtil.verifySignature(PLAIN, signature,
                EcpSecurityUtil.getPublicKeyFromCertPath(MERCHANT_CER)));
        assertTrue(EcpSecurityUtil.verifySignature(PLAIN, signature, bytes(MERCHANT_CER)));
        assertTrue(EcpSecurityUtil.verifySignature(PLAIN, signature, MERCHANT_CER));
        // A single trailing space changes the signed bytes, so the call must return false rather
        // than throw.
        assertFalse(EcpSecurityUtil.verifySignature(PLAIN + " ", signature, MERCHANT_CER));
    }

    @Test
    public void p7RoundTripAndMismatch() throws Exception {
        EcpSecurityResult byPath = EcpSecurityUtil.encryptAndSignP7(PLAIN, MERCHANT_SM2, MERCHANT_PWD, BANK_CER);
        EcpSecurityResult opened = EcpSecurityUtil.decryptAndVerifyP7(byPath.getCipherText(), byPath.getSignature(),
                BANK_SM2, BANK_PWD, MERCHANT_CER);
        assertEquals(PLAIN, opened.getPlainText());
        assertTrue(opened.isVerifyPass());
        EcpSecurityResult byBytes = EcpSecurityUtil.encryptAndSignP7(PLAIN, bytes(MERCHANT_SM2), MERCHANT_PWD,
                bytes(BANK_CER));
        assertTrue(EcpSecurityUtil.decryptAndVerifyP7(byBytes.getCipherText(), byBytes.getSignature(),
                bytes(BANK_SM2), BANK_PWD, bytes(MERCHANT_CER)).isVerifyPass());
        // Altered text must fail verification against the signer's own certificate.
        assertFalse(EcpSecurityUtil.verifySignatureP7(PLAIN + " ", byBytes.getSignature(), MERCHANT_CER));
        // signed by the merchant, so checking it against the bank's certificate must fail
        assertFalse(EcpSecurityUtil.verifySignatureP7(PLAIN, byBytes.getSignature(), BANK_CER));
    }

    @Test
    public void decryptAloneByPathBytesAndDefault() throws Exception {
        // encrypt needs only the recipient's certificate; here the recipient is the merchant, so
        // the merchant's own key must decrypt it.
        String cipherText = EcpSecurityUtil.encrypt(PLAIN, MERCHANT_CER);
        assertEquals(PLAIN, EcpSecurityUtil.decrypt(cipherText, MERCHANT_SM2, MERCHANT_PWD));
        assertEquals(PLAIN, EcpSecurityUtil.decrypt(cipherText, bytes(MERCHANT_SM2), MERCHANT_PWD));
        // "default" must load the same key as private.sm2, whose password is merchant-test.
        assertEquals(PLAIN, EcpSecurityUtil.decrypt(cipherText, "default", MERCHANT_PWD));
    }

    @Test
    public void wrongPasswordFailsToLoadTheKey() throws Exception {
        String cipherText = EcpSecurityUtil.encrypt(PLAIN, MERCHANT_CER);
        // The assertions need the outer message 解密失败 with the key-loading failure as its direct
        // cause, not a verification error from the empty signature.
        Exception e = assertThrows(Exception.class,
                () -> EcpSecurityUtil.decryptAndVerify(cipherText, "", MERCHANT_SM2, "wrong", BANK_CER));
        assertEquals("解密失败", e.getMessage());
        assertTrue(e.getCause().getMessage().startsWith("私钥文件加载失败"));
    }
}

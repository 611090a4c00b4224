// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads the private key out of an .sm2 file. The stand-in's .sm2 file is text: the SM2 private key
 * as a password-protected PKCS#8 PEM, followed by its certificate as a PEM.
 */
public class KeyUtil {

    public static PrivateKey getPrivateKeyFromSM2(byte[] sm2File, String password) throws PKIException {
        try (PEMParser parser = new PEMParser(new StringReader(new String(sm2File, StandardCharsets.US_ASCII)))) {
            PKCS8EncryptedPrivateKeyInfo encrypted = (PKCS8EncryptedPrivateKeyInfo) parser.readObject();
            return new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(encrypted.decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider("BC").build(password.toCharArray())));
        } catch (Exception e) {
            throw new PKIException("cannot read the private key of the .sm2 file", e);
        }
    }
}

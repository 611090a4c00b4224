// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.x509.certificate.X509Cert;
import cmbc.cfca.x509.certificate.X509CertHelper;

import java.nio.charset.StandardCharsets;

/**
 * Reads the certificate out of an .sm2 file (see KeyUtil): the PEM that follows the key.
 */
public class CertUtil {

    public static X509Cert getCertFromSM2(byte[] sm2File) throws PKIException {
        String text = new String(sm2File, StandardCharsets.US_ASCII);
        return X509CertHelper.parse(text.substring(text.indexOf("-----BEGIN CERTIFICATE-----"))
                .getBytes(StandardCharsets.US_ASCII));
    }
}

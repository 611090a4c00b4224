// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.x509.certificate;

import cmbc.cfca.sm2rsa.common.PKIException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads a certificate, PEM or DER, from a file or from its bytes.
 */
public class X509CertHelper {

    public static X509Cert parse(String path) throws PKIException {
        try {
            return parse(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new PKIException("cannot read certificate " + path, e);
        }
    }

    public static X509Cert parse(byte[] data) throws PKIException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
            return new X509Cert((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            throw new PKIException("cannot parse certificate", e);
        }
    }
}

// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.x509.certificate;

import cmbc.cfca.sm2.signature.SM2PublicKey;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate holding an SM2 public key.
 */
public class X509Cert {

    private final X509Certificate cert;

    public X509Cert(X509Certificate cert) {
        this.cert = cert;
    }

    public SM2PublicKey getPublicKey() {
        return new SM2PublicKey(cert.getPublicKey());
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }
}

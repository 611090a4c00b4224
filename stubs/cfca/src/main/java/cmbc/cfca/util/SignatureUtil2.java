// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * SM3withSM2 signatures, base64 encoded: P1, the bare signature, and P7, a detached CMS SignedData
 * that holds the signer's certificate.
 */
public class SignatureUtil2 {

    private X509Cert signerCert;

    /**
     * The certificate that the last P7 verify took from the signature and checked it against.
     */
    public X509Cert getSignerCert() {
        return signerCert;
    }

    /**
     * BouncyCastle's SM3withSM2 always hashes the Z value of the default user ID with the message,
     * which is what a true flag asks for; the stand-in signs no other way.
     */
    public void setSm2WithZFlag(boolean sm2WithZFlag) {
    }

    public byte[] p1SignMessage(String alg, byte[] data, PrivateKey key, Session session) throws PKIException {
        try {
            Signature signature = Signature.getInstance(alg, "BC");
            signature.initSign(key);
            signature.update(data);
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            throw new PKIException("P1 sign failed", e);
        }
    }

    public boolean p1VerifyMessage(String alg, byte[] data, byte[] base64Signature, PublicKey key, Session session)
            throws PKIException {
        try {
            Signature signature = Signature.getInstance(alg, "BC");
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(Base64.decode(base64Signature));
        } catch (Exception e) {
            throw new PKIException("P1 verify failed", e);
        }
    }

    public byte[] p7SignMessageDetach(String alg, byte[] data, PrivateKey key, X509Cert cert, Session session)
            throws PKIException {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                    .build(new JcaContentSignerBuilder(alg).setProvider("BC").build(key), holder));
            generator.addCertificate(holder);
            return Base64.encode(generator.generate(new CMSProcessableByteArray(data), false).getEncoded());
        } catch (Exception e) {
            throw new PKIException("P7 sign failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    public boolean p7VerifyMessageDetach(byte[] data, byte[] base64Signature, Session session) throws PKIException {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Base64.decode(base64Signature));
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates()
                    .getMatches(signer.getSID()).iterator().next();
            signerCert = new X509Cert(new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder));
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder));
        } catch (CMSSignerDigestMismatchException e) {
            return false;
        } catch (Exception e) {
            throw new PKIException("P7 verify failed", e);
        }
    }
}

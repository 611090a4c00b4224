// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.util;

import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Digital envelopes, base64 encoded, in the stand-in's own format: the symmetric cipher's name; for
 * each recipient, its public key's encoding and the fresh SM4 key encrypted to it with SM2; then the
 * IV and the data encrypted with the SM4 key. Each byte string is written after its length.
 */
public class EnvelopeUtil {

    private static final SecureRandom random = new SecureRandom();

    public static byte[] envelopeMessage(byte[] data, String alg, X509Cert[] recipients, Session session)
            throws PKIException {
        try {
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(key);
            random.nextBytes(iv);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(alg);
            out.writeInt(recipients.length);
            for (X509Cert recipient : recipients) {
                Cipher sm2 = Cipher.getInstance("SM2", "BC");
                sm2.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey(), random);
                write(out, recipient.getPublicKey().getEncoded());
                write(out, sm2.doFinal(key));
            }
            Cipher sm4 = Cipher.getInstance(alg, "BC");
            sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
            write(out, iv);
            write(out, sm4.doFinal(data));
            return Base64.encode(bytes.toByteArray());
        } catch (Exception e) {
            throw new PKIException("envelope failed", e);
        }
    }

    public static byte[] openEvelopedMessage(byte[] base64, PrivateKey key, X509Cert cert, Session session)
            throws PKIException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(base64)));
            String alg = in.readUTF();
            byte[] own = cert.getPublicKey().getEncoded();
            byte[] sm4Key = null;
            for (int i = in.readInt(); i > 0; i--) {
                byte[] recipient = read(in);
                byte[] encryptedKey = read(in);
                if (Arrays.equals(recipient, own)) {
                    Cipher sm2 = Cipher.getInstance("SM2", "BC");
                    sm2.init(Cipher.DECRYPT_MODE, key);
                    sm4Key = sm2.doFinal(encryptedKey);
                }
            }
            if (sm4Key == null) {
                throw new PKIException("the envelope was not made for this certificate");
            }
            Cipher sm4 = Cipher.getInstance(alg, "BC");
            sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sm4Key, "SM4"), new IvParameterSpec(read(in)));
            return sm4.doFinal(read(in));
        } catch (Exception e) {
            throw new PKIException("open envelope failed", e);
        }
    }

    private static void write(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}

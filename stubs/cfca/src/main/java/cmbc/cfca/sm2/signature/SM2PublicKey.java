// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.sm2.signature;

import java.security.PublicKey;

/**
 * An SM2 public key, as a certificate gives it. BouncyCastle reads it through its encoding.
 */
public class SM2PublicKey implements PublicKey {

    private final PublicKey key;

    public SM2PublicKey(PublicKey key) {
        this.key = key;
    }

    @Override
    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}

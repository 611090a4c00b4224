// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.util.cipher.lib;

import cmbc.cfca.sm2rsa.common.PKIException;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Entry point of the library: initialising the software device registers the BouncyCastle provider
 * ("BC"), which every other class of the stand-in uses.
 */
public class JCrypto {

    private static final JCrypto instance = new JCrypto();

    public static JCrypto getInstance() {
        return instance;
    }

    public void initialize(String deviceType, Object param) throws PKIException {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public Session openSession(String deviceType) throws PKIException {
        return new Session();
    }
}

// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.util.cipher.lib;

/**
 * A session on the software device that JCrypto opens. The stand-in's device is the BouncyCastle
 * provider, which keeps no per-session state, so a session holds nothing.
 */
public class Session {
}

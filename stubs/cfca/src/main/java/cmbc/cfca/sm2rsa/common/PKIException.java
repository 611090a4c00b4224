// Stand-in for the cmbc.cfca crypto library (see README): not the real library.
package cmbc.cfca.sm2rsa.common;

/**
 * Any failure of the crypto library's calls.
 */
public class PKIException extends Exception {

    public PKIException(String message) {
        super(message);
    }

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}

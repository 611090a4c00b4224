package com.dalvera.client.security;

/**
 * Result of EcpSecurityUtil's calls: the cipher text and signature, and, after decrypting, the plain text
 * and whether the signature verified.
 */
public class EcpSecurityResult {

    private String cipherText; // 密文

    /**
     * Handed back unchanged, with the cipher text, to the matching decrypt-and-verify call.
     */
    private String signature; // 签名

    private String plainText; // 明文

    /**
     * A primitive, so a result on which verification was never recorded reads as failed.
     */
    private boolean verifyPass; // 验签是否通过

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public boolean isVerifyPass() {
        return verifyPass;
    }

    public void setVerifyPass(boolean verifyPass) {
        this.verifyPass = verifyPass;
    }

}

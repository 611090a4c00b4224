/*
 * Wraps an SM2/SM4 crypto library so that a message can be sent as an encrypted envelope plus an
 * SM2 signature, and a received pair can be opened and checked. On the sending side, encrypt seals
 * the plaintext for one recipient certificate, and sign or signP7 signs that same plaintext with
 * the sender's SM2 key file; encryptAndSign and encryptAndSignP7 run these two in that order. On
 * the receiving side, decrypt opens the envelope with the private key and certificate taken from
 * one SM2 file, and the verify methods check the signature against the counterparty's certificate;
 * decryptAndVerify chains the two. Every encrypt, decrypt, sign and verify call passes the single
 * static session opened when the class loads. Any key or certificate path containing "default" is
 * read from classpath resources instead of disk.
 */
package com.dalvera.client.security;

import cmbc.cfca.sm2.signature.SM2PublicKey;
import cmbc.cfca.sm2rsa.common.PKIException;
import cmbc.cfca.util.CertUtil;
import cmbc.cfca.util.EnvelopeUtil;
import cmbc.cfca.util.KeyUtil;
import cmbc.cfca.util.SignatureUtil2;
import cmbc.cfca.util.cipher.lib.JCrypto;
import cmbc.cfca.util.cipher.lib.Session;
import cmbc.cfca.x509.certificate.X509Cert;
import cmbc.cfca.x509.certificate.X509CertHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ECP 安全相关
 */
public class EcpSecurityUtil {
    /**
     * Logs each ciphertext and signature produced at info level, and logs an error message before
     * a failure is rethrown.
     */
    private static Logger log = LoggerFactory.getLogger(EcpSecurityUtil.class);

    /**
     * 设置字符集编码
     */
    private static final String charset = "utf-8";

    /**
     * 签名算法：SM3withSM2
     */
    private static final String signAlg = "SM3withSM2";

    /**
     * 取消默认使用 BC 封装实现
     * 调用 SM4 的加解密方法
     * 调用 SM2 的签名验签方法
     */
    private static Session session = null;

    static {
        // Runs once at class load: it initializes the library's software provider by name and
        // opens the session that every encrypt, decrypt, sign and verify call below passes on. If
        // either step throws PKIException, the stack trace is printed, the class still loads, and
        // session stays null for every later call.
        try {
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            session = JCrypto.getInstance().openSession("JSOFT_LIB");
        } catch (PKIException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the plaintext for the certificate at certPath, then signs the same plaintext (not
     * the ciphertext) with the key file at priKeyPath, so a receiver must decrypt before it can
     * verify. If encryption throws, the exception propagates and no signing is attempted. The
     * result carries the ciphertext and signature but no plaintext.
     */
    public static EcpSecurityResult encryptAndSign(String plainText, String priKeyPath, String priKeyPwd, String certPath) throws Exception {
        EcpSecurityResult sr = new EcpSecurityResult();
        String cipherText = encrypt(plainText, certPath);
        sr.setCipherText(cipherText);

        String signature = sign(plainText, priKeyPath, priKeyPwd);
        sr.setSignature(signature);
        return sr;
    }

    /*
     * 加密并签名
     *
     * @param plainText 明文
     * @param priKeyData 商户私钥文件二进制流
     * @param priKeyPwd 商户私钥文件密码
     * @param certData 银行公钥文件二进制流
     * @return
     * @throws Exception
     */
    public static EcpSecurityResult encryptAndSign(String plainText, byte[] priKeyData, String priKeyPwd, byte[] certData) throws Exception {
        // Same order as the path version, but the key file content and the recipient certificate
        // are given as bytes, so nothing is read from disk or the classpath and no "default"
        // switch applies.
        EcpSecurityResult sr = new EcpSecurityResult();
        String cipherText = encrypt(plainText, certData);
        sr.setCipherText(cipherText);

        String signature = sign(plainText, priKeyData, priKeyPwd);
        sr.setSignature(signature);
        return sr;
    }

    /**
     * P7 variant: the ciphertext is made as above, and the signature comes from signP7, a detached
     * signature that carries the signer's certificate; decryptAndVerifyP7 is the matching reader.
     */
    public static EcpSecurityResult encryptAndSignP7(String plainText, String priKeyPath, String priKeyPwd, String certPath) throws Exception {
        EcpSecurityResult sr = new EcpSecurityResult();
        String cipherText = encrypt(plainText, certPath);
        sr.setCipherText(cipherText);

        String signature = signP7(plainText, priKeyPath, priKeyPwd);
        sr.setSignature(signature);
        return sr;
    }

    /*
     * 加密并签名p7
     *
     * @param plainText 明文
     * @param priKeyData 私钥二进制文件
     * @param priKeyPwd 私钥密码
     * @param certData 银行公钥文件二进制流
     * @return
     * @throws Exception
     */
    public static EcpSecurityResult encryptAndSignP7(String plainText, byte[] priKeyData, String priKeyPwd, byte[] certData) throws Exception {
        // Byte-array form of the P7 pairing; the single priKeyData supplies both the private key
        // and the certificate embedded in the signature.
        EcpSecurityResult sr = new EcpSecurityResult();
        String cipherText = encrypt(plainText, certData);
        sr.setCipherText(cipherText);

        String signature = signP7(plainText, priKeyData, priKeyPwd);
        sr.setSignature(signature);
        return sr;
    }

    /**
     * 加密
     *
     * @param plainText 明文串
     * @param certPath  公钥文件路径
     * @return
     * @throws Exception
     */
    public static String encrypt(String plainText, String certPath) throws Exception {
        // Any path containing "default" anywhere, for example "/etc/keys/default_bank.cer",
        // ignores the file and loads the classpath resource "cmbs.cer" instead; every other path
        // goes to the library parser as a file path.
        X509Cert cert = null;
        log.info("加密开始");

        // Load failures of any kind, Errors included, are caught as Throwable and rethrown as a
        // checked Exception whose message names the path and whose cause is the original.
        try {
            if (certPath.contains("default")) {
                cert = X509CertHelper.parse(getResource2Byte("cmbs.cer"));
            } else {
                cert = X509CertHelper.parse(certPath);//置信公钥文件
            }

        } catch (Throwable t) {
            String errMsg = "公钥文件加载失败。cerPath=" + certPath;
            log.error(errMsg);
            throw new Exception(errMsg, t);
        }

        try {
            X509Cert[] certs = {cert};
            // The plaintext is taken as UTF-8 bytes and sealed for a one-element certificate
            // array, using SM4 in CBC mode with PKCS7 padding; decrypt opens it with the private
            // key paired with that certificate. The library returns the envelope as bytes, which
            // are turned into a String with the same charset.
            byte[] base64Bytes = EnvelopeUtil.envelopeMessage(plainText.getBytes(charset), "SM4/CBC/PKCS7Padding", certs, session);
            String cipherText = new String(base64Bytes, charset);
            log.info("密文:" + cipherText);
            return cipherText;
        } catch (Throwable t) {
            String msg = "加密失败";
            log.error(msg);
            throw new Exception(msg, t);
        }

    }

    /*
     * 加密
     *
     * @param plainText 明文
     * @param cerData 公钥文件 二进制流
     * @return
     * @throws Exception
     */
    public static String encrypt(String plainText, byte[] cerData) throws Exception {
        // Same as the path version, except the certificate is parsed straight from cerData; there
        // is no "default" lookup and the error message carries no path.
        X509Cert cert = null;
        log.info("加密开始");

        try {
            cert = X509CertHelper.parse(cerData);//置信公钥文件
        } catch (Throwable t) {
            String errMsg = "公钥文件读取失败";
            log.error(errMsg);
            throw new Exception(errMsg, t);
        }

        try {
            X509Cert[] certs = {cert};
            byte[] base64Bytes = EnvelopeUtil.envelopeMessage(plainText.getBytes(charset), "SM4/CBC/PKCS7Padding", certs, session);
            String cipherText = new String(base64Bytes, charset);
            log.info("密文:" + cipherText);
            return cipherText;
        } catch (Throwable t) {
            String msg = "加密失败";
            log.error(msg);
            throw new Exception(msg, t);
        }

    }

    /*
     * 商户平台 私钥为二进制数据，进行签名 --- 签名验签方法
     *
     * @param plainText 明文
     * @param priKeyData 私钥二进制数据
     * @param priKeyPwd  私钥密码
     * @return
     */
    public static String sign(String plainText, byte[] priKeyData, String priKeyPwd) throws Exception {
        // Parses the SM2 key file bytes with the password, then signs the UTF-8 bytes of plainText
        // with SM3withSM2 in the library's p1 form. Unlike signP7, this form takes no certificate,
        // so a verifier must obtain the public key separately. A wrong password or malformed data
        // makes the library throw, and that exception becomes the cause of a new Exception.
        String signature = null;
        log.info("签名开始");
        try {
            PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(priKeyData, priKeyPwd);
            SignatureUtil2 signatureUtil = new SignatureUtil2();
            // Every signer and verifier here sets the same Z flag. SM2 with Z hashes an identity
            // value together with the message, so a signer and a verifier that differ on this flag
            // digest different input and verification fails.
            signatureUtil.setSm2WithZFlag(true);

            byte[] base64P1SignedData = signatureUtil.p1SignMessage(signAlg, plainText.getBytes(charset), priKey, session);
            signature = new String(base64P1SignedData, charset);
            log.info("签名内容：" + signature);
            return signature;
        } catch (Exception e) {
            log.error("签名失败 ");
            throw new Exception(e);
        }
    }

    /**
     * 商户平台 私钥为文件，进行签名 --- 签名验签方法
     *
     * @param plainText  明文
     * @param priKeyPath 私钥文件路径
     * @param priKeyPwd  私钥密码
     * @return
     */
    public static String sign(String plainText, String priKeyPath, String priKeyPwd) throws Exception {
        // Key bytes come from the "private.sm2" classpath resource when the path contains
        // "default", and otherwise from the file. The file is read as UTF-8 text and re-encoded,
        // so its content must be text such as Base64; bytes that are not valid UTF-8 would be
        // replaced during decoding. Any failure, including the RuntimeException for a missing
        // file, is wrapped as the cause of a new Exception.
        String signature = null;
        log.info("签名开始");
        try {
            PrivateKey priKey = null;
            if (priKeyPath.contains("default")) {
                priKey = KeyUtil.getPrivateKeyFromSM2(getResource2Byte("private.sm2"), priKeyPwd);
            } else {
                priKey = KeyUtil.getPrivateKeyFromSM2(readFileToString(priKeyPath, charset).getBytes(charset), priKeyPwd);
            }

            SignatureUtil2 signatureUtil = new SignatureUtil2();
            signatureUtil.setSm2WithZFlag(true);
            byte[] base64P1SignedData = signatureUtil.p1SignMessage(signAlg, plainText.getBytes(charset), priKey, session);

            signature = new String(base64P1SignedData, charset);
            log.info("签名内容：" + signature);
            return signature;
        } catch (Exception e) {
            log.error("签名失败 ");
            throw new Exception(e);
        }
    }

    /*
     * 商户平台 私钥为文件，进行签名 --- P7签名方式
     *
     * @param plainText  明文
     * @param priKeyPath 私钥文件路径
     * @param priKeyPwd  私钥密码
     * @return
     */
    public static String signP7(String plainText, String priKeyPath, String priKeyPwd) throws Exception {
        // Reads the same SM2 source twice: once for the private key, which needs the password, and
        // once for the certificate stored in that file, which p7SignMessageDetach places in the
        // signature. Both reads branch on the same "default" test, so key and certificate always
        // come from one source. Detached means the plaintext is not inside the signature, so
        // verifySignatureP7 must be given the plaintext separately.
        String signature = null;
        log.info("签名开始");
        try {
            PrivateKey priKey = null;
            if (priKeyPath.contains("default")) {
                priKey = KeyUtil.getPrivateKeyFromSM2(getResource2Byte("private.sm2"), priKeyPwd);
            } else {
                priKey = KeyUtil.getPrivateKeyFromSM2(readFileToString(priKeyPath, charset).getBytes(charset), priKeyPwd);
            }
            X509Cert cert = null;
            if (priKeyPath.contains("default")) {
                cert = CertUtil.getCertFromSM2(getResource2Byte("private.sm2"));
            } else {
                cert = CertUtil.getCertFromSM2(readFileToString(priKeyPath, charset).getBytes(charset));
            }
            SignatureUtil2 signatureUtil = new SignatureUtil2();
            signatureUtil.setSm2WithZFlag(true);
            byte[] base64P7SignedData = signatureUtil.p7SignMessageDetach(signAlg, plainText.getBytes(charset), priKey, cert, session);

            signature = new String(base64P7SignedData, charset);
            log.info("签名内容：" + signature);
            return signature;
        } catch (Exception e) {
            log.error("签名失败 ");
            throw new Exception(e);
        }
    }

    /*
     * 商户平台 私钥为二进制数据，进行签名 --- P7签名方式
     *
     * @param plainText  明文
     * @param priKeyData 私钥二进制数据
     * @param priKeyPwd  私钥密码
     * @return
     */
    public static String signP7(String plainText, byte[] priKeyData, String priKeyPwd) throws Exception {
        // Key and certificate both come from priKeyData, so the certificate in the signature
        // belongs to the signing key's file; its public key is what verifySignatureP7 compares
        // against the expected one.
        String signature = null;
        log.info("签名开始");
        try {
            PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(priKeyData, priKeyPwd);
            X509Cert cert = CertUtil.getCertFromSM2(priKeyData);
            SignatureUtil2 signatureUtil = new SignatureUtil2();
            signatureUtil.setSm2WithZFlag(true);
            byte[] base64P7SignedData = signatureUtil.p7SignMessageDetach(signAlg, plainText.getBytes(charset), priKey, cert, session);

            signature = new String(base64P7SignedData, charset);
            log.info("签名内容：" + signature);
            return signature;
        } catch (Exception e) {
            log.error("签名失败 ");
            throw new Exception(e);
        }
    }

    /**
     * 公钥信息从文件中读取
     * 私钥信息从文件中读取
     * 密码解密并验签
     *
     * @param cipherText 密文
     * @param signature  签名
     * @param priKeyPath 商户私钥文件路径
     * @param priKeyPwd  商户私钥文件密码
     * @param pubKeyPath 银行公钥文件路径
     * @return
     * @throws Exception
     */
    public static EcpSecurityResult decryptAndVerify(String cipherText, String signature, String priKeyPath, String priKeyPwd, String pubKeyPath) throws Exception {
        // The result is filled in stages: ciphertext and signature first, plaintext after
        // decryption, and verifyPass last. A failure in either stage throws, so a caller never
        // receives a partial result. A signature that simply does not match comes back as
        // verifyPass false rather than as an exception.
        EcpSecurityResult sr = new EcpSecurityResult();
        sr.setCipherText(cipherText);
        sr.setSignature(signature);
        /** 解密开始 */
        try {
            // The receiver's own SM2 file supplies both the private key and its certificate for
            // opening the envelope; pubKeyPath is not touched until the verify stage.
            PrivateKey priKey = getPrivateKeyFromSM2Path(priKeyPath, priKeyPwd);
            X509Cert cert = getX509CertFromSm2Path(priKeyPath);

            byte[] base64Bytes = cipherText.getBytes(charset);
            byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);

            String decryptText = new String(decryptBytes, charset);
            sr.setPlainText(decryptText);
            log.info("解密成功");

        } catch (Exception t) {
            String msg = "解密失败";
            log.error(msg);
            throw new Exception(msg, t);
        }

        /** 解密完成，进行验签 */
        try {

            // Verification uses the counterparty certificate at pubKeyPath and the decrypted text
            // stored in the first stage; a null signature gives verifyPass false instead of an
            // exception.
            PublicKey publicKey = getPublicKeyFromCertPath(pubKeyPath);
            boolean verifyResult = verifySignature(sr.getPlainText(), signature, publicKey);
            sr.setVerifyPass(verifyResult);
            return sr;
        } catch (Exception e) {
            String msg = "验签失败";
            log.error(msg);
            throw new Exception(msg, e);
        }
    }

    /*
     * 商户平台，私钥和银行公钥均为二进制数值，解密并验签
     *
     * @param cipherText 密文
     * @param signature 签名
     * @param priKeyData 商户私钥二进制
     * @param priKeyPwd 商户私钥密码
     * @param pubKeyData 银行公钥二进制
     * @return
     * @throws Exception
     */
    public static EcpSecurityResult decryptAndVerify(String cipherText, String signature, byte[] priKeyData, String priKeyPwd, byte[] pubKeyData) throws Exception {
        // Byte-array form: priKeyData yields both the key and the certificate for opening, and
        // pubKeyData is parsed as an X.509 certificate whose public key checks the signature. No
        // files, classpath resources or "default" switch are involved.
        EcpSecurityResult sr = new EcpSecurityResult();
        sr.setCipherText(cipherText);
        sr.setSignature(signature);
        /** 解密开始 */
        try {
            PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(priKeyData, priKeyPwd);
            X509Cert cert = CertUtil.getCertFromSM2(priKeyData);
            byte[] base64Bytes = cipherText.getBytes(charset);
            byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);
            String decryptText = new String(decryptBytes, charset);
            sr.setPlainText(decryptText);
            log.info("解密成功");
        } catch (Exception t) {
            String msg = "解密失败";
            log.error(msg);
            throw new Exception(msg, t);
        }

        /** 解密完成，进行验签 */
        try {

            PublicKey publicKey = X509CertHelper.parse(pubKeyData).getPublicKey();
            boolean verifyResult = verifySignature(sr.getPlainText(), signature, publicKey);
            sr.setVerifyPass(verifyResult);
            return sr;
        } catch (Exception e) {
            String msg = "验签失败";
            log.error(msg);
            throw new Exception(msg, e);
        }
    }

    /**
     * P7验签方式
     *
     * @param cipherText 密文
     * @param signature  签名
     * @param priKeyData 商户私钥二进制
     * @param priKeyPwd  商户私钥密码
     * @param pubKeyData 银行公钥二进制
     * @return
     * @throws Exception
     */
    public static EcpSecurityResult decryptAndVerifyP7(String cipherText, String signature, byte[] priKeyData, String priKeyPwd, byte[] pubKeyData) throws Exception {
        // P7 reader: decryption works as in decryptAndVerify, then verifySignatureP7 passes only
        // when the detached signature is valid and its embedded signer certificate holds the same
        // public key as pubKeyData.
        EcpSecurityResult sr = new EcpSecurityResult();
        sr.setCipherText(cipherText);
        sr.setSignature(signature);
        /** 解密开始 */
        try {
            PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(priKeyData, priKeyPwd);
            X509Cert cert = CertUtil.getCertFromSM2(priKeyData);
            byte[] base64Bytes = cipherText.getBytes(charset);
            byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);

            String decryptText = new String(decryptBytes, charset);
            sr.setPlainText(decryptText);
            log.info("解密成功");
        } catch (Exception t) {
            String msg = "解密失败";
            log.error(msg);
            throw new Exception(msg, t);
        }

        /** 解密完成，进行验签 */
        try {

            PublicKey publicKey = X509CertHelper.parse(pubKeyData).getPublicKey();
            boolean verifyResult = verifySignatureP7(sr.getPlainText(), signature, publicKey);
            sr.setVerifyPass(verifyResult);
            return sr;
        } catch (Exception e) {
            String msg = "验签失败";
            log.error(msg);
            throw new Exception(msg, e);
        }
    }

    /**
     * Path form of decryptAndVerifyP7. Both paths honour the "default" switch, so the key path and
     * the certificate path can each come from classpath resources independently.
     */
    public static EcpSecurityResult decryptAndVerifyP7(String cipherText, String signature, String priKeyPath, String priKeyPwd, String pubKeyPath) throws Exception {
        EcpSecurityResult sr = new EcpSecurityResult();
        sr.setCipherText(cipherText);
        sr.setSignature(signature);
        /** 解密开始 */
        try {
            PrivateKey priKey = getPrivateKeyFromSM2Path(priKeyPath, priKeyPwd);
            X509Cert cert = getX509CertFromSm2Path(priKeyPath);
            byte[] base64Bytes = cipherText.getBytes(charset);
            byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);

            String decryptText = new String(decryptBytes, charset);
            sr.setPlainText(decryptText);
            log.info("解密成功");
        } catch (Exception t) {
            String msg = "解密失败";
            log.error(msg);
            throw new Exception(msg, t);
        }

        /** 解密完成，进行验签 */
        try {

            PublicKey publicKey = getPublicKeyFromCertPath(pubKeyPath);
            boolean verifyResult = verifySignatureP7(sr.getPlainText(), signature, publicKey);
            sr.setVerifyPass(verifyResult);
            return sr;
        } catch (Exception e) {
            String msg = "验签失败";
            log.error(msg);
            throw new Exception(msg, e);
        }
    }


    /**
     * 解密
     *
     * @param cipherText 密文
     * @param priKeyData 商户私钥文件二进制
     * @return
     * @throws Exception
     */
    public static String decrypt(String cipherText, byte[] priKeyData, String priKeyPwd) throws Exception {

        /** 解密开始  */
        try {
            // Opens an envelope built by encrypt. The ciphertext String goes back to the library
            // as UTF-8 bytes, and the opened bytes are decoded as UTF-8, matching the charset
            // encrypt used on the plaintext. Any failure is rethrown with the original as cause.
            PrivateKey priKey = KeyUtil.getPrivateKeyFromSM2(priKeyData, priKeyPwd);
            X509Cert cert = CertUtil.getCertFromSM2(priKeyData);
            byte[] base64Bytes = cipherText.getBytes(charset);
            byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);
            String decryptText = new String(decryptBytes, charset);
            log.info("解密成功");
            return decryptText;
        } catch (Exception t) {
            String msg = "解密失败";
            throw new Exception(msg, t);
        }

    }


    /**
     * 解密
     *
     * @param cipherText
     * @param priKeyPath 商户私钥文件路径
     * @param priKeyPwd  商户私钥密码
     * @return
     * @throws Exception
     */
    public static String decrypt(String cipherText, String priKeyPath, String priKeyPwd) throws Exception {

        /** 解密开始  */
        try {
            // Path form: a key path containing "default" makes both the key and the certificate
            // come from the "private.sm2" resource, through the two helpers below.
            PrivateKey priKey = getPrivateKeyFromSM2Path(priKeyPath, priKeyPwd);
            X509Cert cert = getX509CertFromSm2Path(priKeyPath);
            byte[] base64Bytes = cipherText.getBytes(charset);
            byte[] decryptBytes = EnvelopeUtil.openEvelopedMessage(base64Bytes, priKey, cert, session);
            String decryptText = new String(decryptBytes, charset);

            log.info("解密成功");
            return decryptText;
        } catch (Exception t) {
            String msg = "解密失败";
            throw new Exception(msg, t);
        }

    }

    /**
     * 验签
     *
     * @param plainText       明文
     * @param signResultValue 签名值base64字符串
     * @param publicKey       公钥
     * @return boolean 结果
     * @throws Exception
     */
    public static boolean verifySignature(String plainText, String signResultValue, PublicKey publicKey) throws Exception {
        // A null plaintext or signature returns false without calling the library. The cast
        // requires an SM2 public key, so a key of another type, such as one from an RSA
        // certificate, throws ClassCastException. The signature String is passed as its UTF-8
        // bytes, the same text form sign returns.
        if ((null == plainText || null == signResultValue)) {
            return false;
        }
        log.info("签名:" + signResultValue);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);

        SM2PublicKey pubKey = (SM2PublicKey) publicKey;
        boolean verifyResult = signatureUtil.p1VerifyMessage(signAlg, plainText.getBytes(charset), signResultValue.getBytes(charset), pubKey, session);
        log.info("验签结果:" + verifyResult);
        return verifyResult;
    }


    /**
     * 验签
     *
     * @param plainText       明文
     * @param signResultValue 签名值base64字符串
     * @param publicKey       公钥
     * @return boolean 结果
     * @throws Exception
     */
    public static boolean verifySignatureP7(String plainText, String signResultValue, PublicKey publicKey) throws Exception {
        // Two checks must both pass. First, the detached signature must verify over the plaintext
        // using the signer certificate carried inside it. Second, that certificate's encoded
        // public key must equal the expected key byte for byte. p7VerifyMessageDetach takes no
        // expected key, so the comparison is what ties the result to publicKey. The &&
        // short-circuits, so getSignerCert is read only after a successful verification.
        if ((null == plainText || null == signResultValue)) {
            return false;
        }
        log.info("签名:" + signResultValue);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);

        SM2PublicKey pubKey = (SM2PublicKey) publicKey;

        boolean verifyResult = signatureUtil.p7VerifyMessageDetach(plainText.getBytes(charset), signResultValue.getBytes(charset), session)
                && Arrays.equals(pubKey.getEncoded(), signatureUtil.getSignerCert().getPublicKey().getEncoded());
        log.info("验签结果:" + verifyResult);
        return verifyResult;
    }

    /**
     * 验签
     *
     * @param plainText       明文
     * @param signResultValue 签名
     * @param pubKeyData      银行公钥二进制流
     * @return
     * @throws Exception
     */
    public static boolean verifySignature(String plainText, String signResultValue, byte[] pubKeyData) throws Exception {
        // Same as the PublicKey form, except the key is parsed from pubKeyData here; the parse
        // runs after the null check, so null input returns false without parsing.
        if ((null == plainText || null == signResultValue)) {
            return false;
        }
        log.info("签名:" + signResultValue);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);

        PublicKey publicKey = X509CertHelper.parse(pubKeyData).getPublicKey();
        SM2PublicKey pubKey = (SM2PublicKey) publicKey;
        boolean verifyResult = signatureUtil.p1VerifyMessage(signAlg, plainText.getBytes(charset), signResultValue.getBytes(charset), pubKey, session);

        log.info("验签结果:" + verifyResult);
        return verifyResult;
    }


    /**
     * 验签
     *
     * @param plainText       明文
     * @param signResultValue 签名
     * @param pubKeyPath      银行公钥文件路径
     * @return
     * @throws Exception
     */
    public static boolean verifySignature(String plainText, String signResultValue, String pubKeyPath) throws Exception {

        // The public key is loaded before the null check, so a missing or unreadable certificate
        // throws (wrapped by getPublicKeyFromCertPath) even when plainText or the signature is
        // null.
        PublicKey publicKey = getPublicKeyFromCertPath(pubKeyPath);

        if ((null == plainText || null == signResultValue)) {
            return false;
        }
        log.info("签名:" + signResultValue);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);
        SM2PublicKey pubKey = (SM2PublicKey) publicKey;

        boolean verifyResult = signatureUtil.p1VerifyMessage(signAlg, plainText.getBytes(charset), signResultValue.getBytes(charset), pubKey, session);

        log.info("验签结果:" + verifyResult);
        return verifyResult;
    }

    /**
     * 验签P7
     *
     * @param plainText       明文
     * @param signResultValue 签名值
     * @param pubKeyData      银行公钥二进制
     * @return
     * @throws Exception
     */
    public static boolean verifySignatureP7(String plainText, String signResultValue, byte[] pubKeyData) throws Exception {
        // Byte-array form of verifySignatureP7: the expected key comes from the certificate in
        // pubKeyData and is compared with the signer key inside the signature.
        if ((null == plainText || null == signResultValue)) {
            return false;
        }

        log.info("签名:" + signResultValue);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);

        PublicKey publicKey = X509CertHelper.parse(pubKeyData).getPublicKey();
        SM2PublicKey pubKey = (SM2PublicKey) publicKey;

        boolean verifyResult = signatureUtil.p7VerifyMessageDetach(plainText.getBytes(charset), signResultValue.getBytes(charset), session)
                && Arrays.equals(pubKey.getEncoded(), signatureUtil.getSignerCert().getPublicKey().getEncoded());
        log.info("验签结果:" + verifyResult);
        return verifyResult;


    }

    /**
     * 验签P7
     *
     * @param plainText       明文
     * @param signResultValue 签名值
     * @param pubKeyPath      银行公钥文件路径
     * @return
     * @throws Exception
     */
    public static boolean verifySignatureP7(String plainText, String signResultValue, String pubKeyPath) throws Exception {

        // Unlike verifySignature with a path, this method runs the null check before the
        // certificate is loaded, so null input returns false without reading any file.
        if ((null == plainText || null == signResultValue)) {
            return false;
        }

        log.info("签名:" + signResultValue);
        SignatureUtil2 signatureUtil = new SignatureUtil2();
        signatureUtil.setSm2WithZFlag(true);

        PublicKey publicKey = getPublicKeyFromCertPath(pubKeyPath);
        SM2PublicKey pubKey = (SM2PublicKey) publicKey;

        boolean verifyResult = signatureUtil.p7VerifyMessageDetach(plainText.getBytes(charset), signResultValue.getBytes(charset), session)
                && Arrays.equals(pubKey.getEncoded(), signatureUtil.getSignerCert().getPublicKey().getEncoded());


        log.info("验签结果:" + verifyResult);
        return verifyResult;

    }

    /**
     * 从指定路径的sm2文件中加载私钥。
     *
     * @param sm2FilePath 软证书文件路径
     * @param sm2FilePwd  软证书密码
     * @return
     * @throws Exception
     */
    public static PrivateKey getPrivateKeyFromSM2Path(String sm2FilePath, String sm2FilePwd) throws Exception {
        // Shared by the decrypt methods: returns the key decoded with the password from either the
        // "private.sm2" resource or the file. Every failure, even an Error, is caught as Throwable
        // and rethrown with the path, but not the password, in the message.
        PrivateKey priKey = null;
        try {
            if (sm2FilePath.contains("default")) {
                priKey = KeyUtil.getPrivateKeyFromSM2(getResource2Byte("private.sm2"), sm2FilePwd);
            } else {
                priKey = KeyUtil.getPrivateKeyFromSM2(readFileToString(sm2FilePath, charset).getBytes(charset), sm2FilePwd);

            }

        } catch (Throwable t) {
            String errMsg = "私钥文件加载失败。sm2FilePath=" + sm2FilePath;
            log.error(errMsg);
            throw new Exception(errMsg, t);
        }

        return priKey;
    }

    /**
     * 加载X509证书
     *
     * @param sm2Path 证书路径
     * @return
     * @throws Exception
     */
    public static X509Cert getX509CertFromSm2Path(String sm2Path) throws Exception {

        // Reads the certificate out of the SM2 key file, which needs no password. For a given path
        // it picks the same source as getPrivateKeyFromSM2Path, so the key and certificate passed
        // to openEvelopedMessage stay paired.
        X509Cert cert;

        try {
            if (sm2Path.contains("default")) {
                cert = CertUtil.getCertFromSM2(getResource2Byte("private.sm2"));
            } else {
                cert = CertUtil.getCertFromSM2(readFileToString(sm2Path, charset).getBytes(charset));
            }

        } catch (Throwable t) {
            String errMsg = "公钥文件加载失败。sm2Path=" + sm2Path;
            log.error(errMsg);
            throw new Exception(errMsg, t);
        }
        return cert;
    }

    /**
     * 从指定路径的cer文件中加载公钥。
     *
     * @param certPath 认证证书文件路径。
     * @return
     * @throws Exception
     */
    public static PublicKey getPublicKeyFromCertPath(String certPath) throws Exception {

        // Returns the public key of the certificate at certPath, or of the "cmbs.cer" resource
        // when the path contains "default". encrypt applies the same rule, so encrypting and
        // verifying with one path use the same certificate.
        X509Cert cert = null;
        try {
            if (certPath.contains("default")) {
                cert = X509CertHelper.parse(getResource2Byte("cmbs.cer"));
            } else {
                cert = X509CertHelper.parse(certPath);
            }
            return cert.getPublicKey();

        } catch (Throwable t) {
            String errMsg = "公钥文件加载失败。certPath=" + certPath;
            log.error(errMsg);
            throw new Exception(errMsg, t);
        }

    }


    /**
     * 读取文件内容
     *
     * @param fileName 文件名
     * @param encoding 字符集
     * @return
     */
    public static String readFileToString(String fileName, String encoding) {
        // The existence check gives a message naming the file before any read is tried, and read
        // errors are wrapped too. Both are unchecked RuntimeExceptions, which the sign and
        // key-loading methods catch and wrap again.
        File file = new File(fileName);
        if (!file.exists()) {
            throw new RuntimeException(fileName + "文件不存在");
        }
        try {
            return FileUtils.readFileToString(file, encoding);
        } catch (IOException e) {
            throw new RuntimeException(fileName + "读取文件失败", e);
        }
    }

    /**
     * 以二进制方式读取资源
     *
     * @param fileName
     * @return
     */
    public static byte[] getResource2Byte(String fileName) {

        // The name is looked up through the current thread's context class loader, so the resource
        // must sit at the root of the classpath as that loader sees it. The stream is then copied
        // in 1024-byte chunks until read returns -1.
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // A missing resource leaves is null, so this first read throws NullPointerException,
            // which the catch below handles.
            while ((bytesRead = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            is.close();
            byteArrayOutputStream.close();
            return byteArray;
        } catch (Exception e) {
            log.error("证书以二进制方式读取失败: ", e);
        }
        // Reached only after a failure that was logged above; callers pass this null straight on
        // to the library's parser.
        return null;
    }


}

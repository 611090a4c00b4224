/*
 * Per-call settings read by OutBoundServiceUtils and HttpUtil: the target URL and merchant number,
 * the SM2 key file, its password and the bank certificate used to sign and encrypt bodies, and the
 * PKCS12 keystore used for the SSL client certificate. The transaction type, version, charset and
 * requesting system code are static constants with getters only, so every instance reports the
 * same values. It is a plain mutable bean with no validation, and callers fill it with setters
 * before passing it on. The deprecated executeV1 and executeV2 also read transCode, reqSeq and
 * userName from it.
 */
package com.dalvera.client.header;

import com.dalvera.client.util.Constants;

public class ClientConfig {

    /**
     * Read only by executeV1 and executeV2, which reject null but accept an empty string; execute
     * takes its transaction code as an argument instead.
     */
    private String transCode; // 交易代码

    /**
     * executeV2 sends this value without checking it, while execute and executeV1 take the
     * sequence from elsewhere.
     */
    private String reqSeq; // 请求流水号

    private Class<?> responseClass;

    private String merchantNum; // 商户号

    private String systemCode;

    private String productCode;

    private String postUrl; // 调用的URL

    private Boolean securitySwitch = true; // 是否进行安全加密

    /**
     * Passed with ownSm2Pwd and bankCertPath to EcpSecurityUtil.encryptAndSign whenever a request
     * body is non-empty.
     */
    private String ownSm2Path; // 己方SM2作为安全模式编号的秘钥文件路径

    private String ownSm2Pwd; // 己方SM2作为安全模式编号的秘钥文件秘钥

    private String bankCertPath; // 银行证书文件路径

    /**
     * Defaults to true, so HttpUtil demands sslClientCertPath and sslClientPassword unless this is
     * set to false; a null value makes HttpUtil fail with NullPointerException when it unboxes the
     * flag.
     */
    private Boolean isSSL = true; // 是否使用SSL证书

    /**
     * Together with sslClientCertPath, names the PKCS12 keystore that HttpUtil.initSSL loads. This
     * one password must both open the store and unlock its key, and a null or empty value for
     * either field makes initSSL throw.
     */
    private String sslClientPassword;

    private String sslClientCertPath;

    private String remark; // 备注

    private String reserve; // 预留字段

    private String reserve2; // 预留字段2

    private String userName;

    private static final String transType = Constants.TRANSL_TYPE;

    private static final String version = Constants.VERSION_02;

    /**
     * HttpUtil encodes request and response bodies with Constants.DEFAULT_CHARSET, not with this
     * value.
     */
    private static final String charset = "UTF-8";

    private static final String reqSystemCode = "EFS";


    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }

    public String getReqSeq() {
        return reqSeq;
    }

    public void setReqSeq(String reqSeq) {
        this.reqSeq = reqSeq;
    }

    public String getTransType() {
        return transType;
    }

    public String getVersion() {
        return version;
    }

    public String getCharset() {
        return charset;
    }

    public String getReqSystemCode() {
        return reqSystemCode;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    public String getMerchantNum() {
        return merchantNum;
    }

    public void setMerchantNum(String merchantNum) {
        this.merchantNum = merchantNum;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public Boolean getSecuritySwitch() {
        return securitySwitch;
    }

    public void setSecuritySwitch(Boolean securitySwitch) {
        this.securitySwitch = securitySwitch;
    }

    public String getOwnSm2Path() {
        return ownSm2Path;
    }

    public void setOwnSm2Path(String ownSm2Path) {
        this.ownSm2Path = ownSm2Path;
    }

    public String getOwnSm2Pwd() {
        return ownSm2Pwd;
    }

    public void setOwnSm2Pwd(String ownSm2Pwd) {
        this.ownSm2Pwd = ownSm2Pwd;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getBankCertPath() {
        return bankCertPath;
    }

    public void setBankCertPath(String bankCertPath) {
        this.bankCertPath = bankCertPath;
    }

    public Boolean getIsSSL() {
        return isSSL;
    }

    public void setIsSSL(Boolean isSSL) {
        this.isSSL = isSSL;
    }

    public String getSslClientPassword() {
        return sslClientPassword;
    }

    public void setSslClientPassword(String sslClientPassword) {
        this.sslClientPassword = sslClientPassword;
    }

    public String getSslClientCertPath() {
        return sslClientCertPath;
    }

    public void setSslClientCertPath(String sslClientCertPath) {
        this.sslClientCertPath = sslClientCertPath;
    }

    /**
     * Second accessor pair for the same isSSL field as getIsSSL and setIsSSL; a change through
     * either pair is what HttpUtil sees through getIsSSL.
     */
    public Boolean getSSL() {
        return isSSL;
    }

    public void setSSL(Boolean SSL) {
        isSSL = SSL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}

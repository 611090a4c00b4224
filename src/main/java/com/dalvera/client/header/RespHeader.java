/*
 * Holds one gateway answer's header as fifteen string fields, each with a getter and setter that
 * store and return the value unchanged, with no validation or conversion. A field that is never
 * set stays null.
 */
package com.dalvera.client.header;

/**
 * Header fields of a gateway answer, copied by ParserResponseHelper from the answer's JSON keys.
 */
public class RespHeader {

    /**
     * OutBoundServiceUtilsTest expects the code the request was sent with to come back here, for
     * example T0002 when it is set on the config before executeV1.
     */
    private String transCode; // 交易代码

    /**
     * The tests expect the request's sequence number to come back here; with executeV2 that is the
     * config's value even when the input JSON carries another.
     */
    private String reqSeq; // 请求流水号

    private String respSeq; // 响应流水号

    /**
     * With executeV1 the tests expect the merchant number from the input JSON here, for example
     * M000002 rather than the config's M000001.
     */
    private String merchantNum; // 商户号

    /**
     * Date and time values are kept as the answer's text; nothing in this class parses or checks
     * their format.
     */
    private String txTime;

    private String respDate;

    private String respTime;

    private String respStatus;

    private String respDesc;

    private String respCode;

    private String charset;

    private String remark; // 备注

    private String reserve; // 预留字段

    private String reserve2; // 预留字段2

    /**
     * The answer's signature travels under the key sgntr; ParserResponseHelperTest shows that an
     * answer whose signature does not match its body is rejected with 验签失败.
     */
    private String sgntr; // 签名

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

    public String getRespSeq() {
        return respSeq;
    }

    public void setRespSeq(String respSeq) {
        this.respSeq = respSeq;
    }

    public String getMerchantNum() {
        return merchantNum;
    }

    public void setMerchantNum(String merchantNum) {
        this.merchantNum = merchantNum;
    }

    public String getTxTime() {
        return txTime;
    }

    public void setTxTime(String txTime) {
        this.txTime = txTime;
    }

    public String getRespDate() {
        return respDate;
    }

    public void setRespDate(String respDate) {
        this.respDate = respDate;
    }

    public String getRespTime() {
        return respTime;
    }

    public void setRespTime(String respTime) {
        this.respTime = respTime;
    }

    public String getRespStatus() {
        return respStatus;
    }

    public void setRespStatus(String respStatus) {
        this.respStatus = respStatus;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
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

    public String getSgntr() {
        return sgntr;
    }

    public void setSgntr(String sgntr) {
        this.sgntr = sgntr;
    }

}

/*
 * Shared string values: the protocol version, the default charset, the channel and transaction
 * type codes, and the JSON key names used in request messages; as interface fields they are
 * implicitly public static final.
 */
package com.dalvera.client.util;

public interface Constants {
    String VERSION_02 = "02";
    String DEFAULT_CHARSET = "utf-8";
    String CHANNEL_TYPE = "WG00";
    String TRANSL_TYPE = "000010";
    /**
     * executeV1 and executeV2 read MERCHANT_NUM, BODY, REQ_SEQ and USERNAME from their input JSON.
     */
    String TRANSCODE = "transCode";
    String TRANSTYPE = "transType";
    String VERSION = "version";
    String REQ_SEQ = "reqSeq";
    String REQ_TIME = "reqTime";
    String TRANS_DATE = "transDate";
    String TRANS_TIME = "transTime";
    String CHARSET = "charset";
    String MERCHANT_NUM = "merchantNum";
    String SYSTEM_CODE = "systemCode";
    String REMARK = "remark";
    String RESERVE = "reserve";
    String RESERVE2 = "reserve2";
    String SGNTR = "sgntr";
    String PRODUCT_CODE = "productCode";
    String BODY = "body";
    String USERNAME = "userName";
}

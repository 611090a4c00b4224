/*
 * Parses a JSON response string and decrypts and verifies its "body" field, using key and
 * certificate paths taken from ClientConfig. Both public methods parse the text into a string map
 * with Gson. They pass the body and the "sgntr" value to EcpSecurityUtil.decryptAndVerify, and
 * throw RuntimeException when the result has no ciphertext or verification fails. parserTxResponse
 * puts the plaintext back into the map and re-serializes it. parserTxResponseV2 builds a
 * RespHeader from the map and swaps the body inside the raw string.
 */
package com.dalvera.client.util;

import com.dalvera.client.header.ClientConfig;
import com.dalvera.client.header.RespHeader;
import com.dalvera.client.header.Response;
import com.dalvera.client.security.EcpSecurityResult;
import com.dalvera.client.security.EcpSecurityUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParserResponseHelper {
    private static final Logger log = LoggerFactory.getLogger(ParserResponseHelper.class);

    @SuppressWarnings("unchecked")
    public static String parserTxResponse(String respStr,ClientConfig clientConfig) throws Exception {
    	// Empty or null input returns null before any parsing; the "".equals form cannot throw on
    	// null.
    	if("".equals(respStr) || respStr == null){
    		return null;
    	}
    	Gson gson = new GsonBuilder().create();
		// The raw Map.class target gives an unchecked conversion, which is why the method
		// suppresses that warning.
		Map<String,String> headMap = gson.fromJson(respStr, Map.class);
		String body = null;
		if(headMap != null){
			body = headMap.get("body");
		}
		// A missing or empty body skips decryption, so the map is re-serialized exactly as parsed.
		if(body != null && !"".equals(body)){
            log.info("开始解密验签，密文：" + body);
            EcpSecurityResult sr = EcpSecurityUtil.decryptAndVerify(body, headMap.get("sgntr"),
            		clientConfig.getOwnSm2Path(), clientConfig.getOwnSm2Pwd(), clientConfig.getBankCertPath());
            // Decryption counts as failed when the result holds no ciphertext; this is checked
            // before the signature, so a decrypt failure is reported first.
            if (sr.getCipherText() == null || "".equals(sr.getCipherText())) {
            	String errMsg = "解密失败";
                log.error(errMsg);
                throw new RuntimeException(errMsg);
            }
            log.info("解密成功。");
            if(!sr.isVerifyPass()){
            	String errMsg = "验签失败";
                log.error(errMsg);
                throw new RuntimeException(errMsg);
            }
            log.info("请求成功");
            // Gson writes this value back as a quoted JSON string, not as a nested object.
            headMap.put("body", sr.getPlainText());
		}
		return gson.toJson(headMap);
    }
    
    @SuppressWarnings("unchecked")
    public static Response parserTxResponseV2(String respStr,ClientConfig clientConfig) throws Exception {
    	if("".equals(respStr) || respStr == null){
    		return null;
    	}
    	Gson gson = new GsonBuilder().create();
		Map<String,String> headMap = gson.fromJson(respStr, Map.class);
		String body = null;
		if(headMap != null){
			body = headMap.get("body");
		}
		// Unlike parserTxResponse, a null parse result returns null here.
		if(headMap == null){
			return null;
		}
		// The header is built even when there is no body, so such a response carries a header but
		// no body.
		RespHeader respHeader = getResponseHeaderFromMap(headMap);
		Response resp = new Response();
		resp.setRespHeader(respHeader);
		if(body != null && !"".equals(body)){
            log.info("开始解密验签，密文：" + body);
            EcpSecurityResult sr = EcpSecurityUtil.decryptAndVerify(body, headMap.get("sgntr"),
            		clientConfig.getOwnSm2Path(), clientConfig.getOwnSm2Pwd(), clientConfig.getBankCertPath());
            if (sr.getCipherText() == null || "".equals(sr.getCipherText())) {
            	String errMsg = "解密失败";
                log.error(errMsg);
                throw new RuntimeException(errMsg);
            }
            log.info("解密成功。");
            if(!sr.isVerifyPass()){
            	String errMsg = "验签失败";
                log.error(errMsg);
                throw new RuntimeException(errMsg);
            }
            log.info("请求成功");
            String bodyJson = sr.getPlainText();
            // swap the encrypted body string for the decrypted JSON
    		String decryptedResp = respStr.replaceAll("\"body\":\"([^\"]*)\"", Matcher.quoteReplacement("\"body\":"+bodyJson));
    		resp.setBody(decryptedResp);
		}
		return resp;
    }

	/**
	 * Each header field is read by its fixed key; a key that is absent leaves that field null.
	 */
	private static RespHeader getResponseHeaderFromMap(Map<String, String> headMap) {
		RespHeader responseHeader = new RespHeader();
		responseHeader.setTransCode(headMap.get("transCode"));
		responseHeader.setReqSeq(headMap.get("reqSeq"));
		responseHeader.setRespSeq(headMap.get("respSeq"));
		responseHeader.setMerchantNum(headMap.get("merchantNum"));
		responseHeader.setTxTime(headMap.get("txTime"));
		responseHeader.setRespDate(headMap.get("respDate"));
		responseHeader.setRespTime(headMap.get("respTime"));
		responseHeader.setRespStatus(headMap.get("respStatus"));
		responseHeader.setRespDesc(headMap.get("respDesc"));
		responseHeader.setRespCode(headMap.get("respCode"));
		responseHeader.setCharset(headMap.get("charset"));
		responseHeader.setRemark(headMap.get("remark"));
		responseHeader.setReserve(headMap.get("reserve"));
		responseHeader.setReserve2(headMap.get("reserve2"));
		responseHeader.setSgntr(headMap.get("sgntr"));
		return responseHeader;
	}
}

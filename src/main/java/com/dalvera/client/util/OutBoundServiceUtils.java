/*
 * Builds signed and encrypted request messages, sends them, and hands back parsed responses. Each
 * public entry point gathers the transaction code, request sequence, user name and merchant number
 * from its arguments, the config or the input JSON, then calls sendRequest. sendRequest signs and
 * encrypts the body with the SM2 key and bank certificate, stamps a request time, serializes a
 * Request envelope with Gson and posts it through HttpUtil. The response string then goes to
 * ParserResponseHelper together with the same ClientConfig.
 */
package com.dalvera.client.util;

import com.dalvera.client.header.ClientConfig;
import com.dalvera.client.header.Response;
import com.dalvera.client.security.EcpSecurityResult;
import com.dalvera.client.security.EcpSecurityUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutBoundServiceUtils {

	private static final Logger log = LoggerFactory.getLogger(OutBoundServiceUtils.class);

	// numbers read into a HashMap keep the text they came with, so re-serializing doesn't change them
	static Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

	/**
	 * Rejects a null or empty transCode or reqSeq with RuntimeException before any network work.
	 * The URL and merchant number come from the config, and input is used unchanged as the plain
	 * body.
	 */
	public static String execute(ClientConfig clientConfig, String input,String userName,String transCode,String reqSeq)
			throws Exception {
		log.info("准备发送外部调用");

		if (transCode == null || transCode.length() == 0) {
			String errMsg = "交易代码不能为空";
			log.error(errMsg);
			throw new RuntimeException(errMsg);
		}

		if (reqSeq == null || reqSeq.length() == 0) {
			String errMsg = "reqSeq不能为空";
			log.error(errMsg);
			throw new RuntimeException(errMsg);
		}

		String url = clientConfig.getPostUrl();
		String merchantNum = clientConfig.getMerchantNum();

		String respStr = sendRequest(reqSeq, input, merchantNum, url, clientConfig,userName,transCode);
		log.info("获取的响应报文：" + respStr);
		return ParserResponseHelper.parserTxResponse(respStr, clientConfig);
	}


	/**
	 * input must be a String holding a JSON object, otherwise the cast throws ClassCastException.
	 * Example: {"merchantNum":"M1","reqSeq":"R1","userName":"u","body":{"a":1}} sends body
	 * {"a":1}, and the lazy number policy keeps 1 as written rather than turning it into 1.0.
	 */
	@Deprecated
	public static Response executeV1(ClientConfig clientConfig, Object input)
			throws Exception {
		log.info("准备发送外部调用");

		String transCode = clientConfig.getTransCode();
		if (transCode == null) {
			String errMsg = "交易代码不能为空";
			log.error(errMsg);
			throw new RuntimeException(errMsg);
		}

		String url = clientConfig.getPostUrl();

		HashMap hashMap = gson.fromJson((String) input, HashMap.class);
		// A missing key yields null, while a JSON value that is not a string fails the cast with
		// ClassCastException.
		String merchantNum = (String) hashMap.get(Constants.MERCHANT_NUM);
		Object body = hashMap.get(Constants.BODY);
		// When body is missing, Gson turns null into the text "null", which is non-empty, so it
		// still gets signed and encrypted.
		String bodyJson = gson.toJson(body);
		String reqSeq = (String) hashMap.get(Constants.REQ_SEQ);
		String userName = (String) hashMap.get(Constants.USERNAME);
		String respStr = sendRequest(reqSeq, bodyJson, merchantNum, url, clientConfig,userName,clientConfig.getTransCode());
		log.info("获取的响应报文：" + respStr);
		return ParserResponseHelper.parserTxResponseV2(respStr, clientConfig);
	}

	/**
	 * Same flow as executeV1, except that reqSeq and userName come from the config rather than
	 * from the input JSON.
	 */
	@Deprecated
	public static Response executeV2(ClientConfig clientConfig, Object input)
			throws Exception {
		log.info("准备发送外部调用");

		String transCode = clientConfig.getTransCode();
		if (transCode == null) {
			String errMsg = "交易代码不能为空";
			log.error(errMsg);
			throw new RuntimeException(errMsg);
		}

		String url = clientConfig.getPostUrl();

		HashMap hashMap = gson.fromJson((String) input, HashMap.class);
		String merchantNum = (String) hashMap.get(Constants.MERCHANT_NUM);
		Object body = hashMap.get(Constants.BODY);
		String bodyJson = gson.toJson(body);
		String reqSeq = clientConfig.getReqSeq();
		String respStr = sendRequest(reqSeq, bodyJson, merchantNum, url, clientConfig,clientConfig.getUserName(),clientConfig.getTransCode());
		log.info("获取的响应报文：" + respStr);
		return ParserResponseHelper.parserTxResponseV2(respStr, clientConfig);
	}



	/**
	 * A null or empty body skips signing, leaving sgntr and body null. Gson omits null fields by
	 * default, so those keys are then absent from the sent JSON.
	 */
	@SuppressWarnings("deprecation")
	private static String sendRequest(String reqSeq,
			String requestBody, String merchantNum,
			String url, ClientConfig clientConfig,String userName, String transCode) throws Exception {

		EcpSecurityResult sr = null;
		if (requestBody != null && requestBody.length() > 0) {
			log.info("开始签名加密");
			sr = EcpSecurityUtil.encryptAndSign(requestBody,
					clientConfig.getOwnSm2Path(), clientConfig.getOwnSm2Pwd(),
					clientConfig.getBankCertPath());
		}
		// Produces 17 digits, from year to milliseconds, in the JVM's default time zone.
		String reqTime = new SimpleDateFormat("yyyyMMddHHmmssSSS")
				.format(new Date(System.currentTimeMillis()));
		Request request = new Request(transCode,
				merchantNum, reqSeq,reqTime,userName,sr == null ? null : sr.getSignature(),sr == null ? null : sr.getCipherText());
		String respStr = null;
		try {
			// Logs the full envelope, including signature and cipher text, at info level. The
			// second toJson call produces the same text that is posted.
			log.info("发送请求, 最终报文为：{}",gson.toJson(request));
			respStr = HttpUtil.doPost(url, gson.toJson(request), clientConfig);
		} catch (Exception e) {
			// The URL is added to the message, and HttpUtil's exception is kept as the cause.
			throw new Exception("发送Post请求失败,  请求URL: " + url, e);
		}

		return respStr;
	}

	/**
	 * Gson serializes this class by its fields, so the field names are the JSON keys on the wire
	 * and match the Constants key strings; renaming a field changes the message format. body
	 * carries cipher text, not plain JSON.
	 */
	static class Request {
		private String transCode;

		private String merchantNum;

		private String reqSeq;

		private String reqTime;

		private String userName;

		private String sgntr;

		private String body;

		public Request() {
		}

		public Request(String transCode,
				String merchantNum, String reqSeq, String reqTime, String userName, String sgntr,
				String body) {

			this.transCode = transCode;
			this.merchantNum = merchantNum;
			this.reqSeq = reqSeq;
			this.reqTime = reqTime;
			this.userName = userName;
			this.sgntr = sgntr;
			this.body = body;
		}

		public String getTransCode() {
			return transCode;
		}

		public void setTransCode(String transCode) {
			this.transCode = transCode;
		}

		public String getMerchantNum() {
			return merchantNum;
		}

		public void setMerchantNum(String merchantNum) {
			this.merchantNum = merchantNum;
		}

		public String getReqSeq() {
			return reqSeq;
		}

		public void setReqSeq(String reqSeq) {
			this.reqSeq = reqSeq;
		}

		public String getReqTime() {
			return reqTime;
		}

		public void setReqTime(String reqTime) {
			this.reqTime = reqTime;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getSgntr() {
			return sgntr;
		}

		public void setSgntr(String sgntr) {
			this.sgntr = sgntr;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}
}

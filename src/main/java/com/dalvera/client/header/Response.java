package com.dalvera.client.header;

/**
 * A parsed gateway answer: its header, and the answer JSON with the decrypted body in place (null when the
 * answer carried no body).
 */
public class Response {

    private RespHeader respHeader;

    /**
     * Holds the whole answer JSON, not only the body. The decrypted body sits under its "body"
     * key, which is how the tests read it.
     */
    private String body;

    public RespHeader getRespHeader() {
        return respHeader;
    }

    public void setRespHeader(RespHeader respHeader) {
        this.respHeader = respHeader;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}

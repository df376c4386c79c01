/*
 * Mutable request object: every field has a matching getter and setter, nothing is checked, and
 * the numeric fields default to 0 until they are set.
 */
package com.nordemex.baby.library.api.model;

/**
 * Payment order sent to Pay/CreateBill (request only, never parsed).
 */
public class ApiModelTrade extends ApiModel {

    private String uid;
    private String outTradeNo;
    private String subject;
    private String body;
    /**
     * A float holds about seven significant digits, so large amounts are rounded. For example,
     * 123456.78f is stored as 123456.78125.
     */
    private float amount;
    private int channelCode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(int channelCode) {
        this.channelCode = channelCode;
    }
}

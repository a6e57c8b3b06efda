package com.mob.paysdk;

/**
 * Stand-in for the payment SDK's order (billing). A paid order gets a ticket id from its channel.
 */
public class PayOrder {

    private String orderNo;
    private int amount;
    private String subject;
    private String body;
    private String ticketId;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTicketId() {
        return ticketId;
    }

    void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }
}

package ng.com.epump.station.model;

/**
 * Date is kept as the raw string; unlike InvoiceStatus, nothing here parses it.
 */
public class Message {
    private String Message; // the content of the message
    private String Recipient;
    private String Sender; // name of the sender
    private String Date; // date the message was sent
    private String RequestId; // request id to track the request
    private String MessageId; // message id received
    private boolean Company; // true if the message came from the company false otherwise
    private boolean Sent;

    /**
     * Sent and Company are stored as given and default to false until set.
     */
    public boolean isSent() {
        return Sent;
    }

    public void setSent(boolean sent) {
        Sent = sent;
    }

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }

    public boolean isCompany() {
        return Company;
    }

    public void setCompany(boolean company) {
        Company = company;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getRecipient() {
        return Recipient;
    }

    public void setRecipient(String recipient) {
        Recipient = recipient;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String sender) {
        Sender = sender;
    }

    /**
     * Returns the unparsed date text, which may be null if it was never set.
     */
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}

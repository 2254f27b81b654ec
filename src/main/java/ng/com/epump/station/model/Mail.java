/*
 * Bundles the recipients, the message text and the contacts for one mail as plain strings; nothing
 * here checks or splits the recipient string.
 */
package ng.com.epump.station.model;

public class Mail {
    private String Recipients;
    private String Message;
    private String contacts;

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String recipients) {
        Recipients = recipients;
    }
}

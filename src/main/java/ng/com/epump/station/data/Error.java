package ng.com.epump.station.data;

/**
 * An error reply from the server, read from its JSON body. Inside this package it stands in for
 * java.lang.Error.
 */
public class Error {
    private int statusCode;
    private String message;

    public Error(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}

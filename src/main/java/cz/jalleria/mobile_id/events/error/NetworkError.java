/*
 * Holds a failure category and a numeric code; the code stays -1 unless the two-argument
 * constructor sets it, so -1 means no code.
 */
package cz.jalleria.mobile_id.events.error;

public class NetworkError {
    int code = -1;
    ErrorType type;

    public enum ErrorType {
        UNKNOWN,
        TIMEOUT,
        HTTP_RESPONSE,
        XML_PARSE
    }

    public NetworkError(ErrorType type) {
        this.type = type;
    }

    public NetworkError(ErrorType type, int code) {
        this.type = type;
        this.code = code;
    }

    public ErrorType getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}

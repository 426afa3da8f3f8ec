/*
 * Character coding exception that stores a detail text and returns it from getMessage, because
 * CharacterCodingException has no constructor that takes a message.
 */
package app.http;

import java.nio.charset.CharacterCodingException;

public class MalformedMessageException extends CharacterCodingException {
    public final String detail;

    public MalformedMessageException(String detail) {
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return detail;
    }
}

// Stand-in for Umeng social SDK 4.x's SocializeException (vendor SDK, not served).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}

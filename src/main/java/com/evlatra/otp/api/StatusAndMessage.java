package com.evlatra.otp.api;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Reply to a send_otp command: the service's status (0 when sent) and its message.
 */
@Getter
@Setter
@ToString
public class StatusAndMessage {
    /**
     * Nonzero means refused; the tests expect 1 for a missing captcha.
     */
    private int status;
    private String message;
}

/*
 * Immutable holder for a one-time password and its expiry time. Lombok generates the getters,
 * equality, toString and the all-arguments constructor.
 */
package com.evlatra.otp.api;

import com.nhb.common.data.PuObject;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.beans.ConstructorProperties;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({ "otp", "expiredTime" })))
public class OTP {
    private final String otp;
    private final long expiredTime;

    // Writes the same otp and expiredTime keys that VerifyOTPClient.getOTP reads back from a
    // reply's data object.
    public PuObject toPuObject() {
        var puo = new PuObject();
        puo.setString("otp", this.otp);
        puo.setLong("expiredTime", this.expiredTime);
        return puo;
    }
}

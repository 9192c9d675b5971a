/*
 * Exercises VerifyOTPClient against a RabbitMQ broker on ConnectionFactory's default local
 * connection, with OTPServiceStandIn consuming the otp-test queue. The connection and client are
 * built once before all tests and the connection is closed after them, so the tests share the
 * codes the service has issued. The cases cover one-time verification of a code bound to prefix
 * and phone, the status and message of send commands, and calls that get no reply.
 */
package com.evlatra.otp.api;

import static org.junit.jupiter.api.Assertions.*;

import com.nhb.messaging.rabbit.producer.RabbitMQRPCProducer;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import otpservice.OTPServiceStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

/** Through the real producer, the broker and the OTP service stand-in. */
class VerifyOTPClientTest {
    private static Connection connection;
    private static VerifyOTPClient client;

    @BeforeAll
    static void connect() throws Exception {
        connection = new ConnectionFactory().newConnection();
        new OTPServiceStandIn(connection.createChannel(), "otp-test");
        client = new VerifyOTPClient(new RabbitMQRPCProducer(connection, "otp-test", 5000));
    }

    @AfterAll
    static void close() throws Exception {
        connection.close();
    }

    @Test
    void getOTPThenVerifyOnceForItsOwnPhone() throws Exception {
        var otp = client.getOTP("login", "0900000001").get();
        assertTrue(otp.getOtp().matches("\\d{6}"));
        assertTrue(otp.getExpiredTime() > System.currentTimeMillis());
        // A different phone does not verify the code.
        assertFalse(client.verify("login", "0900000002", otp.getOtp()).get());
        assertTrue(client.verify("login", "0900000001", otp.getOtp()).get());
        // A second verify fails because the service removes a code once it matches.
        assertFalse(client.verify("login", "0900000001", otp.getOtp()).get());
    }

    @Test
    void sendOTPReportsStatusAndMessage() throws Exception {
        var userId = "u42".getBytes(StandardCharsets.UTF_8);
        var sent = client.sendOTPForMerchant(userId, "key", "42").get();
        assertEquals(0, sent.getStatus());
        assertTrue(sent.getMessage().contains("merchant u42"));
        // An empty captcha answer is refused with status 1 and a message naming the captcha.
        var refused = client.sendOTP(userId, "key", "").get();
        assertEquals(1, refused.getStatus());
        assertTrue(refused.getMessage().contains("captcha"));
    }

    @Test
    void noReplyIsNotVerifiedAndNoOTP() throws Exception {
        // Nothing consumes otp-nobody, so each call waits out the 300 ms timeout. Then verify
        // yields false and getOTP yields null.
        var silent = new VerifyOTPClient(new RabbitMQRPCProducer(connection, "otp-nobody", 300));
        assertFalse(silent.verify("login", "0900000001", "123456").get());
        assertNull(silent.getOTP("login", "0900000001").get());
    }
}

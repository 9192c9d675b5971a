// Example: VerifyOTPClient against the OTP service stand-in over RabbitMQ on localhost.
// Arguments: prefix, phone, captcha answer.
import com.evlatra.otp.api.VerifyOTPClient;
import com.nhb.messaging.rabbit.producer.RabbitMQRPCProducer;
import com.rabbitmq.client.ConnectionFactory;
import otpservice.OTPServiceStandIn;

import java.nio.charset.StandardCharsets;

public class OTPExample {
    public static void main(String[] args) throws Exception {
        // The try-with-resources closes the connection, and with it the channels used by the
        // service and the producer, after the four calls finish.
        try (var connection = new ConnectionFactory().newConnection()) {
            // The service starts consuming the otp-example queue before the client publishes to
            // that same queue name.
            new OTPServiceStandIn(connection.createChannel(), "otp-example");
            var client = new VerifyOTPClient(new RabbitMQRPCProducer(connection, "otp-example", 5000));
            // args[0] is the prefix and args[1] the phone; get() waits for the reply.
            var otp = client.getOTP(args[0], args[1]).get();
            System.out.println("getOTP: " + otp);
            // Verifies the code just issued for the same prefix and phone, which the service
            // accepts once.
            System.out.println("verify: " + client.verify(args[0], args[1], otp.getOtp()).get());
            // The phone's UTF-8 bytes serve as the user id, and args[2] is the captcha answer; an
            // empty answer gets status 1.
            var userId = args[1].getBytes(StandardCharsets.UTF_8);
            System.out.println("sendOTP: " + client.sendOTP(userId, "captcha", args[2]).get());
            System.out.println("sendOTPForMerchant: " + client.sendOTPForMerchant(userId, "captcha", args[2]).get());
        }
    }
}

// Stand-in for the OTP service that consumes the client's queue; it answers get_otp, verify_otp and send_otp.
package otpservice;

import com.evlatra.otp.api.OTP;
import com.nhb.common.data.PuObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OTPServiceStandIn extends DefaultConsumer {
    private static final long VALID_MILLIS = 5 * 60 * 1000;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, OTP> issued = new ConcurrentHashMap<>();

    public OTPServiceStandIn(Channel channel, String queueName) throws IOException {
        super(channel);
        channel.queueDeclare(queueName, false, false, true, null);
        channel.basicConsume(queueName, true, this);
    }

    @Override
    public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        var replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId()).build();
        getChannel().basicPublish("", properties.getReplyTo(), replyProperties, answer(PuObject.fromBytes(body)).toBytes());
    }

    private PuObject answer(PuObject request) {
        var reply = new PuObject();
        reply.put("status", 0);
        var key = request.getString("prefix", "") + ":" + request.getString("verifiedPhone", "");
        var now = System.currentTimeMillis();
        switch (request.getString("command", "")) {
            case "get_otp" -> {
                var otp = new OTP(String.format("%06d", random.nextInt(1_000_000)), now + VALID_MILLIS);
                issued.put(key, otp);
                reply.put("data", otp.toPuObject());
            }
            case "verify_otp" -> {
                // A code verifies once: a match removes it.
                var kept = issued.get(key);
                reply.setBoolean("data", kept != null && kept.getExpiredTime() > now
                        && kept.getOtp().equals(request.getString("otp")) && issued.remove(key, kept));
            }
            case "send_otp" -> {
                var answer = request.getString("captchaAnswer", "");
                if (answer == null || answer.isEmpty()) {
                    reply.put("status", 1);
                    reply.setString("message", "captcha answer is missing");
                } else {
                    var userId = new String(Base64.getDecoder().decode(request.getString("userId")), StandardCharsets.UTF_8);
                    var to = request.getBoolean("isMerchant", false) ? "merchant " : "user ";
                    reply.setString("message", "OTP sent to " + to + userId);
                }
            }
            default -> reply.put("status", 1);
        }
        return reply;
    }
}

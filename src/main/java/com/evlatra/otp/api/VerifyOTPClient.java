/*
 * Sends OTP requests through a RabbitMQ RPC producer and turns the asynchronous replies into typed
 * futures. Each public method builds a PuObject whose command field selects the remote operation
 * and publishes it once. It then wraps the returned future in an RPCFutureTranslator, whose
 * translate method maps the raw reply. The producer is the only shared state, it is supplied by
 * the constructor, and the methods need no call order. A null reply becomes false for verification
 * and null for the other calls.
 */
package com.evlatra.otp.api;

import com.nhb.common.BaseLoggable;
import com.nhb.common.async.RPCFuture;
import com.nhb.common.async.translator.RPCFutureTranslator;
import com.nhb.common.data.PuElement;
import com.nhb.common.data.PuObject;
import com.nhb.messaging.rabbit.producer.RabbitMQRPCProducer;

import java.beans.ConstructorProperties;

public class VerifyOTPClient extends BaseLoggable {

        /**
         * Set once in the constructor and used by every request method.
         */
        private final RabbitMQRPCProducer producer;

        /**
         * Asks the remote side whether otp matches the code issued for prefix and verifiedPhone.
         * The future resolves to true only when the reply is a PuObject with status 0 and data
         * true.
         */
        public RPCFuture<Boolean> verify(String prefix, String verifiedPhone, String otp) {
                var req = new PuObject();
                req.setString("verifiedPhone", verifiedPhone);
                req.setString("command", "verify_otp");
                req.setString("prefix", prefix);
                req.setString("otp", otp);
                RPCFuture<PuElement> future = producer.publish(req);
                return new RPCFutureTranslator<PuElement, Boolean>(future) {
                        @Override
                        protected Boolean translate(final PuElement sourceResult) throws Exception {
                                // A null reply is logged together with the original future's
                                // failed cause and treated as not verified, rather than rethrown.
                                if (sourceResult == null) {
                                        getLogger().error("error from otp", future.getFailedCause());
                                        return false;
                                }
                                if (sourceResult instanceof PuObject) {
                                        var puo = (PuObject) sourceResult;
                                        // A missing status defaults to -1, so a reply without it
                                        // gives false. Status 1, or status 0 with data absent,
                                        // also gives false.
                                        if (puo.getInteger("status", -1) == 0) {
                                                return puo.getBoolean("data", false);
                                        }
                                }
                                return false;
                        }
                };
        }

        /**
         * Fetches the current code and its expiry for the phone. The reply holds them under a
         * nested data object, which is copied into an OTP.
         */
        public RPCFuture<OTP> getOTP(String prefix, String verifiedPhone) {
                var req = new PuObject();
                req.setString("verifiedPhone", verifiedPhone);
                req.setString("command", "get_otp");
                req.setString("prefix", prefix);
                RPCFuture<PuElement> future = producer.publish(req);
                return new RPCFutureTranslator<PuElement, OTP>(future) {
                        @Override
                        protected OTP translate(PuElement sourceResult) throws Exception {
                                // A null reply yields a null OTP rather than an exception, so
                                // callers must check the result.
                                if (sourceResult == null)
                                        return null;
                                var puo = (PuObject) sourceResult;
                                var data = puo.getPuObject("data");
                                return new OTP(data.getString("otp"), data.getLong("expiredTime"));
                        }
                };
        }

        /**
         * Builds the same request as sendOTP with isMerchant set to true, so the remote side can
         * treat userId as a merchant. The captcha key and answer are forwarded as given.
         */
        public RPCFuture<StatusAndMessage> sendOTPForMerchant(byte[] userId,
                        String captchaKey,
                        String captchaAnswer) {
                var params = new PuObject();
                params.setRaw("userId", userId);
                params.setString("command", "send_otp");
                params.setString("captchaKey", captchaKey);
                params.setString("captchaAnswer", captchaAnswer);
                params.setBoolean("isMerchant", true);

                RPCFuture<PuElement> future = producer.publish(params);
                return new RPCFutureTranslator<PuElement, StatusAndMessage>(future) {
                        @Override
                        protected StatusAndMessage translate(PuElement sourceResult) throws Exception {
                                if (sourceResult == null)
                                        return null;
                                var res = (PuObject) sourceResult;
                                var rs = new StatusAndMessage();
                                // Status is read without a default, while a missing message
                                // becomes null.
                                rs.setStatus(res.getInteger("status"));
                                rs.setMessage(res.getString("message", null));
                                return rs;
                        }
                };
        }

        /**
         * Requests that a code be sent for the raw userId bytes and passes the captcha answer to
         * the remote side. The future yields the reply's status and message.
         */
        public RPCFuture<StatusAndMessage> sendOTP(byte[] userId, String captchaKey, String captchaAnswer) {
                var params = new PuObject();
                params.setRaw("userId", userId);
                params.setString("command", "send_otp");
                params.setString("captchaKey", captchaKey);
                params.setString("captchaAnswer", captchaAnswer);

                RPCFuture<PuElement> future = producer.publish(params);
                return new RPCFutureTranslator<PuElement, StatusAndMessage>(future) {
                        @Override
                        protected StatusAndMessage translate(PuElement sourceResult) throws Exception {
                                if (sourceResult == null)
                                        return null;
                                var res = (PuObject) sourceResult;
                                var rs = new StatusAndMessage();
                                rs.setStatus(res.getInteger("status"));
                                rs.setMessage(res.getString("message", null));
                                return rs;
                        }
                };
        }

        /**
         * Records the parameter name for frameworks that bind constructor arguments by property
         * name.
         */
        @ConstructorProperties("producer")
        public VerifyOTPClient(RabbitMQRPCProducer producer) {
                this.producer = producer;
        }
}

// Stand-in for nhb-messaging's RabbitMQRPCProducer: hands RPC over RabbitMQ on to amqp-client's RpcClient.
package com.nhb.messaging.rabbit.producer;

import com.nhb.common.async.RPCFuture;
import com.nhb.common.data.PuElement;
import com.nhb.common.data.PuObject;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.RpcClient;
import com.rabbitmq.client.RpcClientParams;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class RabbitMQRPCProducer {
    private final RpcClient client;

    public RabbitMQRPCProducer(Connection connection, String queueName, int timeoutMillis) throws IOException {
        client = new RpcClient(new RpcClientParams().channel(connection.createChannel())
                .exchange("").routingKey(queueName).timeout(timeoutMillis));
    }

    // Calls off the caller's thread; a failed call resolves to null and keeps its cause.
    public RPCFuture<PuElement> publish(PuObject request) {
        var failedCause = new AtomicReference<Throwable>();
        var reply = CompletableFuture.supplyAsync(() -> {
            try {
                return PuObject.fromBytes(client.primitiveCall(request.toBytes()));
            } catch (Exception e) {
                failedCause.set(e);
                return null;
            }
        });
        return new RPCFuture<>() {
            @Override
            public PuElement get() throws InterruptedException, ExecutionException {
                return reply.get();
            }

            @Override
            public Throwable getFailedCause() {
                return failedCause.get();
            }
        };
    }
}

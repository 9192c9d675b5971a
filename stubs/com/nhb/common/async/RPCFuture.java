// Stand-in for nhb-common's RPCFuture: a result that comes later; a failed call gives null and keeps its cause.
package com.nhb.common.async;

import java.util.concurrent.ExecutionException;

public interface RPCFuture<V> {
    V get() throws InterruptedException, ExecutionException;

    Throwable getFailedCause();
}

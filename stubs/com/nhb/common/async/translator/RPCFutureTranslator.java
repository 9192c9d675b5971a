// Stand-in for nhb-common's RPCFutureTranslator: an RPCFuture whose result is translated from another's.
package com.nhb.common.async.translator;

import com.nhb.common.async.RPCFuture;
import lombok.RequiredArgsConstructor;

import java.util.concurrent.ExecutionException;

@RequiredArgsConstructor
public abstract class RPCFutureTranslator<S, T> implements RPCFuture<T> {
    private final RPCFuture<S> source;

    protected abstract T translate(S sourceResult) throws Exception;

    @Override
    public T get() throws InterruptedException, ExecutionException {
        S sourceResult = source.get();
        try {
            return translate(sourceResult);
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public Throwable getFailedCause() {
        return source.getFailedCause();
    }
}

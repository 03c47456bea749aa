// Stand-in for the mobile services' task API (not available from any registry).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A one-shot result; listeners run on the main thread once the producer calls setResult or setException. */
public class Task<T> {
    private final List<Object> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return addListener(listener);
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private synchronized Task<T> addListener(Object listener) {
        if (complete) {
            dispatch(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    private synchronized void finish(T value, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = error;
        for (Object listener : listeners) {
            dispatch(listener);
        }
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Object listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (exception == null && listener instanceof OnSuccessListener) {
                ((OnSuccessListener<T>) listener).onSuccess(result);
            } else if (exception != null && listener instanceof OnFailureListener) {
                ((OnFailureListener) listener).onFailure(exception);
            }
        });
    }
}

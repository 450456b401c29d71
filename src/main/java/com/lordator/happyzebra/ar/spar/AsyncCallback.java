/*
 * Callback for asynchronous work on T: success, failure, keyed progress.
 */
package com.lordator.happyzebra.ar.spar;

public interface AsyncCallback<T> {
    void onSuccess(T t);

    void onFail(Throwable t);

    void onProgress(String key, float value);
}

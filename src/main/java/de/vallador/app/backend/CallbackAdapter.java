/*
 * Adapts a Retrofit callback to one of three callback shapes from the common library, and passes
 * along up to two extra arguments fixed at construction. Each constructor sets only one target.
 * callCallback tries the plain target, then the bi target, then the tri target, and calls the
 * first non-null one.
 */
package de.vallador.app.backend;

import de.ralsalia.android.common.function.BiCallback;
import de.ralsalia.android.common.function.TriCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackAdapter<T, U, V> implements Callback<T> {

    private de.ralsalia.android.common.function.Callback<T> callback;

    private BiCallback<T, U> biCallback;
    private TriCallback<T, U, V> triCallback;
    private U firstArg;
    private V secondArg;

    public CallbackAdapter(de.ralsalia.android.common.function.Callback<T> callback) {
        this.callback = callback;
    }

    public CallbackAdapter(BiCallback<T, U> callback, U firstArg) {
        this.biCallback = callback;
        this.firstArg = firstArg;
    }

    public CallbackAdapter(TriCallback<T, U, V> callback, U firstArg, V secondArg) {
        this.triCallback = callback;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit leaves the body null for non-2xx responses, so such responses are reported as
        // errors rather than as success with a null result.
        if (response.body() == null) {
            this.callCallback(new IllegalArgumentException("Invalid response body"), null);
        } else {
            this.callCallback(null, response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network and conversion failures pass through unchanged, with a null result.
        this.callCallback(t, null);
    }

    private void callCallback(Throwable err, T response) {
        if (this.callback != null) {
            this.callback.onFinish(err, response);
            return;
        }
        if (this.biCallback != null) {
            this.biCallback.onFinish(err, response, this.firstArg);
            return;
        }
        // If the chosen callback was null at construction, every branch is skipped and the outcome
        // is silently dropped.
        if (this.triCallback != null) {
            this.triCallback.onFinish(err, response, this.firstArg, this.secondArg);
            return;
        }
    }
}

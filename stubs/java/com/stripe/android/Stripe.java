// Stand-in for com.stripe.android.Stripe (stripe-android, whose closure is not served on this
// machine): createCardToken posts the card to the card-token service named in the settings
// (AppConfig.cardTokenUrl, on this machine) and answers on the main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.theme.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Stripe {
    private static final OkHttpClient client = new OkHttpClient();
    private final String publishableKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createCardToken(Card card, final ApiResultCallback<Token> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("number", card.getNumber());
            body.put("exp_month", card.getExpMonth());
            body.put("exp_year", card.getExpYear());
            body.put("cvc", card.getCvc());
        } catch (JSONException e) {
            callback.onError(e);
            return;
        }
        // The card goes as a JSON body to AppConfig.cardTokenUrl, with the key as a bearer token,
        // while the real Stripe posts form-encoded card fields to its own token API.
        Request request = new Request.Builder()
                .url(AppConfig.cardTokenUrl)
                .header("Authorization", "Bearer " + publishableKey)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.has("error")) {
                        deliver(callback, null, new Exception(json.getJSONObject("error").getString("message")));
                    } else {
                        // Only the id is read from the answer, whereas a real Token also carries
                        // the card and the creation time.
                        deliver(callback, new Token(json.getString("id")), null);
                    }
                } catch (JSONException e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    private void deliver(final ApiResultCallback<Token> callback, final Token token, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }
}

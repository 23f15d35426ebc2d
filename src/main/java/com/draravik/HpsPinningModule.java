/*
 * Sends one HTTP request for JavaScript through OkHttp, pinning certificates on the URL's host,
 * and reports the result as a map. Calls queue on a single background thread, so requests run one
 * at a time in call order. Pins are normalized and at least two are required; headers and body are
 * copied into the request; the reply's status, body, lower-cased headers and connected IP are
 * resolved. Errors caught inside the task resolve, never reject, a map with ok false, a code, a
 * message, a timestamp and the last remote IP seen.
 */
package com.draravik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.text.StringsKt;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HpsPinningModule extends ReactContextBaseJavaModule {
  /**
   * One worker thread, so requests never overlap and run off the thread that invokes request.
   */
  private final ExecutorService executor;

  public HpsPinningModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.executor = Executors.newSingleThreadExecutor();
  }

  @Override
  public String getName() {
    return "HpsPinningModule";
  }

  @Override
  public void invalidate() {
    // Queued requests still finish; a later request() call throws RejectedExecutionException from
    // execute instead of resolving.
    executor.shutdown();
  }

  @ReactMethod
  public final void request(
      String url,
      String method,
      ReadableMap headers,
      String body,
      ReadableArray pins,
      Promise promise) {
    executor.execute(
        () -> {
          // ISO-8601 UTC time taken at task start, attached to every error payload.
          String timestamp = Instant.now().toString();
          // Shared with RemoteIpListener so the error branches can report the address of a
          // connection that failed; it stays null if no connection began.
          AtomicReference<String> remoteIp = new AtomicReference<>(null);
          try {
            // A malformed URL throws MalformedURLException, an IOException, and resolves
            // PINNED_REQUEST_IO_ERROR.
            URL parsed = new URL(url);
            String host = parsed.getHost();
            if (host == null || StringsKt.isBlank(host)) {
              promise.resolve(buildError("PINNING_BAD_URL", "Invalid URL", timestamp, null));
              return;
            }

            // Null and blank pins are dropped, the rest trimmed and given the sha256/ prefix if
            // absent; e.g. ' abc= ' becomes 'sha256/abc='.
            ArrayList<String> pinList = new ArrayList<>();
            if (pins != null) {
              int size = pins.size();
              for (int i = 0; i < size; i += 1) {
                String pin = pins.getString(i);
                if (pin != null) {
                  String trimmed = StringsKt.trim(pin).toString();
                  if (!trimmed.isEmpty()) {
                    // The prefix check is case-sensitive because ignoreCase is false.
                    if (!StringsKt.startsWith(trimmed, "sha256/", false)) {
                      trimmed = "sha256/" + trimmed;
                    }
                    pinList.add(trimmed);
                  }
                }
              }
            }

            // Pins are counted after filtering, so ['x', ' '] leaves one pin and stops here;
            // duplicate pins still count twice.
            if (pinList.size() < 2) {
              promise.resolve(
                  buildError(
                      "CERT_PIN_CONFIG_MISSING",
                      "At least primary and backup pins are required",
                      timestamp,
                      null));
              return;
            }

            // All pins bind to the exact parsed host; a handshake passes when the chain matches
            // any one of them.
            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
            for (String pin : pinList) {
              pinnerBuilder.add(host, pin);
            }
            CertificatePinner pinner = pinnerBuilder.build();

            // Records the IP address of each connection attempt for error reporting.
            OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(pinner)
                .eventListenerFactory(call -> new RemoteIpListener(remoteIp))
                .build();

            // OkHttp reparses the URL and throws IllegalArgumentException for non-HTTP schemes,
            // which resolves PINNED_REQUEST_FAILED.
            Request.Builder requestBuilder = new Request.Builder().url(url);
            if (headers != null) {
              ReadableMapKeySetIterator iterator = headers.keySetIterator();
              while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String value = headers.getString(key);
                if (value != null && !value.isEmpty()) {
                  requestBuilder.addHeader(key, value);
                }
              }
            }

            String normalizedMethod = StringsKt.trim(method).toString().toUpperCase(Locale.ROOT);
            RequestBody requestBody = null;
            // OkHttp refuses a body on GET and HEAD, so only other methods get one, sent as JSON
            // and empty when body is null.
            if (!normalizedMethod.equals("GET") && !normalizedMethod.equals("HEAD")) {
              String payload = body == null ? "" : body;
              requestBody =
                  RequestBody.Companion.create(
                      payload,
                      MediaType.Companion.get("application/json; charset=utf-8"));
            }

            requestBuilder.method(normalizedMethod, requestBody);

            // Closing the response releases the connection even if reading the body throws. Any
            // HTTP status, 404 or 500 included, counts as ok true.
            try (Response response = client.newCall(requestBuilder.build()).execute()) {
              WritableMap headerMap = Arguments.createMap();
              // names() holds each header once, case-insensitively, and header() gives its last
              // value, so repeated headers keep only the last.
              for (String name : response.headers().names()) {
                String key = name.toLowerCase(Locale.ROOT);
                headerMap.putString(key, response.header(name));
              }

              WritableMap responsePayload = Arguments.createMap();
              responsePayload.putBoolean("ok", true);
              responsePayload.putInt("status", response.code());
              ResponseBody bodyValue = response.body();
              responsePayload.putString("body", bodyValue != null ? bodyValue.string() : "");
              responsePayload.putMap("headers", headerMap);
              responsePayload.putString("remoteIp", remoteIp.get());
              promise.resolve(responsePayload);
            }
          } catch (SSLPeerUnverifiedException err) {
            promise.resolve(buildError("CERT_PIN_FAILURE", "Public key pin mismatch", timestamp, remoteIp.get()));
          } catch (IOException err) {
            String message = err.getMessage();
            promise.resolve(buildError(
                "PINNED_REQUEST_IO_ERROR",
                message == null ? "Network IO error" : message,
                timestamp,
                remoteIp.get()));
          } catch (Exception err) {
            String message = err.getMessage();
            promise.resolve(buildError(
                "PINNED_REQUEST_FAILED",
                message == null ? "Pinned request failed" : message,
                timestamp,
                remoteIp.get()));
          }
        });
  }

  /**
   * Common failure shape; remoteIp may be null when no connection was started.
   */
  private WritableMap buildError(
      String code,
      String message,
      String timestamp,
      String remoteIp) {
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("ok", false);
    payload.putString("errorCode", code);
    payload.putString("errorMessage", message);
    payload.putString("timestamp", timestamp);
    payload.putString("remoteIp", remoteIp);
    return payload;
  }
}

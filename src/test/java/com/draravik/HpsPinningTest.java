package com.draravik;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import okhttp3.CertificatePinner;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HpsPinningTest {
  private static final String BACKUP_PIN = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";

  private final HeldCertificate certificate =
      new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
  private final MockWebServer server = new MockWebServer();
  private HpsPinningModule module;

  @Before
  public void setUp() throws Exception {
    // The JVM trusts the server's certificate, so only the pins decide.
    File trustStore = File.createTempFile("trust", ".p12");
    trustStore.deleteOnExit();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setCertificateEntry("localhost", certificate.certificate());
    try (FileOutputStream out = new FileOutputStream(trustStore)) {
      keyStore.store(out, "secret".toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
    server.start();
    module = TestHost.module("HpsPinningModule");
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private Map<?, ?> request(String url, String... pins) throws Exception {
    WritableArray pinArray = Arguments.createArray();
    ((List<Object>) pinArray).addAll(List.of(pins));
    WritableMap headers = Arguments.createMap();
    headers.putString("X-Api-Key", "key");
    headers.putString("X-Empty", "");
    TestPromise promise = new TestPromise();
    module.request(url, " post", headers, "{\"a\":1}", pinArray, promise);
    return (Map<?, ?>) promise.await().value;
  }

  private String url() {
    return "https://localhost:" + server.getPort() + "/v1/items";
  }

  @Test
  public void pinnedRequestResolvesTheResponse() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(201).addHeader("X-Trace", "abc").setBody("created"));
    Map<?, ?> response = request(url(), CertificatePinner.pin(certificate.certificate()), BACKUP_PIN);
    assertEquals(true, response.get("ok"));
    assertEquals(201, response.get("status"));
    assertEquals("created", response.get("body"));
    assertEquals("abc", ((Map<?, ?>) response.get("headers")).get("x-trace"));
    assertEquals("127.0.0.1", response.get("remoteIp"));

    RecordedRequest recorded = server.takeRequest();
    assertEquals("POST", recorded.getMethod());
    assertEquals("key", recorded.getHeader("X-Api-Key"));
    assertEquals(null, recorded.getHeader("X-Empty"));
    assertEquals("{\"a\":1}", recorded.getBody().readUtf8());
  }

  @Test
  public void pinsThatDoNotNameTheCertificateFail() throws Exception {
    server.enqueue(new MockResponse());
    Map<?, ?> response = request(url(), BACKUP_PIN, "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB=");
    assertEquals(false, response.get("ok"));
    assertEquals("CERT_PIN_FAILURE", response.get("errorCode"));
  }

  @Test
  public void badRequestsResolveWithErrorCodes() throws Exception {
    String pin = CertificatePinner.pin(certificate.certificate());
    assertEquals("PINNING_BAD_URL", request("https:///v1/items", pin, BACKUP_PIN).get("errorCode"));
    assertEquals("CERT_PIN_CONFIG_MISSING", request(url(), pin, " ").get("errorCode"));

    String closedUrl = url();
    server.shutdown();
    Map<?, ?> response = request(closedUrl, pin, BACKUP_PIN);
    assertEquals("PINNED_REQUEST_IO_ERROR", response.get("errorCode"));
    assertEquals("127.0.0.1", response.get("remoteIp"));
  }
}

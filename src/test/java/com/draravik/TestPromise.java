/*
 * Records a module's promise outcome for the tests. A resolve keeps the value and any reject keeps
 * only the code. Either one releases a one-count latch, which await blocks on for up to 10 seconds
 * before failing the test.
 */
package com.draravik;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Takes a module's answer in JS's place. */
final class TestPromise implements Promise {
  private final CountDownLatch settled = new CountDownLatch(1);
  Object value;
  String code;

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled.countDown();
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, null, throwable);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    this.code = code;
    settled.countDown();
  }

  boolean isSettled() {
    return settled.getCount() == 0;
  }

  TestPromise await() throws InterruptedException {
    // Returns itself so a caller can read value or code straight after waiting.
    assertTrue("promise not settled", settled.await(10, TimeUnit.SECONDS));
    return this;
  }
}

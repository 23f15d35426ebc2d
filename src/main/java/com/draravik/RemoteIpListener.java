/*
 * Records, into an AtomicReference shared with the caller, the remote IP of each connection OkHttp
 * starts, so the caller can read it after the call succeeds or fails.
 */
package com.draravik;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.EventListener;

public final class RemoteIpListener extends EventListener {
  final AtomicReference<String> reference;

  RemoteIpListener(AtomicReference<String> reference) {
    super();
    this.reference = reference;
  }

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    InetAddress address = inetSocketAddress.getAddress();
    String hostAddress = address != null ? address.getHostAddress() : null;
    // This falls back to the host string when the address is unresolved. Each new attempt
    // overwrites the value, so the last attempt wins.
    reference.set(hostAddress != null ? hostAddress : inetSocketAddress.getHostString());
  }
}

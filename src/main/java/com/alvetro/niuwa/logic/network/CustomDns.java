/*
 * Resolves host names for OkHttp through dnsjava, after first putting extra resolvers behind the
 * default one. When dnsjava cannot resolve a name, the lookup falls back to the system resolver.
 */
package com.alvetro.niuwa.logic.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

public class CustomDns implements Dns {

  private static final String TAG = CustomDns.class.getSimpleName();
  /**
   * This flag is set before the setup is tried, so a failed setup is never retried.
   */
  private boolean resolversReady;

  @Override
  public List<InetAddress> lookup(String hostname) throws UnknownHostException {
    initResolvers();
    List<InetAddress> addresses;
    try {
      InetAddress address = Address.getByName(hostname);
      addresses = Collections.singletonList(address);
      return addresses;
    } catch (UnknownHostException e) {
      // Only UnknownHostException gets here. dnsjava gives one address, while the system lookup
      // may return several.
      addresses = Dns.SYSTEM.lookup(hostname);
      return addresses;
    }
  }

  // adds public DNS servers behind the system resolver, once
  private void initResolvers() {
    if (resolversReady) {
      return;
    }

    resolversReady = true;

    try {
      Resolver r1 = Lookup.getDefaultResolver();
      Resolver r2 = new SimpleResolver("1.2.4.8");
      Resolver r3 = new SimpleResolver("8.8.8.8");
      Resolver r4 = new SimpleResolver("8.8.4.4");
      Resolver[] rs = {r1, r2, r3, r4};
      // This replaces the process-wide default resolver that every later Lookup uses.
      Lookup.setDefaultResolver(new ExtendedResolver(rs));

    } catch (UnknownHostException e) {
      // ignored. Will use default DNS servers
    }
  }
}

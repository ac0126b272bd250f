/*
 * Replaces the JVM-wide default ProxySelector before each test and restores it afterwards, so the
 * resolver's answers depend only on the host: none.test gets no proxies, direct.test gets
 * NO_PROXY, and any other host an HTTP proxy followed by a SOCKS proxy. Every URI the resolver
 * asks about is recorded in asked, so a test can check what was queried.
 */
package us.zoom.androidlib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyResolverTest {
  private ProxySelector saved;
  private final List<URI> asked = new ArrayList<>();
  private Context context;

  @Before
  public void setSelector() {
    context = RuntimeEnvironment.getApplication();
    // The default is process-wide, so it is saved here to let restore() hand later tests the
    // selector they had before.
    saved = ProxySelector.getDefault();
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        asked.add(uri);
        if (uri.getHost().equals("none.test")) {
          return Collections.emptyList();
        }
        if (uri.getHost().equals("direct.test")) {
          return Collections.singletonList(Proxy.NO_PROXY);
        }
        // createUnresolved keeps these made-up host names as written, with no DNS lookup.
        return Arrays.asList(
            new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 8080)),
            new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("socks.test", 1080)));
      }

      @Override
      public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
      }
    });
  }

  @After
  public void restore() {
    ProxySelector.setDefault(saved);
  }

  @Test
  public void resolvesTheSelectorsProxies() {
    ProxyInfo[] proxies = ProxyResolver.getProxies(context, "https://www.example.test/a");
    assertEquals(2, proxies.length);
    assertEquals(Proxy.Type.HTTP, proxies[0].getProxyType());
    assertEquals("proxy.test", proxies[0].getHost());
    assertEquals(1080, proxies[1].getPort());
    assertEquals("http://proxy.test:8080;socks://socks.test:1080",
        ProxyResolver.getProxyString(context, "https://www.example.test/a"));
  }

  @Test
  public void directAndEmptyChoicesGiveEmptyStringsAndNull() {
    // A NO_PROXY choice gives an empty string.
    assertEquals("", ProxyResolver.getProxyString(context, "http://direct.test/"));
    // An empty choice gives null from getProxies, but getProxyString still turns it into an empty
    // string.
    assertNull(ProxyResolver.getProxies(context, "http://none.test/"));
    assertEquals("", ProxyResolver.getProxyString(context, "http://none.test/"));
  }

  @Test
  public void defaultProxiesAskForAPlainHttpUrl() {
    assertEquals(2, ProxyResolver.getDefaultProxies(context).length);
    // No URL is passed here, yet the last URI queried must use the http scheme.
    assertEquals("http", asked.get(asked.size() - 1).getScheme());
  }

  @Test(expected = IllegalArgumentException.class)
  public void malformedUrlThrows() {
    // The space in the host makes this an invalid URI, and the resolver is expected to throw
    // rather than return null.
    ProxyResolver.getProxies(context, "http://bad host/");
  }
}

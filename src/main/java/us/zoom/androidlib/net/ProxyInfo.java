package us.zoom.androidlib.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyInfo {
  private Proxy proxy;

  public ProxyInfo(Proxy proxy) {
    this.proxy = proxy;
  }

  public Proxy.Type getProxyType () {
    if (proxy == null) {
      return Proxy.Type.DIRECT;
    }

    return proxy.type();
  }

  @Nullable
  public String getHost() {
    if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
      return null;
    }
    // The cast assumes a non-DIRECT proxy's address is an InetSocketAddress; getHostName may do a
    // reverse lookup when the address was built from an IP.
    InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy.address();
    if (inetSocketAddress != null) {
      return inetSocketAddress.getHostName();
    }

    return null;
  }

  public int getPort() {
    if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
      // 0 stands for no port here.
      return 0;
    }
    InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy.address();
    if (inetSocketAddress != null) {
      return inetSocketAddress.getPort();
    }

    return 0;
  }

  @Override
  @NonNull
  public String toString() {
    Proxy.Type type = getProxyType();
    if (type == Proxy.Type.DIRECT || proxy == null) {
      return "";
    }

    String proxyName = null;
    if (type == Proxy.Type.HTTP) {
      proxyName = "http";
    } else if (type == Proxy.Type.SOCKS) {
      proxyName = "socks";
    }

    if (proxyName == null) {
      return "";
    }

    return proxyName + "://" + getHost() + ":" + getPort();
  }
}

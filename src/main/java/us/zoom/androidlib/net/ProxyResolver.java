/*
 * Asks the default ProxySelector which proxies apply to a URL and wraps each one in a ProxyInfo.
 * getProxyString joins their string forms with semicolons, and getDefaultProxies runs the same
 * lookup for a fixed http URL. The Context argument is passed along but never read.
 */
package us.zoom.androidlib.net;

import android.content.Context;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public class ProxyResolver {
    @SuppressWarnings("unused")
    private final static String TAG = "ProxyResolver";

    public static ProxyInfo[] getProxies(Context context, String url) {
        // URI.create throws IllegalArgumentException for a malformed url.
        URI uri = URI.create(url);
        return resolveProxies(context, uri);
    }

    public static String getProxyString(Context context, String url) {
        ProxyInfo[] proxyInfos = getProxies(context, url);
        // resolveProxies returns null when the selector yields no proxies.
        if ((proxyInfos == null) || (proxyInfos.length == 0)) {
            return "";
        }
        String proxyUrls = proxyInfos[0].toString();
        for (int i = 1; i < proxyInfos.length; i++) {
            proxyUrls = proxyUrls + ";" + proxyInfos[i].toString();
        }
        return proxyUrls;
    }

    private static ProxyInfo[] resolveProxies(Context context, URI uri) {
        List<Proxy> proxies = ProxySelector.getDefault().select(uri);
        if (proxies.size() > 0) {
            ProxyInfo[] proxyInfos = new ProxyInfo[proxies.size()];
            for (int i = 0; i < proxies.size(); i++) {
                Proxy proxy = proxies.get(i);
                proxyInfos[i] = new ProxyInfo(proxy);
            }
            return proxyInfos;
        }
        return null;
    }

    public static ProxyInfo[] getDefaultProxies(Context context) {
        // Selects proxies for a fixed http URL.
        return getProxies(context, "http://aafxbcfyfsghwcwu");
    }
}

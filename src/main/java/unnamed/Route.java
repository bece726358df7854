/*
 * Holds a final address, proxy and socket address that together describe one way to reach a
 * destination. The constructor rejects a null in any of the three, so the getters, equals and
 * hashCode can use the fields without null checks.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The route from this client to a destination address.
 */
public final class Route {

    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        if (address == null) {
            throw new NullPointerException("address == null");
        }
        if (proxy == null) {
            throw new NullPointerException("proxy == null");
        }
        if (socketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        }
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    public Address getAddress() {
        return address;
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * Returns true if this route tunnels HTTPS through an HTTP proxy.
     */
    public boolean usesHttpProxy() {
        // A DIRECT or SOCKS proxy, or an address without an SSL socket factory, gives false.
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    @Override public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so it returns false rather than throwing.
        if (obj instanceof Route) {
            Route other = (Route) obj;
            return address.equals(other.address)
                    && proxy.equals(other.proxy)
                    && socketAddress.equals(other.socketAddress);
        }
        return false;
    }

    @Override public int hashCode() {
        // Uses the same three fields that equals compares, with a seed of 17 and a factor of 31
        // per field, so equal routes hash equally.
        int result = 17;
        result = 31 * result + address.hashCode();
        result = 31 * result + proxy.hashCode();
        result = 31 * result + socketAddress.hashCode();
        return result;
    }
}

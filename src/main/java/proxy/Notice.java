/*
 * Lists the three proxy kinds: http, socks and socks4.
 */
package proxy;

public enum Notice {
    http,
    socks,
    socks4,
}

// Stands in for the terminal library's transport types.
package protocol;

public enum TransportType {
    SSH,
    Telnet
}

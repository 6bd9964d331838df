// Stands in for the terminal library's session protocols: what a terminal session's transport speaks.
package emulation;

public enum SessionProtocol {
    SSH,
    Telnet,
    MOSH,
    Local,
    Serial
}

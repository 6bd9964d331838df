package connection;

/**
 * Protocol of a connection; both_ssh_telnet is a host that has both an SSH and a Telnet config,
 * none a host that has neither.
 */
public enum ConnectionType {
    ssh,
    telnet,
    both_ssh_telnet,
    local,
    serial,
    none
}

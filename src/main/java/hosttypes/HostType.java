package hosttypes;

/**
 * Where a connection runs: a local shell on the device or a remote machine.
 */
public enum HostType {
    local,
    remote
}

package com.server.auditor.ssh.client.models;

/**
 * A cloud storage bucket offered as a place to connect to in a connection list.
 */
public class HostBucketWrapper {
}

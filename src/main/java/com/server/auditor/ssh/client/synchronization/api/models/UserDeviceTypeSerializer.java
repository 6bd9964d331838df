/*
 * Supplies one shared serializer instance for UserDeviceType, built through the annotated-enum
 * base class.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import app.util.AnnotatedEnumSerializer;

public final class UserDeviceTypeSerializer extends AnnotatedEnumSerializer {
    public static final int $stable = 0;
    public static final UserDeviceTypeSerializer INSTANCE = new UserDeviceTypeSerializer();

    private UserDeviceTypeSerializer() {
        // UNKNOWN is passed to the base constructor alongside every constant.
        super(UserDeviceType.values(), UserDeviceType.UNKNOWN);
    }
}

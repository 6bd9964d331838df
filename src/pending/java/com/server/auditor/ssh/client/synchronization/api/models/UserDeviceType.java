package com.server.auditor.ssh.client.synchronization.api.models;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerialName;
import kotlinx.serialization.Serializable;

/**
 * Serialization goes through the custom serializer, which uses these SerialName strings as the
 * wire values.
 */
@Serializable(with = UserDeviceTypeSerializer.class)
public enum UserDeviceType {
    @SerialName("iPhone")
    IPHONE,

    @SerialName("Google")
    GOOGLE,

    @SerialName("Chrome")
    CHROME,

    @SerialName("Desktop")
    DESKTOP,

    @SerialName("Amazon")
    AMAZON,

    @SerialName("AccountManagement")
    ACCOUNT_MANAGEMENT,

    /**
     * Values not listed here decode to UNKNOWN instead of failing.
     */
    @SerialName("Unknown")
    UNKNOWN;

    private static final EnumEntries<UserDeviceType> entries = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    /**
     * PUBLICATION mode lets racing threads each build the value, but all of them get the one
     * shared serializer instance.
     */
    private static final Lazy<KSerializer<UserDeviceType>> cachedSerializerDelegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Function0<KSerializer<UserDeviceType>>() {
        @Override
        public final KSerializer<UserDeviceType> invoke() {
            return UserDeviceTypeSerializer.INSTANCE;
        }
    });

    public static EnumEntries<UserDeviceType> getEntries() {
        return entries;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The cast is unchecked; it relies on the lazy delegate only ever holding the
         * UserDeviceTypeSerializer singleton.
         */
        private final KSerializer<UserDeviceType> getCachedSerializer() {
            return (KSerializer) UserDeviceType.cachedSerializerDelegate.getValue();
        }

        public final KSerializer<UserDeviceType> serializer() {
            return getCachedSerializer();
        }
    }
}

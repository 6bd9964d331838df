/*
 * Decides whether an exception counts as network-related by comparing its runtime class with a
 * fixed set of java.net and javax.net.ssl exception classes. The check is called through the
 * Companion object and keeps no state between calls.
 */
package com.server.auditor.ssh.client.synchronization;

import kotlin.collections.SetsKt;

import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * Has no instance members; callers use NetworkExceptionChecker.Companion.
 */
public final class NetworkExceptionChecker {
    public static final int $stable = 0;
    public static final NetworkExceptionChecker.Companion Companion = new NetworkExceptionChecker.Companion((DefaultConstructorMarker)null);
    
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
            super();
        }

        /**
         * The set of classes is rebuilt on every call. Example: a SocketTimeoutException or
         * SSLHandshakeException returns true, while a plain IOException returns false even though
         * every listed type extends it. A null argument throws NullPointerException from
         * getClass().
         */
        public final boolean isNetworkRelatedException(Exception exception) {
            // Matches the exact runtime class only, subclasses are not included
            return SetsKt.setOf(new KClass[]{Reflection.getOrCreateKotlinClass(UnknownHostException.class), Reflection.getOrCreateKotlinClass(ConnectException.class), Reflection.getOrCreateKotlinClass(HttpRetryException.class), Reflection.getOrCreateKotlinClass(MalformedURLException.class), Reflection.getOrCreateKotlinClass(NoRouteToHostException.class), Reflection.getOrCreateKotlinClass(PortUnreachableException.class), Reflection.getOrCreateKotlinClass(ProtocolException.class), Reflection.getOrCreateKotlinClass(SocketException.class), Reflection.getOrCreateKotlinClass(SocketTimeoutException.class), Reflection.getOrCreateKotlinClass(UnknownServiceException.class), Reflection.getOrCreateKotlinClass(URISyntaxException.class), Reflection.getOrCreateKotlinClass(SSLException.class), Reflection.getOrCreateKotlinClass(SSLHandshakeException.class)})
                    .contains(Reflection.getOrCreateKotlinClass(exception.getClass()));
        }
    }
}

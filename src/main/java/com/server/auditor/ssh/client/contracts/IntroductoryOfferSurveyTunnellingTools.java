/*
 * Models three fixed tunnelling-tool answers as Parcelable singletons. Each subclass writes one
 * int marker. Its creator reads that int back only to advance the parcel, then returns the shared
 * INSTANCE, so identity comparisons still hold after a round trip. The base class has a private
 * no-argument constructor, reached only through the public marker constructor that subclasses call
 * with null.
 */
package com.server.auditor.ssh.client.contracts;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class IntroductoryOfferSurveyTunnellingTools implements Parcelable {
    public static final int $stable = 0;

    public static final class AgentForwarding extends IntroductoryOfferSurveyTunnellingTools {
        public static final Parcelable.Creator<AgentForwarding> CREATOR;
        public static final int $stable;
        /**
         * This field initializer runs before the static block below, so CREATOR is still null
         * while this constructor runs; the constructor never reads it.
         */
        public static final AgentForwarding INSTANCE = new AgentForwarding();

        @Override // android.os.Parcelable
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        private AgentForwarding() {
            super(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            Intrinsics.checkNotNullParameter(out, "out");
            // The value carries no data; it is written only so the matching read keeps the parcel
            // position aligned.
            out.writeInt(1);
        }

        static {
            CREATOR = new AgentForwardingCreator();
            $stable = 8;
        }

        public static final class AgentForwardingCreator implements Parcelable.Creator<AgentForwarding> {
            @Override
            public AgentForwarding createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Consumes the marker written by writeToParcel so that later reads from the same
                // parcel start at the right offset; its value is ignored.
                parcel.readInt();
                // Returning the singleton instead of a new object keeps a single AgentForwarding,
                // so == comparisons hold after unparcelling.
                return AgentForwarding.INSTANCE;
            }

            @Override // android.os.Parcelable.Creator
            public AgentForwarding[] newArray(int size) {
                // Every element starts as null.
                return new AgentForwarding[size];
            }
        }
    }

    public static final class JumpHosts extends IntroductoryOfferSurveyTunnellingTools {
        public static final Parcelable.Creator<JumpHosts> CREATOR;
        public static final int $stable;
        public static final JumpHosts INSTANCE = new JumpHosts();

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        private JumpHosts() {
            super(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            Intrinsics.checkNotNullParameter(out, "out");
            // Uses the same single-int marker as AgentForwarding; JumpHostsCreator must read
            // exactly one int to match it.
            out.writeInt(1);
        }

        static {
            CREATOR = new JumpHostsCreator();
            $stable = 8;
        }

        public static final class JumpHostsCreator implements Parcelable.Creator<JumpHosts> {
            @Override
            public JumpHosts createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                parcel.readInt();
                return JumpHosts.INSTANCE;
            }

            @Override // android.os.Parcelable.Creator
            public JumpHosts[] newArray(int size) {
                return new JumpHosts[size];
            }
        }
    }

    public static final class HttpSocksProxy extends IntroductoryOfferSurveyTunnellingTools {
        public static final Parcelable.Creator<HttpSocksProxy> CREATOR;
        public static final int $stable;
        public static final HttpSocksProxy INSTANCE = new HttpSocksProxy();

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        private HttpSocksProxy() {
            super(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            Intrinsics.checkNotNullParameter(out, "out");
            // Uses the same one-int marker, read back and discarded by HttpSocksProxyCreator.
            out.writeInt(1);
        }

        static {
            CREATOR = new HttpSocksProxyCreator();
            $stable = 8;
        }

        public static final class HttpSocksProxyCreator implements Parcelable.Creator<HttpSocksProxy> {
            @Override
            public HttpSocksProxy createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                parcel.readInt();
                return HttpSocksProxy.INSTANCE;
            }

            @Override // android.os.Parcelable.Creator
            public HttpSocksProxy[] newArray(int size) {
                return new HttpSocksProxy[size];
            }
        }
    }

    // Constructor taking the default-constructor marker; used by the subclasses.
    public IntroductoryOfferSurveyTunnellingTools(DefaultConstructorMarker marker) {
        // Ignores the marker and delegates to the private constructor, which has no state to set.
        this();
    }

    private IntroductoryOfferSurveyTunnellingTools() {
    }
}

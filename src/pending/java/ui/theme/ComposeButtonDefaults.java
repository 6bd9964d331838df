/*
 * Supplies button styling defaults through a singleton: a corner shape built from a dimension
 * resource, a set of four button colours whose omitted arguments fall back to colour resources,
 * and a ripple theme whose colour and alpha depend on the boolean from p.i_2.a. Each method starts
 * with composer.z and ends with composer.Q using one fixed integer key, and wraps its work in
 * n_2.T and n_2.S calls that run only while n_2.I() returns true.
 */
package ui.theme;

import b0.l_2;
import b0.n_2;

import com.server.auditor.ssh.client.R;

import j1.f_2;

import r0.l4_2;
import r0.m1_2;

import v.h_2;
import v.i_2;

public final class ComposeButtonDefaults {

    public static final ComposeButtonDefaults INSTANCE = new ComposeButtonDefaults();

    public static final class DarkRippleTheme implements z.l_2 {

        public static final DarkRippleTheme INSTANCE = new DarkRippleTheme();

        private DarkRippleTheme() {}

        // Ripple alpha
        @Override
        public z.f_2 b(l_2 composer, int i) {
            composer.z(334644869);
            if (n_2.I()) {
                n_2.T(334644869, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.DarkRippleTheme.rippleAlpha (ComposeButton.kt:338)");
            }
            // The boolean from p.i_2.a is negated before it is passed on.
            z.f_2 rippleAlpha = z.l_2.a.a(m1_2.b.a(), !p.i_2.a(composer, 0));
            if (n_2.I()) {
                n_2.S();
            }
            composer.Q();
            return rippleAlpha;
        }

        // Default ripple color
        @Override
        public long a(l_2 composer, int i) {
            composer.z(-143503296);
            if (n_2.I()) {
                n_2.T(-143503296, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.DarkRippleTheme.defaultColor (ComposeButton.kt:329)");
            }
            // True from p.i_2.a picks colorDarkGreyTransparent, false picks
            // colorLightGreyTransparent.
            long color = j1.b_2.a(p.i_2.a(composer, 0) ? R.color.colorDarkGreyTransparent : R.color.colorLightGreyTransparent, composer, 0);
            if (n_2.I()) {
                n_2.S();
            }
            composer.Q();
            return color;
        }
    }

    private ComposeButtonDefaults() {}

    public final l4_2 getShape(l_2 composer, int i) {
        composer.z(-1653301292);
        if (n_2.I()) {
            n_2.T(-1653301292, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.<get-shape> (ComposeButton.kt:308)");
        }
        h_2 shape = i_2.c(f_2.a(R.dimen.materialButtonCornerRadius, composer, 6));
        if (n_2.I()) {
            n_2.S();
        }
        composer.Q();
        return shape;
    }

    public final androidx.compose.material3.a_2 appButtonColor(long j, long j2, long j3, long j4, l_2 composer, int i, int i2) {
        composer.z(1942142570);
        // Each set bit of i2 replaces one colour argument with its resource colour: 1 enabled
        // background, 2 enabled text, 4 disabled background, 8 disabled text; i2 = 5 replaces j
        // and j3.
        if ((i2 & 1) != 0) {
            j = j1.b_2.a(R.color.colorEnabledButtonBackground, composer, 6);
        }
        if ((i2 & 2) != 0) {
            j2 = j1.b_2.a(R.color.colorEnabledButtonText, composer, 6);
        }
        if ((i2 & 4) != 0) {
            j3 = j1.b_2.a(R.color.colorDisabledButtonBackground, composer, 6);
        }
        if ((i2 & 8) != 0) {
            j4 = j1.b_2.a(R.color.colorDisabledButtonText, composer, 6);
        }
        if (n_2.I()) {
            n_2.T(1942142570, i, -1, "com.server.auditor.ssh.client.ui.theme.ComposeButtonDefaults.appButtonColor (ComposeButton.kt:318)");
        }
        // The mask 8190 keeps bits 1 to 12 of i, and b_2.o shifted left by 12 is ORed in.
        androidx.compose.material3.a_2 colors = androidx.compose.material3.b_2.a.a(j, j2, j3, j4, composer, (i & 7168) | (i & 14 | i & 112 | i & 896) | (androidx.compose.material3.b_2.o << 12), 0);
        if (n_2.I()) {
            n_2.S();
        }
        composer.Q();
        return colors;
    }
}

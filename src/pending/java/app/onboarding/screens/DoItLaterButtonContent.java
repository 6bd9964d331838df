/*
 * Stateless singleton that supplies the label content for the "do it later" button. The static
 * INSTANCE is wrapped once by OnboardingButtonSingletons under the same integer key, 1844620794,
 * that render passes to its tracing call. p0 unpacks three untyped arguments and forwards them to
 * render.
 */
package app.onboarding.screens;

import androidx.compose.material3.y_2;

import com.server.auditor.ssh.client.R;

import go.k0_2;

import j1.h_2;

import so.q_2;

final class DoItLaterButtonContent extends to.t_2 implements q_2 {
    public static final DoItLaterButtonContent INSTANCE = new DoItLaterButtonContent();

    DoItLaterButtonContent() {
        super(3);
    }

    /**
     * Rendering is skipped only when ($changed & 0x51) equals 16, that is, bit 0x10 is set and
     * bits 0x01 and 0x40 are clear, and the composer check also passes. For example, 16 qualifies,
     * while 17 and 80 do not.
     */
    public final void render(s.u_2 $this$TransparentTermiusButton, b0.l_2 $composer, int $changed) {
        to.s_2.f($this$TransparentTermiusButton, "$this$TransparentTermiusButton");
        // Skip recomposition when nothing changed and the composer allows skipping
        if (($changed & 0x51) == 16 && $composer.j()) {
            $composer.K();
        } else {
            if (b0.n_2.I()) {
                b0.n_2.T(1844620794, $changed, -1, "com.server.auditor.ssh.client.fragments.ComposableSingletons$SetupTeamVaultOnboardingScreenKt.lambda-1.<anonymous> (SetupTeamVaultOnboardingScreen.kt:310)");
            }

            // Looks up the do_it_later_btn_label string resource through the composer and passes
            // it on with every other argument left at its zero or null value.
            y_2.b(h_2.b(R.string.do_it_later_btn_label, $composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (b0.n_2.I()) {
                b0.n_2.S();
            }
        }
    }

    /**
     * A wrong argument type throws ClassCastException before render runs.
     */
    @Override
    public Object p0(Object receiver, Object composer, Object changed) {
        this.render((s.u_2) receiver, (b0.l_2) composer, ((Number) changed).intValue());
        return k0_2.a;
    }
}

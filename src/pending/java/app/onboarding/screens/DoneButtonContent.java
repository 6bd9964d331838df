/*
 * Stateless singleton that supplies the label content for the "done" button, built the same way as
 * the do-it-later content but with the R.string.done resource. SetupTeamVaultSuccessComposables
 * wraps INSTANCE under the same key, 777809700, that render uses for tracing. p0 casts its three
 * arguments and forwards them to render.
 */
package app.onboarding.screens;

import androidx.compose.material3.y_2;

import com.server.auditor.ssh.client.R;

import go.k0_2;

import j1.h_2;

import so.q_2;

final class DoneButtonContent extends to.t_2 implements q_2 {
    public static final DoneButtonContent INSTANCE = new DoneButtonContent();

    DoneButtonContent() {
        super(3);
    }

    /**
     * Rendering is skipped only when ($changed & 0x51) == 16 and the composer check passes; for
     * example, $changed = 16 qualifies and 17 does not.
     */
    public final void render(s.u_2 $this$AccentTermiusButton, b0.l_2 $composer, int $changed) {
        to.s_2.f($this$AccentTermiusButton, "$this$AccentTermiusButton");
        // Skip recomposition when nothing changed and the composer allows skipping
        if (($changed & 0x51) == 16 && $composer.j()) {
            $composer.K();
        } else {
            if (b0.n_2.I()) {
                b0.n_2.T(777809700, $changed, -1, "com.server.auditor.ssh.client.fragments.ComposableSingletons$SetupTeamVaultSuccessScreenKt.lambda-1.<anonymous> (SetupTeamVaultSuccessScreen.kt:415)");
            }

            // The R.string.done label is resolved through the composer and passed on with all
            // other arguments at defaults.
            y_2.b(h_2.b(R.string.done, $composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (b0.n_2.I()) {
                b0.n_2.S();
            }
        }
    }

    @Override
    public Object p0(Object receiver, Object composer, Object changed) {
        this.render((s.u_2) receiver, (b0.l_2) composer, ((Number) changed).intValue());
        return k0_2.a;
    }
}

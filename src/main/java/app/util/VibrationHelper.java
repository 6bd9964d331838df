/*
 * Vibrates for a given duration. From API 26 it uses a one-shot VibrationEffect, where -1 is
 * VibrationEffect.DEFAULT_AMPLITUDE; on older versions it uses the plain duration call.
 */
package app.util;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class VibrationHelper {
      public static final void vibrate(final Vibrator vibrator, final long milliseconds) {
          if (Build.VERSION.SDK_INT >= 26) {
              vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, -1));
          } else {
              vibrator.vibrate(milliseconds);
          }
      }
  }

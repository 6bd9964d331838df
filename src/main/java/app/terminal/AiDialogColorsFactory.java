/*
 * Derives the four colors of the AI dialog from two theme colors, the main background and a second
 * color used for text and accents. buildColors keeps the second color's RGB and only swaps its
 * alpha to get the field, placeholder and active button colors, while the dialog background is a
 * fixed blend of both inputs. Results come back as an AiDialogColors value with field-by-field
 * equality.
 */
package app.terminal;

import androidx.core.graphics.ColorUtils;

import kotlin.math.MathKt;

public final class AiDialogColorsFactory {
    public static final AiDialogColorsFactory INSTANCE = new AiDialogColorsFactory();

    /**
     * About 10% and 25% of full opacity: 25.5 rounds to 26, and 255 * 0.25 = 63.75 rounds to 64.
     */
    private static final int ALPHA_LOW = MathKt.roundToInt(25.5F);
    private static final int ALPHA_HIGH = MathKt.roundToInt(255 * 0.25f);

    public final AiDialogColors buildColors(int background, int secondBackground) {
        // Alpha is forced to 255 before blending, so a translucent second color cannot thin the
        // blended dialog background's alpha.
        int secondBackgroundOpaque = ColorUtils.setAlphaComponent(secondBackground, 255);
        // 127 is roughly half opacity.
        int secondTextColor = ColorUtils.setAlphaComponent(secondBackground, 127);
        // Ratio 0.2 takes 80% of background and 20% of the second color per channel; black with
        // white gives 0.2 * 255 = 51 per channel, i.e. 0xFF333333.
        int backgroundMixed = ColorUtils.blendARGB(background, secondBackgroundOpaque, 0.2F);
        int secondBackgroundColor = ColorUtils.setAlphaComponent(secondBackground, ALPHA_LOW);
        int secondBackgroundColorTransparency = ColorUtils.setAlphaComponent(secondBackground, ALPHA_HIGH);
        // Argument order maps the blend to dialogBackground, the 26-alpha color to
        // fieldBackground, the 127-alpha color to placeholderColor and the 64-alpha color to
        // activeButtonBackground.
        return new AiDialogColors(backgroundMixed, secondBackgroundColor, secondTextColor, secondBackgroundColorTransparency);
    }

    private AiDialogColorsFactory() {
    }

    public static final class AiDialogColors {

        private final int dialogBackground;
        private final int fieldBackground;
        private final int placeholderColor;
        private final int activeButtonBackground;

        public AiDialogColors(int dialogBackground, int fieldBackground, int placeholderColor, int activeButtonBackground) {
            this.dialogBackground = dialogBackground;
            this.fieldBackground = fieldBackground;
            this.placeholderColor = placeholderColor;
            this.activeButtonBackground = activeButtonBackground;
        }

        public final int getActiveButtonBackground() {
            return activeButtonBackground;
        }

        public final int getDialogBackground() {
            return dialogBackground;
        }

        public final int getFieldBackground() {
            return fieldBackground;
        }

        public final int getPlaceholderColor() {
            return placeholderColor;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AiDialogColors)) {
                return false;
            }
            AiDialogColors buildColorsData = (AiDialogColors) other;
            if (dialogBackground != buildColorsData.getDialogBackground()) {
                return false;
            }
            if (fieldBackground != buildColorsData.getFieldBackground()) {
                return false;
            }
            if (placeholderColor != buildColorsData.getPlaceholderColor()) {
                return false;
            }
            return activeButtonBackground == buildColorsData.getActiveButtonBackground();
        }

        public int hashCode() {
            return ((Integer.hashCode(dialogBackground) * 31 + Integer.hashCode(fieldBackground)) * 31
                    + Integer.hashCode(placeholderColor)) * 31 + Integer.hashCode(activeButtonBackground);
        }

        public String toString() {
            return "AiDialogColors(dialogBackground=" + dialogBackground + ", fieldBackground=" + fieldBackground
                    + ", placeholderColor=" + placeholderColor + ", activeButtonBackground=" + activeButtonBackground + ")";
        }
    }

}

/*
 * Pairs attribute id arrays with index constants that give each attribute's position in its array;
 * for example, SignInButton_scopeUris is 2, the third entry of SignInButton.
 */
package app.styles;

public abstract class StyleableAttrs {
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] LoadingImageView = {
            2130968831, 2130969258, 2130969259
    };

    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {
            2130968770, 2130968909, 2130969785
    };
}

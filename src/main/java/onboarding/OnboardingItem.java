package onboarding;

import analytics.AnalyticsScreen;

/**
 * One feature shown on the onboarding screen. The icon is a drawable id, or a theme attribute
 * pointing at one when isIconAttr is true.
 */
public final class OnboardingItem {
    private final int titleRes;
    private final int descriptionRes;
    private final int iconRes;
    private final AnalyticsScreen.ScreenType screenType;
    private final boolean isIconAttr;

    public OnboardingItem(int titleRes, int descriptionRes, int iconRes,
                          AnalyticsScreen.ScreenType screenType, boolean isIconAttr) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
        this.screenType = screenType;
        this.isIconAttr = isIconAttr;
    }

    public int titleRes() {
        return titleRes;
    }

    public int descriptionRes() {
        return descriptionRes;
    }

    public int iconRes() {
        return iconRes;
    }

    public AnalyticsScreen.ScreenType screenType() {
        return screenType;
    }

    public boolean isIconAttr() {
        return isIconAttr;
    }
}

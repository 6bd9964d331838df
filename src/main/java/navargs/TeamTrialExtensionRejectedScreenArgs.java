/*
 * Navigation arguments holding one required int, joinedMembersCount, which fromBundle copies from
 * a Bundle into a map. equals, hashCode and toString all read it through the getter.
 */
package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamTrialExtensionRejectedScreenArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private TeamTrialExtensionRejectedScreenArgs() {
    }

    @SuppressWarnings("unchecked")
    public static TeamTrialExtensionRejectedScreenArgs fromBundle(Bundle bundle) {
        TeamTrialExtensionRejectedScreenArgs __result = new TeamTrialExtensionRejectedScreenArgs();
        // Sets the class loader so values in the bundle are resolved with this class's loader.
        bundle.setClassLoader(TeamTrialExtensionRejectedScreenArgs.class.getClassLoader());
        // A missing key fails at once with IllegalArgumentException, because there is no default.
        if (bundle.containsKey("joinedMembersCount")) {
            int joinedMembersCount;
            joinedMembersCount = bundle.getInt("joinedMembersCount");
            // Autoboxed to Integer in the map; the getter unboxes it.
            __result.arguments.put("joinedMembersCount", joinedMembersCount);
        } else {
            throw new IllegalArgumentException("Required argument \"joinedMembersCount\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    public int getJoinedMembersCount() {
        // Throws NullPointerException if the key is absent, though fromBundle, the only way to
        // create an instance, always puts it.
        return (int) arguments.get("joinedMembersCount");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TeamTrialExtensionRejectedScreenArgs that = (TeamTrialExtensionRejectedScreenArgs) object;
        // Key presence is compared first, so the getters below run only when both sides agree.
        if (arguments.containsKey("joinedMembersCount") != that.arguments.containsKey("joinedMembersCount")) {
            return false;
        }
        if (getJoinedMembersCount() != that.getJoinedMembersCount()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // For example, a count of 4 gives 31 * 1 + 4 = 35.
        result = 31 * result + getJoinedMembersCount();
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialExtensionRejectedScreenArgs{" +
                "joinedMembersCount=" + getJoinedMembersCount() +
                "}";
    }
}

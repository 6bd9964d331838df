/*
 * Gives the hub tests a set of static steps that drive the navigation-drawer activity under
 * Robolectric as a user would, and read back what it shows. Nearly every action ends by idling the
 * main looper, so posted work such as fragment transactions has run before the next step reads the
 * screen. Lookups walk view trees: viewWithText finds the first shown TextView with the text,
 * rowOf climbs from it to the list's item view, and await polls a supplier between idles until it
 * gives a non-null value. The colour helpers draw views into bitmaps to measure fills and
 * contrast, and telnetServer opens a local socket for connection tests.
 */
package hosts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.di.DependencyContainer;

/**
 * What the tests of the hosts section and its editors do on the hub's screen: start it, tap and
 * type as a user does, and read what it shows.
 */
public final class HubScreen {

    private HubScreen() {
    }

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs work
     * posted during startup, so callers get a screen that has already settled.
     */
    static SshNavigationDrawerActivity startHub() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The device's part: binding the session storage service hands the app the service's binder.
     */
    static void bindSessionService() {
        // setupService creates the service and runs its onCreate. Its onBind binder is registered
        // with the shadow application for that component, so a later bindService to it receives
        // this binder; tests call this before startHub.
        SessionStorageService service = Robolectric.setupService(SessionStorageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SessionStorageService.class),
                service.onBind(new Intent()));
    }

    /**
     * Writes the stored api_key record and the pro_mode flag directly. Callers run it before the
     * hub starts, so the screens read them from the first load; commit writes the flag before
     * returning.
     */
    public static void signInWithAPaidPlan() {
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.getKeyValueStorage().put("api_key",
                "{\"username\":\"me@example.org\",\"token\":\"t\",\"salt\":\"s\",\"hmacSalt\":\"h\"}"
                        .getBytes(StandardCharsets.UTF_8));
        storage.getInsensitiveKeyValueRepository().edit().putBoolean("pro_mode", true).commit();
    }

    static long saveHost(String alias, String address, SshProperties sshProperties) {
        // Host takes the address before the alias, the reverse of this method's parameters. The
        // group and the other nullable parts are left empty, so the host is listed at the top
        // level.
        return saveHost(new Host(address, alias, sshProperties, null, null, null, false));
    }

    static long saveHost(Host host) {
        DependencyContainer container = DependencyContainer.getInstance();
        // Saves through the hosts API adapter with no extra items and returns the new id, which
        // tests later pass to getHostById.
        return container.getHostsApiAdapter(container.getSyncServiceHelper()).saveHost(host, null, Collections.emptyList());
    }

    static void openAddSheetChoice(SshNavigationDrawerActivity activity, int choiceId) {
        // The tap on the floating button adds the choice sheet as a child of the content fragment.
        // Index 0 takes it as the first child, so this step relies on no other child fragment
        // coming first.
        activity.findViewById(R.id.material_fab).performClick();
        idle();
        Fragment sheet = content(activity).getChildFragmentManager().getFragments().get(0);
        sheet.requireView().findViewById(choiceId).performClick();
        idle();
    }

    public static Fragment content(SshNavigationDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Opens a section from the drawer as a user does, from its upper menu or, as Settings, its lower one.
     */
    public static void openSection(SshNavigationDrawerActivity activity, int navItemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens and closes the drawer with animation off, so no animation has to run before the
        // menu action takes effect.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView menu = activity.findViewById(R.id.nav_view);
        // An item that is missing from the upper menu is looked for in the lower one. For example,
        // the Settings item is not found in nav_view, so nav_view_bottom performs it.
        menu = menu.getMenu().findItem(navItemId) != null ? menu : activity.findViewById(R.id.nav_view_bottom);
        menu.getMenu().performIdentifierAction(navItemId, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * Starts the hub and opens Settings from the drawer.
     */
    static SshNavigationDrawerActivity openSettings() {
        SshNavigationDrawerActivity activity = startHub();
        openSection(activity, R.id.settings_nav_item);
        return activity;
    }

    /**
     * Lets the main looper run while the server answers, until the value is there.
     */
    static <T> T await(Supplier<T> value, String what) {
        // Polls for at most 60 seconds, about every 50 ms. A value that appears after 120 ms is
        // read on roughly the third pass. Once the deadline passes, fail throws an AssertionError,
        // which ends the loop.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                // The sleep gives background threads, such as a server's replies, time to deliver.
                // An interrupt is turned into a test failure.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        // Runs the tasks that are already due on the paused main looper. Tasks scheduled for a
        // later time wait until the clock is advanced, as tap does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View screen, int inputId, String text) {
        ((EditText) screen.findViewById(inputId)).setText(text);
    }

    static void type(SshNavigationDrawerActivity activity, int inputId, String text) {
        type(activity.getWindow().getDecorView(), inputId, text);
    }

    static String text(View screen, int viewId) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    static String text(SshNavigationDrawerActivity activity, int viewId) {
        return text(activity.getWindow().getDecorView(), viewId);
    }

    static void click(View screen, int viewId) {
        screen.findViewById(viewId).performClick();
        idle();
    }

    static void click(SshNavigationDrawerActivity activity, int viewId) {
        click(activity.getWindow().getDecorView(), viewId);
    }

    static void click(SshNavigationDrawerActivity activity, String text) {
        // Taps the first shown view, in depth-first order, whose text matches exactly. If none
        // matches, the call throws.
        viewWithText(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /**
     * A finger's tap at the middle of the view: it reaches whatever lies on top there.
     */
    static void tap(SshNavigationDrawerActivity activity, View view) {
        // Moves the looper clock forward one second and runs what falls due, so delayed work such
        // as animations has ended before the tap lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates. A view at (100, 200) that is 80 by 40 is tapped at (140,
        // 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sending the events through the decor view lets normal hit-testing pick the receiver.
            // An overlay that covers the view takes the tap instead.
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    public static void clickRow(SshNavigationDrawerActivity activity, String text) {
        clickable(rowOf(activity, text)).performClick();
        idle();
    }

    public static void longClickRow(SshNavigationDrawerActivity activity, String text) {
        clickable(rowOf(activity, text)).performLongClick();
        idle();
    }

    private static View clickable(View row) {
        // Rows that have a clickable_layout handle taps there. Other rows take the tap on the item
        // view itself.
        View clickable = row.findViewById(R.id.clickable_layout);
        return clickable != null ? clickable : row;
    }

    /**
     * The row of a list on the content screen that holds the text, once the list shows it.
     */
    static View rowOf(SshNavigationDrawerActivity activity, String text) {
        // Waits until the list has bound a row with the text. The loop then climbs from the
        // TextView up to the child whose parent is the RecyclerView, which is the whole item.
        View view = await(() -> viewWithText(content(activity).requireView(), text), "the row " + text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View viewWithText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so spans do not matter.
        // isShown also requires every ancestor to be visible. The search is pre-order, and the
        // first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * How far the text's colour stands from what it is drawn on: the nearest solid background behind it, else the page.
     */
    static double contrast(TextView text) {
        TypedValue page = new TypedValue();
        // The theme's colorBackground is the fallback when no opaque background is found up the
        // tree.
        text.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, page, true);
        int behind = page.data;
        for (View view = text; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // getCurrent returns the drawable for the current state, for example the pressed or
            // normal child of a state list.
            Drawable background = view.getBackground() != null ? view.getBackground().getCurrent() : null;
            ColorStateList fill = background instanceof GradientDrawable ? ((GradientDrawable) background).getColor() : null;
            // Only a ColorDrawable or GradientDrawable colour is read, and anything else counts as
            // transparent. The walk stops only at alpha 255, so a half-transparent white such as
            // 0x80FFFFFF is skipped rather than blended.
            int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
                    : fill != null ? fill.getDefaultColor() : Color.TRANSPARENT;
            if (Color.alpha(color) == 255) {
                behind = color;
                break;
            }
        }
        // Gives the contrast ratio, from 1 for equal colours up to 21 for black on white.
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), behind);
    }

    /**
     * The view drawn alone, as a device draws it (in native graphics).
     */
    static Bitmap drawn(View view) {
        // The view must already be laid out with a non-zero size, because createBitmap rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The most common opaque colour of a drawing: a button's fill.
     */
    static int fill(Bitmap bitmap) {
        // Counts each opaque colour. If no pixel is opaque, Collections.max throws on the empty
        // set. A tie returns any one of the top colours.
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
                }
            }
        }
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    /**
     * A word drawn on a button, read from its pixels: the contrast with the fill of the opaque colour that stands
     * out most from it.
     */
    static double wordContrast(View button) {
        Bitmap bitmap = drawn(button);
        int fill = fill(bitmap);
        // Starts at 1, the ratio of a colour with itself, so a button drawn entirely in its fill
        // returns 1.
        double most = 1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    most = Math.max(most, ColorUtils.calculateContrast(bitmap.getPixel(x, y), fill));
                }
            }
        }
        return most;
    }

    static List<String> texts(SshNavigationDrawerActivity activity) {
        return texts(content(activity).requireView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden subtrees add nothing. EditTexts and buttons count as TextViews, and texts are
        // listed in depth-first order.
        if (view == null || !view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * A telnet server on this machine for one client: it sends a login prompt and stays open until
     * the client closes the connection.
     */
    static ServerSocket telnetServer() throws IOException {
        // Port 0 takes any free port, read back with getLocalPort, and the backlog is 1 on the
        // loopback address only.
        ServerSocket telnetServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Accepts a single client, and the thread then ends. IOExceptions are dropped,
            // including one from closing the socket while accept still waits.
            try (Socket client = telnetServer.accept()) {
                client.getOutputStream().write("login: ".getBytes(StandardCharsets.US_ASCII));
                while (client.getInputStream().read() != -1) {
                    // the session stays open until the client closes it
                }
            } catch (IOException ignored) {
            }
        }).start();
        return telnetServer;
    }
}

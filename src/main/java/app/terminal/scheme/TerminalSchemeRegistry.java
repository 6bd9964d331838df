/*
 * Loads terminal colour schemes from JSON assets, one asset per theme in a fixed static list, and
 * converts each into a TerminalColorScheme of parsed colour ints. Companion.getInstance creates a
 * single shared instance the first time it is called, using the Context from that call.
 * Construction reads every asset once and keeps the converted schemes in theme order. findScheme
 * looks a scheme up by name and falls back to converting the built-in default scheme. An asset
 * that fails to open or decode is skipped, so the set can hold fewer schemes than the theme list.
 */
package app.terminal.scheme;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.server.auditor.ssh.client.models.TerminalSchemeDto;

import app.di.ServiceLocator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;

import kotlin.io.TextStreamsKt;

public final class TerminalSchemeRegistry {
    private final Context context;
    /**
     * Built in the static block rather than read from assets, so it is available even when no
     * asset loads.
     */
    private static final TerminalSchemeDto defaultScheme;
    /**
     * Holds the 56 themes; its iteration order decides the order of the loaded schemes.
     */
    private static final LinkedHashSet schemeIds;
    private final LinkedHashSet colorSchemes;
    /**
     * Stays null until the first getInstance call; setInstance can replace it at any time.
     */
    private static TerminalSchemeRegistry instance;

    /**
     * Palette entries come in two groups of this size: indices 0–7 are the normal colours and 8–15
     * their bright forms, as toColorScheme reads them.
     */
    public static final int PALETTE_GROUP_SIZE = 8;
    public static final Companion Companion = new Companion();

    public static final TerminalSchemeDto getDefaultScheme() {
        return defaultScheme;
    }

    public static final TerminalSchemeRegistry getCurrentInstance() {
        return instance;
    }

    public static final void setInstance(TerminalSchemeRegistry registry) {
        instance = registry;
    }

    // Reorders #RRGGBBAA into the #AARRGGBB form that Color.parseColor expects
    private final String convertAlphaFormat(String hexColor) {
        int expectedLength = 9;
        // Any value that is not exactly 9 characters starting with '#', such as a 7-character
        // #RRGGBB, is returned unchanged.
        if (hexColor.length() != expectedLength || hexColor.charAt(0) != '#') {
            return hexColor;
        } else {
            String red = hexColor.substring(1, 3);
            String green = hexColor.substring(3, 5);
            String blue = hexColor.substring(5, 7);
            String alpha = hexColor.substring(7, 9);
            // For example, #11223344 gives red 11, green 22, blue 33 and alpha 44, and becomes
            // #44112233.
            return "#" + alpha + red + green + blue;
        }
    }

    public static final TerminalSchemeRegistry getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Works in two passes: it loads each theme's DTO and drops the failures, then converts each
     * surviving DTO into a colour scheme.
     */
    private final LinkedHashSet loadSchemes() {
        Iterable themes = schemeIds;
        Collection loadedSchemes = new ArrayList();
        Iterator themeIterator = themes.iterator();

        while (themeIterator.hasNext()) {
            TerminalSchemeDto scheme = this.loadScheme((EditorTheme) themeIterator.next());
            if (scheme != null) {
                loadedSchemes.add(scheme);
            }
        }

        // collectionSizeOrDefault gives the collection's size as the capacity hint, falling back
        // to 10 for a non-collection iterable.
        Collection converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(loadedSchemes, 10));
        Iterator schemeIterator = loadedSchemes.iterator();

        while (schemeIterator.hasNext()) {
            converted.add(this.toColorScheme((TerminalSchemeDto) schemeIterator.next()));
        }

        // A LinkedHashSet keeps the theme order from schemeIds.
        return new LinkedHashSet(converted);
    }

    private final TerminalSchemeDto loadScheme(EditorTheme theme) {
        try {
            AssetManager assets = this.context.getAssets();
            // The asset path is built from the theme's getName(), not its display name, under the
            // terminal_schemes folder.
            InputStream inputStream = assets.open("terminal_schemes/" + theme.getName() + ".json");
            Reader streamReader = new InputStreamReader(inputStream, kotlin.text.Charsets.UTF_8);
            // An InputStreamReader is never a BufferedReader, so this always wraps it in an
            // 8192-character buffer.
            BufferedReader reader = streamReader instanceof BufferedReader ? (BufferedReader) streamReader : new BufferedReader(streamReader, 8192);
            String schemeJson;

            try {
                schemeJson = TextStreamsKt.readText(reader);
            } catch (Throwable readError) {
                // close the reader, keeping the read error as the primary one
                kotlin.io.CloseableKt.closeFinally(reader, readError);
                throw readError;
            }

            // On success the reader is closed with no pending error.
            kotlin.io.CloseableKt.closeFinally(reader, null);
            kotlinx.serialization.json.Json json = ServiceLocator.INSTANCE.getJsonConfig();
            json.getSerializersModule();
            // Decoding uses the shared Json configuration from ServiceLocator.
            return (TerminalSchemeDto) json.decodeFromString(TerminalSchemeDto.Companion.serializer(), schemeJson);
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException for
     * anything else. Only the cursor goes through convertAlphaFormat, so the other fields must
     * already be in one of those forms. The palette needs at least 16 entries, or get throws
     * IndexOutOfBoundsException.
     */
    public final TerminalColorScheme toColorScheme(TerminalSchemeDto terminalScheme) {
        String name = terminalScheme.getName();
        int background = Color.parseColor(terminalScheme.getBackground());
        int cursor = Color.parseColor(this.convertAlphaFormat(terminalScheme.getCursor()));
        int selection = Color.parseColor(terminalScheme.getSelection());
        // Each normal colour at index i is paired with its bright form at index i + 8, for example
        // black 0 with bright black 8.
        int black = Color.parseColor((String)terminalScheme.getPalette().get(0));
        int brightBlack = Color.parseColor((String)terminalScheme.getPalette().get(8));
        int red = Color.parseColor((String)terminalScheme.getPalette().get(1));
        int brightRed = Color.parseColor((String)terminalScheme.getPalette().get(9));
        int green = Color.parseColor((String)terminalScheme.getPalette().get(2));
        int brightGreen = Color.parseColor((String)terminalScheme.getPalette().get(10));
        int yellow = Color.parseColor((String)terminalScheme.getPalette().get(3));
        int brightYellow = Color.parseColor((String)terminalScheme.getPalette().get(11));
        int blue = Color.parseColor((String)terminalScheme.getPalette().get(4));
        int brightBlue = Color.parseColor((String)terminalScheme.getPalette().get(12));
        int magenta = Color.parseColor((String)terminalScheme.getPalette().get(5));
        int brightMagenta = Color.parseColor((String)terminalScheme.getPalette().get(13));
        int cyan = Color.parseColor((String)terminalScheme.getPalette().get(6));
        int brightCyan = Color.parseColor((String)terminalScheme.getPalette().get(14));
        int white = Color.parseColor((String)terminalScheme.getPalette().get(7));
        int brightWhite = Color.parseColor((String)terminalScheme.getPalette().get(15));
        // The foreground string is parsed twice and passed as both of the last two constructor
        // arguments.
        return new TerminalColorScheme(name, background, cursor, selection, black, brightBlack, red, brightRed, green, brightGreen, yellow, brightYellow, blue, brightBlue, magenta, brightMagenta, cyan, brightCyan, white, brightWhite, Color.parseColor(terminalScheme.getForeground()), Color.parseColor(terminalScheme.getForeground()));
    }

    /**
     * A linear scan returns the first scheme whose name equals the argument. Objects.equals lets a
     * null name match a scheme with a null name.
     */
    public final TerminalColorScheme findScheme(String name) {
        Iterator iterator = this.colorSchemes.iterator();

        Object element;
        TerminalColorScheme candidate;
        // The loop ends either on a match, with element holding that scheme, or when the iterator
        // runs out, with element set to null.
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }

            element = iterator.next();
            candidate = (TerminalColorScheme)element;
        } while(!Objects.equals(candidate.getName(), name));

        TerminalColorScheme found = (TerminalColorScheme)element;
        // On a miss the default DTO is converted again on every call, so two misses return
        // separate objects.
        return found == null ? this.toColorScheme(defaultScheme) : found;
    }

    public final LinkedHashSet getSchemes() {
        // Returns the registry's own set, so any change a caller makes to it changes what
        // findScheme and later callers see.
        return this.colorSchemes;
    }

    /**
     * All assets are read and parsed here, on the calling thread, before the constructor returns.
     */
    private TerminalSchemeRegistry(Context context) {
        this.context = context;
        this.colorSchemes = this.loadSchemes();
    }

    static {
        // The array order fixes the order of schemeIds, and through it the order of getSchemes;
        // DefaultDark comes first.
        EditorTheme[] themes = new EditorTheme[56];
        EditorTheme firstTheme = EditorTheme.DefaultDark.INSTANCE;
        themes[0] = firstTheme;
        themes[1] = EditorTheme.DefaultLight.INSTANCE;
        themes[2] = EditorTheme.EverforestDark.INSTANCE;
        themes[3] = EditorTheme.EverforestLight.INSTANCE;
        themes[4] = EditorTheme.NightOwl.INSTANCE;
        themes[5] = EditorTheme.LightOwl.INSTANCE;
        themes[6] = EditorTheme.Aura.INSTANCE;
        themes[7] = EditorTheme.RosePine.INSTANCE;
        themes[8] = EditorTheme.RosePineDawn.INSTANCE;
        themes[9] = EditorTheme.RosePineMoon.INSTANCE;
        themes[10] = EditorTheme.Cobalt2.INSTANCE;
        themes[11] = EditorTheme.OctocatDark.INSTANCE;
        themes[12] = EditorTheme.OctocatLight.INSTANCE;
        themes[13] = EditorTheme.AyuDark.INSTANCE;
        themes[14] = EditorTheme.AyuLight.INSTANCE;
        themes[15] = EditorTheme.Cyberpunk.INSTANCE;
        themes[16] = EditorTheme.CyberpunkScarlet.INSTANCE;
        themes[17] = EditorTheme.RomaniaNight.INSTANCE;
        themes[18] = EditorTheme.RomaniaDay.INSTANCE;
        themes[19] = EditorTheme.Aubergine.INSTANCE;
        themes[20] = EditorTheme.PeachFresh.INSTANCE;
        themes[21] = EditorTheme.Orwell1984Dark.INSTANCE;
        themes[22] = EditorTheme.Orwell1984Light.INSTANCE;
        themes[23] = EditorTheme.WinterNight.INSTANCE;
        themes[24] = EditorTheme.WinterDay.INSTANCE;
        themes[25] = EditorTheme.TokyoNight.INSTANCE;
        themes[26] = EditorTheme.TokyoDay.INSTANCE;
        themes[27] = EditorTheme.CatppuccinLatte.INSTANCE;
        themes[28] = EditorTheme.CatppuccinMocha.INSTANCE;
        themes[29] = EditorTheme.Diwali.INSTANCE;
        themes[30] = EditorTheme.Movember.INSTANCE;
        themes[31] = EditorTheme.AtomOneDark.INSTANCE;
        themes[32] = EditorTheme.AtomOneLight.INSTANCE;
        themes[33] = EditorTheme.Halloween.INSTANCE;
        themes[34] = EditorTheme.DiaDeMuertos.INSTANCE;
        themes[35] = EditorTheme.GruvboxDark.INSTANCE;
        themes[36] = EditorTheme.GruvboxLight.INSTANCE;
        themes[37] = EditorTheme.MaterialDark.INSTANCE;
        themes[38] = EditorTheme.MaterialLight.INSTANCE;
        themes[39] = EditorTheme.Manhattan.INSTANCE;
        themes[40] = EditorTheme.PlasticWorld.INSTANCE;
        themes[41] = EditorTheme.Basic.INSTANCE;
        themes[42] = EditorTheme.Homebrew.INSTANCE;
        themes[43] = EditorTheme.Grass.INSTANCE;
        themes[44] = EditorTheme.ManPage.INSTANCE;
        themes[45] = EditorTheme.Novel.INSTANCE;
        themes[46] = EditorTheme.Ocean.INSTANCE;
        themes[47] = EditorTheme.Pro.INSTANCE;
        themes[48] = EditorTheme.RedSands.INSTANCE;
        themes[49] = EditorTheme.SolarizedDark.INSTANCE;
        themes[50] = EditorTheme.SolarizedLight.INSTANCE;
        themes[51] = EditorTheme.SilverAerogel.INSTANCE;
        themes[52] = EditorTheme.Dracula.INSTANCE;
        themes[53] = EditorTheme.Monokai.INSTANCE;
        themes[54] = EditorTheme.NordLight.INSTANCE;
        themes[55] = EditorTheme.NordDark.INSTANCE;
        // linkedSetOf keeps the array order and would collapse any duplicate theme into its first
        // position.
        schemeIds = SetsKt.linkedSetOf(themes);
        // There are sixteen entries: the first eight are the normal colours and the last eight
        // their bright forms, matching the indices toColorScheme reads.
        String[] palette = new String[]{"#343851", "#f24e50", "#008463", "#eca855", "#08639f", "#c13282", "#2091f6", "#e2e3e8", "#8d91a5", "#ff7375", "#3ed7be", "#fdc47d", "#6ba0c3", "#ff7dc5", "#44a7ff", "#ffffff"};
        // The default takes the display name of the first theme, so a findScheme miss yields a
        // scheme with that name.
        defaultScheme = new TerminalSchemeDto(firstTheme.getDisplayName(), CollectionsKt.listOf(palette), "#141729", "#21b568", "#21b568", "#21b56880");
    }

    public static final class Companion {
        public final TerminalSchemeDto getDefaultScheme() {
            return TerminalSchemeRegistry.getDefaultScheme();
        }

        /**
         * The instance is created only when none exists; the first caller's Context is kept for
         * the registry's lifetime, and later callers' contexts are ignored.
         */
        public final TerminalSchemeRegistry getInstance(Context context) {
            if (TerminalSchemeRegistry.getCurrentInstance() == null) {
                TerminalSchemeRegistry.setInstance(new TerminalSchemeRegistry(context));
            }

            TerminalSchemeRegistry registry = TerminalSchemeRegistry.getCurrentInstance();
            return registry;
        }

        private Companion() {
        }
    }
}

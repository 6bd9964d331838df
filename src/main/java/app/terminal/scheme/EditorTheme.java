/*
 * Defines editor color themes as one abstract base that holds two strings, a stored name and a
 * display name, with each theme a final nested subclass reached through its static INSTANCE field.
 * Every subclass passes its two string literals and a null marker to the public three-argument
 * constructor, which ignores the marker and forwards to the private two-argument one that fills
 * the final fields. Callers read a theme's text through the two final getters. Each subclass
 * overrides equals, hashCode and toString so that equality goes by class, the hash is a fixed
 * constant and the printed form is the bare class name. A Companion object is created when
 * EditorTheme is initialized and holds no state.
 */
package app.terminal.scheme;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Abstract so that only subclasses can be built, yet it declares no abstract methods, so a
 * subclass only has to call the public constructor with its two strings. Both getters are final,
 * so every theme answers getName and getDisplayName from the same two fields, which are set once
 * during construction.
 */
public abstract class EditorTheme {
    /**
     * The only non-private way to build a theme. The marker argument is never read, and every
     * nested theme passes null for it. Because the field assignment lives in the private
     * constructor, a subclass must always supply the name and the display name together.
     */
    public EditorTheme(String name, String displayName, DefaultConstructorMarker marker) {
        this(name, displayName);
    }

    /**
     * Sole writer of the two fields. Because they are final, a theme's name and display name
     * cannot change after this runs, so a singleton can be shared freely once it exists.
     */
    private EditorTheme(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * Stored identifier of the theme, with words separated by spaces: TokyoNight stores "Tokyo
     * Night" here, while its toString gives "TokyoNight". Code that saves or compares themes as
     * text must therefore stick to one of the two forms.
     */
    private final String name;
    /**
     * Text meant for showing. For most themes it matches name exactly, but the RosePine family
     * stores an accented é here while name keeps a plain e. A lookup by display text and a lookup
     * by name are therefore not interchangeable.
     */
    private final String displayName;

    /**
     * Returns the stored field with no fallback. Every nested theme below passes a non-null
     * literal, so for those themes the result is never null.
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the display field as set in the constructor. Use this for text shown to the user and
     * getName for stored comparisons, since the two can differ, as they do for RosePine.
     */
    public final String getDisplayName() {
        return displayName;
    }

    // companion object
    public static final Companion Companion = new Companion(null);

    /**
     * Model for every theme that follows: a final class with a private constructor, so the
     * INSTANCE built during this class's static initialization is the only object the shown code
     * creates of it. Name, display name and toString are all the same single word here.
     */
    public static final class Basic extends EditorTheme {
        /**
         * The JVM builds this the first time Basic is used. Because EditorTheme is the superclass,
         * its static state, including Companion, is initialized before this runs.
         */
        public static final Basic INSTANCE = new Basic();
        private Basic() {
            super("Basic", "Basic", null);
        }
        @Override
        public boolean equals(Object other) {
            // Returns true immediately on identity, and otherwise accepts any object of this exact
            // class. A null argument fails both tests and yields false. Since the class is final,
            // instanceof cannot match a subclass, so equality stays symmetric.
            return this == other || other instanceof Basic;
        }
        @Override
        public int hashCode() {
            // A fixed constant, not one computed from fields. It agrees with equals because every
            // Basic object compares equal to every other and so must share one hash.
            return -859020769;
        }
        @Override
        public String toString() {
            // Returns the class's simple name rather than calling getName. For single-word themes
            // like this one the two strings happen to match.
            return "Basic";
        }
    }

    /**
     * Same singleton pattern as Basic, with "Pro" used for the name, the display name and toString
     * alike.
     */
    public static final class Pro extends EditorTheme {
        public static final Pro INSTANCE = new Pro();
        private Pro() {
            super("Pro", "Pro", null);
        }
        @Override
        public boolean equals(Object other) {
            // Pro and Basic are unrelated final classes, so each instanceof test rejects the other
            // and the two singletons never compare equal.
            return this == other || other instanceof Pro;
        }
        @Override
        public int hashCode() {
            return -881325858;
        }
        @Override
        public String toString() {
            return "Pro";
        }
    }

    /**
     * The name and display name keep spaces between words, while toString returns the joined class
     * name. Logging this theme and persisting its name therefore produce different text.
     */
    public static final class AtomOneLight extends EditorTheme {
        public static final AtomOneLight INSTANCE = new AtomOneLight();
        private AtomOneLight() {
            super("Atom One Light", "Atom One Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof AtomOneLight;
        }
        @Override
        public int hashCode() {
            return 275321776;
        }
        @Override
        public String toString() {
            return "AtomOneLight";
        }
    }

    /**
     * Separate class from its light counterpart. Equality goes by class, so the two never compare
     * equal even though their names share a prefix.
     */
    public static final class AtomOneDark extends EditorTheme {
        public static final AtomOneDark INSTANCE = new AtomOneDark();
        private AtomOneDark() {
            super("Atom One Dark", "Atom One Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof AtomOneDark;
        }
        @Override
        public int hashCode() {
            // Fixed hash that matches equals: each object of this class compares equal only to
            // objects of this class, and all of them return this same value.
            return 147183004;
        }
        @Override
        public String toString() {
            return "AtomOneDark";
        }
    }

    /**
     * Both the name and the display name are the two-word "Ayu Light", and toString drops the
     * space.
     */
    public static final class AyuLight extends EditorTheme {
        public static final AyuLight INSTANCE = new AyuLight();
        private AyuLight() {
            super("Ayu Light", "Ayu Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof AyuLight;
        }
        @Override
        public int hashCode() {
            return 735586376;
        }
        @Override
        public String toString() {
            return "AyuLight";
        }
    }

    /**
     * Dark half of the Ayu pair. Like every theme here, it has no field that marks it as dark, so
     * any light-versus-dark distinction rests only on the name text.
     */
    public static final class AyuDark extends EditorTheme {
        public static final AyuDark INSTANCE = new AyuDark();
        private AyuDark() {
            super("Ayu Dark", "Ayu Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof AyuDark;
        }
        @Override
        public int hashCode() {
            return -1084895740;
        }
        @Override
        public String toString() {
            return "AyuDark";
        }
    }

    /**
     * The digit is part of a single word, so the name, display name and toString are all "Cobalt2"
     * with no separator to strip.
     */
    public static final class Cobalt2 extends EditorTheme {
        public static final Cobalt2 INSTANCE = new Cobalt2();
        private Cobalt2() {
            super("Cobalt2", "Cobalt2", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Cobalt2;
        }
        @Override
        public int hashCode() {
            return 387147728;
        }
        @Override
        public String toString() {
            return "Cobalt2";
        }
    }

    /**
     * Two-word name, "Catppuccin Latte". It is kept apart from Mocha only by its own class, since
     * the base class stores nothing beyond the two strings.
     */
    public static final class CatppuccinLatte extends EditorTheme {
        public static final CatppuccinLatte INSTANCE = new CatppuccinLatte();
        private CatppuccinLatte() {
            super("Catppuccin Latte", "Catppuccin Latte", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof CatppuccinLatte;
        }
        @Override
        public int hashCode() {
            return 2053030525;
        }
        @Override
        public String toString() {
            return "CatppuccinLatte";
        }
    }

    /**
     * Same prefix as CatppuccinLatte but a distinct class and a distinct hash constant. Code that
     * matches themes by name prefix would see both.
     */
    public static final class CatppuccinMocha extends EditorTheme {
        public static final CatppuccinMocha INSTANCE = new CatppuccinMocha();
        private CatppuccinMocha() {
            super("Catppuccin Mocha", "Catppuccin Mocha", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof CatppuccinMocha;
        }
        @Override
        public int hashCode() {
            return 2054354407;
        }
        @Override
        public String toString() {
            return "CatppuccinMocha";
        }
    }

    /**
     * Single-word theme whose three text forms are identical. Its name is also a prefix of
     * CyberpunkScarlet's name, so prefix matching on getName cannot tell the two apart.
     */
    public static final class Cyberpunk extends EditorTheme {
        public static final Cyberpunk INSTANCE = new Cyberpunk();
        private Cyberpunk() {
            super("Cyberpunk", "Cyberpunk", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Cyberpunk;
        }
        @Override
        public int hashCode() {
            return -1244947508;
        }
        @Override
        public String toString() {
            return "Cyberpunk";
        }
    }

    /**
     * Name "Cyberpunk Scarlet" versus toString "CyberpunkScarlet". An exact match on getName
     * distinguishes it from Cyberpunk, while a startsWith test on "Cyberpunk" does not.
     */
    public static final class CyberpunkScarlet extends EditorTheme {
        public static final CyberpunkScarlet INSTANCE = new CyberpunkScarlet();
        private CyberpunkScarlet() {
            super("Cyberpunk Scarlet", "Cyberpunk Scarlet", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof CyberpunkScarlet;
        }
        @Override
        public int hashCode() {
            return 848371342;
        }
        @Override
        public String toString() {
            return "CyberpunkScarlet";
        }
    }

    /**
     * The name keeps the capitalized middle word, "Dia De Muertos", and toString removes both
     * spaces to give "DiaDeMuertos". A case-sensitive comparison against "Dia de Muertos" would
     * fail.
     */
    public static final class DiaDeMuertos extends EditorTheme {
        public static final DiaDeMuertos INSTANCE = new DiaDeMuertos();
        private DiaDeMuertos() {
            super("Dia De Muertos", "Dia De Muertos", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof DiaDeMuertos;
        }
        @Override
        public int hashCode() {
            return -552684299;
        }
        @Override
        public String toString() {
            return "DiaDeMuertos";
        }
    }

    /**
     * Single-word theme, so getName, getDisplayName and toString all return "Diwali".
     */
    public static final class Diwali extends EditorTheme {
        public static final Diwali INSTANCE = new Diwali();
        private Diwali() {
            super("Diwali", "Diwali", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Diwali;
        }
        @Override
        public int hashCode() {
            return -795081733;
        }
        @Override
        public String toString() {
            return "Diwali";
        }
    }

    /**
     * Same singleton shape as the rest. Because equals accepts any Dracula object, comparing
     * against INSTANCE or against another object of this class gives the same result.
     */
    public static final class Dracula extends EditorTheme {
        public static final Dracula INSTANCE = new Dracula();
        private Dracula() {
            super("Dracula", "Dracula", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Dracula;
        }
        @Override
        public int hashCode() {
            return 1359683371;
        }
        @Override
        public String toString() {
            return "Dracula";
        }
    }

    /**
     * Name "Everforest Dark", with the variant word last, matching the other paired themes.
     */
    public static final class EverforestDark extends EditorTheme {
        public static final EverforestDark INSTANCE = new EverforestDark();
        private EverforestDark() {
            super("Everforest Dark", "Everforest Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof EverforestDark;
        }
        @Override
        public int hashCode() {
            return -1544102400;
        }
        @Override
        public String toString() {
            return "EverforestDark";
        }
    }

    /**
     * Light counterpart of EverforestDark. The two differ only in their strings, hash constants
     * and class identity.
     */
    public static final class EverforestLight extends EditorTheme {
        public static final EverforestLight INSTANCE = new EverforestLight();
        private EverforestLight() {
            super("Everforest Light", "Everforest Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof EverforestLight;
        }
        @Override
        public int hashCode() {
            return -614918196;
        }
        @Override
        public String toString() {
            return "EverforestLight";
        }
    }

    /**
     * The name "Gruvbox Dark" and the display name are the same literal passed twice, so changing
     * one without the other would make them disagree.
     */
    public static final class GruvboxDark extends EditorTheme {
        public static final GruvboxDark INSTANCE = new GruvboxDark();
        private GruvboxDark() {
            super("Gruvbox Dark", "Gruvbox Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof GruvboxDark;
        }
        @Override
        public int hashCode() {
            return -1377087802;
        }
        @Override
        public String toString() {
            return "GruvboxDark";
        }
    }

    /**
     * Pairs with GruvboxDark. The equals checks are per class, so a set holding both singletons
     * keeps two entries.
     */
    public static final class GruvboxLight extends EditorTheme {
        public static final GruvboxLight INSTANCE = new GruvboxLight();
        private GruvboxLight() {
            super("Gruvbox Light", "Gruvbox Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof GruvboxLight;
        }
        @Override
        public int hashCode() {
            return 267567046;
        }
        @Override
        public String toString() {
            return "GruvboxLight";
        }
    }

    /**
     * Single-word theme with identical name, display name and toString.
     */
    public static final class Halloween extends EditorTheme {
        public static final Halloween INSTANCE = new Halloween();
        private Halloween() {
            super("Halloween", "Halloween", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Halloween;
        }
        @Override
        public int hashCode() {
            return -87131714;
        }
        @Override
        public String toString() {
            return "Halloween";
        }
    }

    /**
     * Single word in all three text forms. Like every theme here, it carries no behaviour beyond
     * its strings and the identity methods.
     */
    public static final class Homebrew extends EditorTheme {
        public static final Homebrew INSTANCE = new Homebrew();
        private Homebrew() {
            super("Homebrew", "Homebrew", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Homebrew;
        }
        @Override
        public int hashCode() {
            return -440888624;
        }
        @Override
        public String toString() {
            return "Homebrew";
        }
    }

    /**
     * Name "Light Owl" puts the variant word first, unlike the "X Light" pattern of other pairs.
     * Code that parses the variant from the end of the name will not find it here.
     */
    public static final class LightOwl extends EditorTheme {
        public static final LightOwl INSTANCE = new LightOwl();
        private LightOwl() {
            super("Light Owl", "Light Owl", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof LightOwl;
        }
        @Override
        public int hashCode() {
            return 1036829437;
        }
        @Override
        public String toString() {
            return "LightOwl";
        }
    }

    /**
     * Name "Man Page" is two words, and toString joins them into "ManPage".
     */
    public static final class ManPage extends EditorTheme {
        public static final ManPage INSTANCE = new ManPage();
        private ManPage() {
            super("Man Page", "Man Page", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof ManPage;
        }
        @Override
        public int hashCode() {
            return 282006714;
        }
        @Override
        public String toString() {
            return "ManPage";
        }
    }

    /**
     * Single-word theme. Manhattan and ManPage share a "Man" prefix, so matching on a partial name
     * is ambiguous.
     */
    public static final class Manhattan extends EditorTheme {
        public static final Manhattan INSTANCE = new Manhattan();
        private Manhattan() {
            super("Manhattan", "Manhattan", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Manhattan;
        }
        @Override
        public int hashCode() {
            return 1113016945;
        }
        @Override
        public String toString() {
            return "Manhattan";
        }
    }

    /**
     * Name "Material Light"; the light and dark variants are separate singletons with separate
     * hash constants.
     */
    public static final class MaterialLight extends EditorTheme {
        public static final MaterialLight INSTANCE = new MaterialLight();
        private MaterialLight() {
            super("Material Light", "Material Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof MaterialLight;
        }
        @Override
        public int hashCode() {
            return 2117733664;
        }
        @Override
        public String toString() {
            return "MaterialLight";
        }
    }

    /**
     * Dark half of the Material pair. Its toString "MaterialDark" differs from getName "Material
     * Dark" only by the removed space.
     */
    public static final class MaterialDark extends EditorTheme {
        public static final MaterialDark INSTANCE = new MaterialDark();
        private MaterialDark() {
            super("Material Dark", "Material Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof MaterialDark;
        }
        @Override
        public int hashCode() {
            return -1455952340;
        }
        @Override
        public String toString() {
            return "MaterialDark";
        }
    }

    /**
     * Single word in every text form, so storing either getName or toString gives "Monokai".
     */
    public static final class Monokai extends EditorTheme {
        public static final Monokai INSTANCE = new Monokai();
        private Monokai() {
            super("Monokai", "Monokai", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Monokai;
        }
        @Override
        public int hashCode() {
            return 683747777;
        }
        @Override
        public String toString() {
            return "Monokai";
        }
    }

    /**
     * Single-word theme built the same way as the rest: the private constructor means INSTANCE is
     * the one object the shown code creates.
     */
    public static final class Movember extends EditorTheme {
        public static final Movember INSTANCE = new Movember();
        private Movember() {
            super("Movember", "Movember", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Movember;
        }
        @Override
        public int hashCode() {
            return -58796862;
        }
        @Override
        public String toString() {
            return "Movember";
        }
    }

    /**
     * Name "Night Owl" mirrors LightOwl's word order, with the variant first.
     */
    public static final class NightOwl extends EditorTheme {
        public static final NightOwl INSTANCE = new NightOwl();
        private NightOwl() {
            super("Night Owl", "Night Owl", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof NightOwl;
        }
        @Override
        public int hashCode() {
            return 227482811;
        }
        @Override
        public String toString() {
            return "NightOwl";
        }
    }

    /**
     * Name "Nord Light". It is independent of NordDark apart from the shared base class.
     */
    public static final class NordLight extends EditorTheme {
        public static final NordLight INSTANCE = new NordLight();
        private NordLight() {
            super("Nord Light", "Nord Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof NordLight;
        }
        @Override
        public int hashCode() {
            return 1350867604;
        }
        @Override
        public String toString() {
            return "NordLight";
        }
    }

    /**
     * Dark Nord variant. Its equals rejects NordLight, since neither final class extends the
     * other.
     */
    public static final class NordDark extends EditorTheme {
        public static final NordDark INSTANCE = new NordDark();
        private NordDark() {
            super("Nord Dark", "Nord Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof NordDark;
        }
        @Override
        public int hashCode() {
            return 1567351352;
        }
        @Override
        public String toString() {
            return "NordDark";
        }
    }

    /**
     * Single-word theme. Novel and Ocean are both five-letter single words whose three text forms
     * match.
     */
    public static final class Novel extends EditorTheme {
        public static final Novel INSTANCE = new Novel();
        private Novel() {
            super("Novel", "Novel", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Novel;
        }
        @Override
        public int hashCode() {
            return -847518675;
        }
        @Override
        public String toString() {
            return "Novel";
        }
    }

    /**
     * getName, getDisplayName and toString all return "Ocean".
     */
    public static final class Ocean extends EditorTheme {
        public static final Ocean INSTANCE = new Ocean();
        private Ocean() {
            super("Ocean", "Ocean", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Ocean;
        }
        @Override
        public int hashCode() {
            return -846969105;
        }
        @Override
        public String toString() {
            return "Ocean";
        }
    }

    /**
     * Name "Octocat Light", with the variant word last. toString returns the joined form.
     */
    public static final class OctocatLight extends EditorTheme {
        public static final OctocatLight INSTANCE = new OctocatLight();
        private OctocatLight() {
            super("Octocat Light", "Octocat Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof OctocatLight;
        }
        @Override
        public int hashCode() {
            return 241665054;
        }
        @Override
        public String toString() {
            return "OctocatLight";
        }
    }

    /**
     * Dark counterpart of OctocatLight, differing from it only in its strings, its class and its
     * hash constant.
     */
    public static final class OctocatDark extends EditorTheme {
        public static final OctocatDark INSTANCE = new OctocatDark();
        private OctocatDark() {
            super("Octocat Dark", "Octocat Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof OctocatDark;
        }
        @Override
        public int hashCode() {
            return -1239376018;
        }
        @Override
        public String toString() {
            return "OctocatDark";
        }
    }

    /**
     * The class name and the stored name diverge more than usual: getName is "1984 Light", with no
     * "Orwell", while toString is "Orwell1984Light". Searching stored names for "Orwell" finds
     * nothing, and the name begins with a digit.
     */
    public static final class Orwell1984Light extends EditorTheme {
        public static final Orwell1984Light INSTANCE = new Orwell1984Light();
        private Orwell1984Light() {
            super("1984 Light", "1984 Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Orwell1984Light;
        }
        @Override
        public int hashCode() {
            return -1177858318;
        }
        @Override
        public String toString() {
            return "Orwell1984Light";
        }
    }

    /**
     * Name "1984 Dark" versus toString "Orwell1984Dark". As with the light variant, getName and
     * toString cannot be converted into each other by just adding or removing spaces.
     */
    public static final class Orwell1984Dark extends EditorTheme {
        public static final Orwell1984Dark INSTANCE = new Orwell1984Dark();
        private Orwell1984Dark() {
            super("1984 Dark", "1984 Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Orwell1984Dark;
        }
        @Override
        public int hashCode() {
            return -730977766;
        }
        @Override
        public String toString() {
            return "Orwell1984Dark";
        }
    }

    /**
     * Name "Peach Fresh" is two words joined in toString as "PeachFresh".
     */
    public static final class PeachFresh extends EditorTheme {
        public static final PeachFresh INSTANCE = new PeachFresh();
        private PeachFresh() {
            super("Peach Fresh", "Peach Fresh", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof PeachFresh;
        }
        @Override
        public int hashCode() {
            return -252019220;
        }
        @Override
        public String toString() {
            return "PeachFresh";
        }
    }

    /**
     * Name "Plastic World", and toString "PlasticWorld".
     */
    public static final class PlasticWorld extends EditorTheme {
        public static final PlasticWorld INSTANCE = new PlasticWorld();
        private PlasticWorld() {
            super("Plastic World", "Plastic World", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof PlasticWorld;
        }
        @Override
        public int hashCode() {
            return -226287167;
        }
        @Override
        public String toString() {
            return "PlasticWorld";
        }
    }

    /**
     * Name "Red Sands". Its equals, like every other here, is true only for objects of this exact
     * class, and false for null.
     */
    public static final class RedSands extends EditorTheme {
        public static final RedSands INSTANCE = new RedSands();
        private RedSands() {
            super("Red Sands", "Red Sands", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof RedSands;
        }
        @Override
        public int hashCode() {
            return -752076083;
        }
        @Override
        public String toString() {
            return "RedSands";
        }
    }

    /**
     * Name "Romania Day". It pairs with RomaniaNight, but neither class refers to the other.
     */
    public static final class RomaniaDay extends EditorTheme {
        public static final RomaniaDay INSTANCE = new RomaniaDay();
        private RomaniaDay() {
            super("Romania Day", "Romania Day", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof RomaniaDay;
        }
        @Override
        public int hashCode() {
            return 622685238;
        }
        @Override
        public String toString() {
            return "RomaniaDay";
        }
    }

    /**
     * Name "Romania Night". This is a separate singleton whose hash constant differs from
     * RomaniaDay's.
     */
    public static final class RomaniaNight extends EditorTheme {
        public static final RomaniaNight INSTANCE = new RomaniaNight();
        private RomaniaNight() {
            super("Romania Night", "Romania Night", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof RomaniaNight;
        }
        @Override
        public int hashCode() {
            return 1409519154;
        }
        @Override
        public String toString() {
            return "RomaniaNight";
        }
    }

    /**
     * Name "Silver Aerogel", with identical display text, and toString "SilverAerogel".
     */
    public static final class SilverAerogel extends EditorTheme {
        public static final SilverAerogel INSTANCE = new SilverAerogel();
        private SilverAerogel() {
            super("Silver Aerogel", "Silver Aerogel", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof SilverAerogel;
        }
        @Override
        public int hashCode() {
            return 1566973809;
        }
        @Override
        public String toString() {
            return "SilverAerogel";
        }
    }

    public static final class RosePine extends EditorTheme {
        public static final RosePine INSTANCE = new RosePine();
        private RosePine() {
            super("Rose Pine", "Ros\u00e9 Pine", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof RosePine;
        }
        @Override
        public int hashCode() {
            return -21424178;
        }
        @Override
        public String toString() {
            return "RosePine";
        }
    }

    /**
     * Follows the RosePine rule: name "Rose Pine Dawn", display "Rosé Pine Dawn" and toString
     * "RosePineDawn", so three distinct strings describe one theme.
     */
    public static final class RosePineDawn extends EditorTheme {
        public static final RosePineDawn INSTANCE = new RosePineDawn();
        private RosePineDawn() {
            super("Rose Pine Dawn", "Ros\u00e9 Pine Dawn", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof RosePineDawn;
        }
        @Override
        public int hashCode() {
            return 1238164738;
        }
        @Override
        public String toString() {
            return "RosePineDawn";
        }
    }

    /**
     * Name "Rose Pine Moon", display "Rosé Pine Moon". All three Rose Pine classes share the
     * accent rule but are unrelated to one another beyond the base class.
     */
    public static final class RosePineMoon extends EditorTheme {
        public static final RosePineMoon INSTANCE = new RosePineMoon();
        private RosePineMoon() {
            super("Rose Pine Moon", "Ros\u00e9 Pine Moon", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof RosePineMoon;
        }
        @Override
        public int hashCode() {
            return 1238446063;
        }
        @Override
        public String toString() {
            return "RosePineMoon";
        }
    }

    /**
     * Name "Solarized Dark", with the variant word last.
     */
    public static final class SolarizedDark extends EditorTheme {
        public static final SolarizedDark INSTANCE = new SolarizedDark();
        private SolarizedDark() {
            super("Solarized Dark", "Solarized Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof SolarizedDark;
        }
        @Override
        public int hashCode() {
            return 679677656;
        }
        @Override
        public String toString() {
            return "SolarizedDark";
        }
    }

    /**
     * Light counterpart of SolarizedDark. The two are distinct classes, so they never compare
     * equal.
     */
    public static final class SolarizedLight extends EditorTheme {
        public static final SolarizedLight INSTANCE = new SolarizedLight();
        private SolarizedLight() {
            super("Solarized Light", "Solarized Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof SolarizedLight;
        }
        @Override
        public int hashCode() {
            return -397213196;
        }
        @Override
        public String toString() {
            return "SolarizedLight";
        }
    }

    /**
     * Nothing in this class marks it as a fallback: "Default" is only part of its name "Default
     * Dark", and it is built exactly like every other theme.
     */
    public static final class DefaultDark extends EditorTheme {
        public static final DefaultDark INSTANCE = new DefaultDark();
        private DefaultDark() {
            super("Default Dark", "Default Dark", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof DefaultDark;
        }
        @Override
        public int hashCode() {
            return -296222686;
        }
        @Override
        public String toString() {
            return "DefaultDark";
        }
    }

    /**
     * Name "Default Light". Like DefaultDark, it has no behaviour beyond its strings and the
     * per-class identity methods.
     */
    public static final class DefaultLight extends EditorTheme {
        public static final DefaultLight INSTANCE = new DefaultLight();
        private DefaultLight() {
            super("Default Light", "Default Light", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof DefaultLight;
        }
        @Override
        public int hashCode() {
            return -585352726;
        }
        @Override
        public String toString() {
            return "DefaultLight";
        }
    }

    /**
     * Name "Tokyo Day", pairing by name with TokyoNight; toString is "TokyoDay".
     */
    public static final class TokyoDay extends EditorTheme {
        public static final TokyoDay INSTANCE = new TokyoDay();
        private TokyoDay() {
            super("Tokyo Day", "Tokyo Day", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof TokyoDay;
        }
        @Override
        public int hashCode() {
            return -1040446011;
        }
        @Override
        public String toString() {
            return "TokyoDay";
        }
    }

    /**
     * Worked case of the name-versus-toString split: getName gives "Tokyo Night", while toString
     * gives "TokyoNight".
     */
    public static final class TokyoNight extends EditorTheme {
        public static final TokyoNight INSTANCE = new TokyoNight();
        private TokyoNight() {
            super("Tokyo Night", "Tokyo Night", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof TokyoNight;
        }
        @Override
        public int hashCode() {
            return 868222977;
        }
        @Override
        public String toString() {
            return "TokyoNight";
        }
    }

    /**
     * Name "Winter Night". Its day variant, WinterDay, is declared further down, so textual order
     * here does not group the pairs.
     */
    public static final class WinterNight extends EditorTheme {
        public static final WinterNight INSTANCE = new WinterNight();
        private WinterNight() {
            super("Winter Night", "Winter Night", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof WinterNight;
        }
        @Override
        public int hashCode() {
            return 697460100;
        }
        @Override
        public String toString() {
            return "WinterNight";
        }
    }

    /**
     * Single-word theme whose three text forms all read "Aubergine".
     */
    public static final class Aubergine extends EditorTheme {
        public static final Aubergine INSTANCE = new Aubergine();
        private Aubergine() {
            super("Aubergine", "Aubergine", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Aubergine;
        }
        @Override
        public int hashCode() {
            return -306592283;
        }
        @Override
        public String toString() {
            return "Aubergine";
        }
    }

    /**
     * Single-word theme. Its short name is also a prefix of other words, so only exact name
     * comparison identifies it.
     */
    public static final class Aura extends EditorTheme {
        public static final Aura INSTANCE = new Aura();
        private Aura() {
            super("Aura", "Aura", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Aura;
        }
        @Override
        public int hashCode() {
            return -1551741614;
        }
        @Override
        public String toString() {
            return "Aura";
        }
    }

    /**
     * Name "Winter Day", matching WinterNight's pattern of two words joined in toString.
     */
    public static final class WinterDay extends EditorTheme {
        public static final WinterDay INSTANCE = new WinterDay();
        private WinterDay() {
            super("Winter Day", "Winter Day", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof WinterDay;
        }
        @Override
        public int hashCode() {
            return 1623060488;
        }
        @Override
        public String toString() {
            return "WinterDay";
        }
    }

    /**
     * Last nested theme in the file, following the same pattern: a private constructor, a single
     * INSTANCE and identity by class.
     */
    public static final class Grass extends EditorTheme {
        public static final Grass INSTANCE = new Grass();
        private Grass() {
            super("Grass", "Grass", null);
        }
        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Grass;
        }
        @Override
        public int hashCode() {
            return -853913689;
        }
        @Override
        public String toString() {
            return "Grass";
        }
    }

    // companion object implementation
    public static final class Companion {
        /**
         * The marker argument is ignored. The call delegates to the empty private constructor, so
         * creating a Companion sets no state.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Companion declares no fields or methods, so the object stored in EditorTheme.Companion
         * acts only as a holder reachable through that static field.
         */
        private Companion() {}
    }

}

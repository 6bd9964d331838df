package app.charset

/**
 * A terminal typeface: its title as listed and the path of its font in the assets.
 */
data class TypefaceModel(val typefaceTitle: String, val typefacePath: String)

package app.garage

/** Bilingual text pair: English and Arabic. */
data class LocalizedText(val en: String, val ar: String)

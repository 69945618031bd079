package unnamed;

import java.util.Hashtable;

/**
 * The UI manager: styles by component id and state, localized strings, the name map list
 * renderers show values through, the look (DefaultUi) and the right-to-left setting of the
 * device locale.
 */
public final class Toolkit {
	/**
	 * Built eagerly, so the locale is read once; a later locale change is not seen.
	 */
	private static Toolkit instance = new Toolkit();

	private DefaultUi ui = new DefaultUi();
	private boolean rtl;

	private Toolkit() {
		String locale = System.getProperty("microedition.locale");
		// Only the language prefix is matched, so "ar-EG" or "he_IL" also count; "iw" is the older
		// code for Hebrew.
		rtl = locale != null && (locale.startsWith("ar") || locale.startsWith("he") || locale.startsWith("iw")
				|| locale.startsWith("fa") || locale.startsWith("ur"));
	}

	public static Toolkit getInstance() {
		return instance;
	}

	/**
	 * Whether the device locale is written right to left (Arabic, Hebrew, Persian, Urdu); every
	 * component reads it (ActionFactory.isRtl).
	 */
	public final boolean refresh() {
		return rtl;
	}

	/**
	 * A new style for component id in a state ("" normal, "sel" focused, "press" pressed). Nothing
	 * in the program loads a theme, so each is a plain style that scripts then change.
	 */
	public final VisualStyle getStyle(String id, String state) {
		return new VisualStyle();
	}

	/** The localized text for key: no translations are loaded, so the given default. */
	public final String getString(String key, String defaultText) {
		return defaultText;
	}

	/** Display names for values shown in lists: none are loaded. */
	public final Hashtable getNameMap() {
		// Callers get null, not an empty table.
		return null;
	}

	public final DefaultUi getUiManager() {
		return ui;
	}

	/**
	 * Parses a CSS-like box: "a" for all sides, "v h", "t h b" or "t r b l", into left, right, top,
	 * bottom.
	 */
	public static int[] parseBox(String text) {
		// Runs of spaces are skipped and only the first four tokens are read. Empty text gives all
		// zeros; a non-number throws NumberFormatException.
		int[] values = new int[4];
		int count = 0;
		int i = 0;
		while (i < text.length() && count < 4) {
			while (i < text.length() && text.charAt(i) == ' ') {
				i++;
			}
			int start = i;
			while (i < text.length() && text.charAt(i) != ' ') {
				i++;
			}
			if (i > start) {
				values[count++] = Integer.parseInt(text.substring(start, i));
			}
		}
		int top = values[0];
		int right = count > 1 ? values[1] : top;
		int bottom = count > 2 ? values[2] : top;
		// Left falls back to right, as in CSS: "1 2 3" gives {2, 2, 1, 3} and "5 8" gives {8, 8,
		// 5, 5}.
		int left = count > 3 ? values[3] : right;
		return new int[]{left, right, top, bottom};
	}
}

package unnamed;

import java.util.Hashtable;

/**
 * The UI manager: styles by component id and state, localized strings, the name map list
 * renderers show values through, the look (DefaultUi) and the right-to-left setting of the
 * device locale.
 */
public final class Toolkit {
	private static Toolkit instance = new Toolkit();

	private Hashtable styles = new Hashtable();
	private Hashtable strings = new Hashtable();
	private Hashtable nameMap;
	private DefaultUi ui = new DefaultUi();
	private boolean rtl;

	private Toolkit() {
		refresh();
	}

	public static Toolkit getInstance() {
		return instance;
	}

	/**
	 * Re-reads the device locale and returns whether it is written right to left (Arabic, Hebrew,
	 * Persian, Urdu).
	 */
	public final boolean refresh() {
		String locale = System.getProperty("microedition.locale");
		rtl = locale != null && (locale.startsWith("ar") || locale.startsWith("he") || locale.startsWith("iw")
				|| locale.startsWith("fa") || locale.startsWith("ur"));
		return rtl;
	}

	/**
	 * A new style for component id in a state ("" normal, "sel" focused, "press" pressed), copied
	 * from the one kept for them, a plain style when none is kept.
	 */
	public final VisualStyle getStyle(String id, String state) {
		VisualStyle kept = (VisualStyle) styles.get(state.length() == 0 ? id : id + "." + state);
		return kept != null ? new VisualStyle(kept) : new VisualStyle();
	}

	/** The localized text for key, or the given default. */
	public final String getString(String key, String defaultText) {
		String s = (String) strings.get(key);
		return s != null ? s : defaultText;
	}

	/** Display names for values shown in lists, or null. */
	public final Hashtable getNameMap() {
		return nameMap;
	}

	public final DefaultUi getUiManager() {
		return ui;
	}

	/**
	 * Parses a CSS-like box: "a" for all sides, "v h", "t h b" or "t r b l", into left, right, top,
	 * bottom.
	 */
	public static int[] parseBox(String text) {
		int[] v = new int[4];
		int n = 0;
		int i = 0;
		while (i < text.length() && n < 4) {
			while (i < text.length() && text.charAt(i) == ' ') {
				i++;
			}
			int start = i;
			while (i < text.length() && text.charAt(i) != ' ') {
				i++;
			}
			if (i > start) {
				v[n++] = Integer.parseInt(text.substring(start, i));
			}
		}
		int top = v[0];
		int right = n > 1 ? v[1] : top;
		int bottom = n > 2 ? v[2] : top;
		int left = n > 3 ? v[3] : right;
		return new int[]{left, right, top, bottom};
	}
}

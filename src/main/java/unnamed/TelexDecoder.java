/*
 * Turns typed key sequences into marked letters. decodeAt rewrites the letter at a position
 * together with the one before it. decode walks a string, resolves backslash escapes and lets a
 * KEYS letter that follows a letter replace that letter with the variant at the same position in
 * the parallel tables. mapHorn gives 'w' and 'W' fixed replacements when they are not used as
 * keys.
 */
package unnamed;

public final class TelexDecoder {
	/** The Telex key letters, in the order of the baseLetters and diacriticVariants rows. */
	static final String KEYS = "ADEOWSFRXJ";

	private static boolean isDigit(char ch) {
		if (ch >= 48 && ch <= 57)
			return true;
		
		return false;
	}

	private String remaining;

	private char nextChar() {
		char ch = 0;

		if (remaining.length() > 0) {
			ch = remaining.charAt(0);
			remaining = remaining.substring(1);
		}
		
		return ch;
	}

	public final String decodeAt(String word, int at) {
		// at is the 1-based position of the newly typed character, so it must be from 1 to
		// word.length().
		char ch = word.charAt(--at);

		StringBuffer text = new StringBuffer(word);

		// At the first position there is no predecessor, so only mapHorn applies.
		if (at == 0) {
			text.setCharAt(0, mapHorn(ch));
		} else {
			// The typed character and its predecessor are decoded as a pair and replace both. For
			// example, decodeAt("xaa", 3) decodes "aa" into the row-0 variant, giving a
			// 2-character result.
			String part = new StringBuffer(String.valueOf(String.valueOf(word.charAt(at - 1)))).append(String.valueOf(word.charAt(at))).toString();

			text.delete(at - 1, at + 1);
			text.insert(at - 1, decode(part));
		}

		return text.toString();
	}

	private String decode(String word) {
		StringBuffer text = new StringBuffer();
		remaining = word;
		text.setLength(0);
		char latest = 0;
		
		char ch;
		// nextChar returns 0 at the end of the input, so a NUL character inside the input also
		// ends decoding.
		while ((ch = nextChar()) != 0) {	
			char next;
			if (ch == '\\') {
				switch (next = nextChar()) {
					
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9': {
						String selector = new StringBuffer().append(next).toString();
						// Takes every following digit. "\65" appends the character with code 65.
						// The code is cast to char, so values above 65535 keep only their low 16
						// bits.
						while (remaining.length() > 0 && isDigit(remaining.charAt(0))) 
							selector = new StringBuffer(String.valueOf(selector)).append(nextChar()).toString();

						text.append((char)Integer.parseInt(selector, 10));
						
						break;
					}
					
					case 'X':
					case 'x': {
						String hex = "";
						while (remaining.length() > 0) {
							char hi;
							if (TelexDecoder.isDigit(hi = remaining.charAt(0)) || hi >= 'a' && hi <= 'f' || hi >= 'A' && hi <= 'F') 
								hex = new StringBuffer(String.valueOf(hex)).append(nextChar()).toString();
							else
								break;
						}
						
						// "\x" followed by hex digits appends that code. "\x" with no hex digits
						// appends the 'x' itself.
						if (hex.length() > 0) 
							text.append((char)Integer.parseInt(hex, 16));						
						else
							text.append(next);
						break;
					}

					default:
						// any other letter stands for itself, and a backslash at the end stays
						text.append(next != 0 ? next : ch);
				}

				// Clearing latest keeps a key letter right after an escape from marking anything.
				latest = 0;
			} else {
				// a key letter after a base letter replaces it with its marked variant
				int accent;
				if (latest != 0 && (accent = KEYS.indexOf(Character.toUpperCase(ch))) >= 0) {
					int lastIndex = text.length() - 1;
					int newAccentIndex = baseLetters[accent].indexOf(latest);
					if (newAccentIndex >= 0) {
						// Keeping the variant in latest lets keys stack. The row-5 bases include
						// the row-0 variants, so "aas" puts both marks on one letter.
						latest = diacriticVariants[accent].charAt(newAccentIndex);
						text.setCharAt(lastIndex, latest);
					} else {
						// The letter before is not in this key's row, so the key letter is
						// appended as an ordinary character.
						latest = mapHorn(ch);
						text.append(latest);
					}
				} else {
					latest = mapHorn(ch);
					text.append(latest);
				}
			}
		}

		return text.toString();
	}

	private static char mapHorn(char ch) {
		switch (ch) {
			case 'w':
				return '\u01b0';

			case 'W':
				return '\u01af';
				
			default:
				return ch;
		}
	}

	/**
	 * Row i lists the letters that KEYS.charAt(i) can mark. diacriticVariants row i has the same
	 * length, with each variant at its base letter's position.
	 */
	private static String[] baseLetters = { 
			"Aa", 
			"Dd", 
			"Ee", 
			"Oo", 
			"AaOoUu", 
			"Aa\u0102\u0103\u00c2\u00e2Ee\u00ca\u00eaIiOo\u00d4\u00f4\u01a0\u01a1Uu\u01af\u01b0Yy", 
			"Aa\u0102\u0103\u00c2\u00e2Ee\u00ca\u00eaIiOo\u00d4\u00f4\u01a0\u01a1Uu\u01af\u01b0Yy", 
			"Aa\u0102\u0103\u00c2\u00e2Ee\u00ca\u00eaIiOo\u00d4\u00f4\u01a0\u01a1Uu\u01af\u01b0Yy", 
			"Aa\u0102\u0103\u00c2\u00e2Ee\u00ca\u00eaIiOo\u00d4\u00f4\u01a0\u01a1Uu\u01af\u01b0Yy", 
			"Aa\u0102\u0103\u00c2\u00e2Ee\u00ca\u00eaIiOo\u00d4\u00f4\u01a0\u01a1Uu\u01af\u01b0Yy", 
		};

	private static String[] diacriticVariants = { 
			"\u00c2\u00e2", 
			"\u0110\u0111", 
			"\u00ca\u00ea",
			"\u00d4\u00f4", 
			"\u0102\u0103\u01a0\u01a1\u01af\u01b0", 
			"\u00c1\u00e1\u1eae\u1eaf\u1ea4\u1ea5\u00c9\u00e9\u1ebe\u1ebf\u00cd\u00ed\u00d3\u00f3\u1ed0\u1ed1\u1eda\u1edb\u00da\u00fa\u1ee8\u1ee9\u00dd\u00fd",
			"\u00c0\u00e0\u1eb0\u1eb1\u1ea6\u1ea7\u00c8\u00e8\u1ec0\u1ec1\u00cc\u00ec\u00d2\u00f2\u1ed2\u1ed3\u1edc\u1edd\u00d9\u00f9\u1eea\u1eeb\u1ef2\u1ef3",
			"\u1ea2\u1ea3\u1eb2\u1eb3\u1ea8\u1ea9\u1eba\u1ebb\u1ec2\u1ec3\u1ec8\u1ec9\u1ece\u1ecf\u1ed4\u1ed5\u1ede\u1edf\u1ee6\u1ee7\u1eec\u1eed\u1ef6\u1ef7",
			"\u00c3\u00e3\u1eb4\u1eb5\u1eaa\u1eab\u1ebc\u1ebd\u1ec4\u1ec5\u0128\u0129\u00d5\u00f5\u1ed6\u1ed7\u1ee0\u1ee1\u0168\u0169\u1eee\u1eef\u1ef8\u1ef9",
			"\u1ea0\u1ea1\u1eb6\u1eb7\u1eac\u1ead\u1eb8\u1eb9\u1ec6\u1ec7\u1eca\u1ecb\u1ecc\u1ecd\u1ed8\u1ed9\u1ee2\u1ee3\u1ee4\u1ee5\u1ef0\u1ef1\u1ef4\u1ef5" 
		};
}

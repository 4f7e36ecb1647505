/*
 * Loads localized display text from JSON assets and serves it by prompt through one shared
 * instance. A lookup picks a dictionary id from a display-size bucket and a supported locale,
 * falling back to US English. On first use of an id it loads that id's prompts and reasons files
 * into an in-memory map. It then tries the prioritized keys from LocalizationPromptParameters and
 * returns a copy of the first hit, fills "$...$" placeholders from the arguments, and optionally
 * centers the lines. Error texts come from a separate dictionary keyed by the exact line width.
 */
package io.mpos.shared.localization;

import io.mpos.logger.Log;
import io.mpos.shared.helper.AssetsHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationServer {

	/** The fall-back Locale if the requested Locale isn't found **/
	public static final Locale FALLBACK_DEFAULT = Locale.US;

    /**
     * Both files load into the same inner map in this order, so a key present in both ends up with
     * the "reasons" value.
     */
    private static final String[] LOCALIZATION_FILES_PREFIXES = new String[]{"prompts", "reasons"};

	/**
	 * Ordered widest first, because displaySizeForAccessory takes the first entry whose width
	 * fits; swapping the rows would send 40-wide displays to "20x4".
	 */
	private static final int[][] DISPLAY_SIZES = new int[][]{
		/** line width, number of lines **/
		{40, 2},
		{20, 4}
	};

	public static final int DEFAULT_SYSTEM_DISPLAY_SIZE = 40;
	private static final String TAG = "I18n";
	private static final String KEY_SEPARATOR = ";";
	/**
	 * Used for any width below 20 other than -1, such as 16 or 0.
	 */
	private static final String DEFAULT_DISPLAY_SIZE = "20x4";

	/**
	 * Maps an id such as "40x2;de_DE" to a map from prompt key to display lines. An inner map is
	 * created before its files are read, so a missing or broken file leaves an empty entry that is
	 * not retried until clearCache.
	 */
	private final Map<String, Map<String, String[]>> cache = new HashMap<>();

	/**
	 * Order matters for the language-only pass of getSupportedLocale: fr_CH falls back to
	 * Locale.FRANCE because it appears before CANADA_FRENCH, and en_AU falls back to Locale.US.
	 */
	public static List<Locale> supportedLocales = Arrays.asList(Locale.US, Locale.UK, Locale.GERMANY, Locale.FRANCE, Locale.CANADA_FRENCH, Locale.ITALY,
			new Locale("nl", "BE"), new Locale("pt", "PT"), new Locale("es", "ES"), new Locale("fi", "FI"), new Locale("pl", "PL"), new Locale("sv", "SE"), new Locale("cs", "CZ"), new Locale("da", "DK"),
			new Locale("hu", "HU"), new Locale("lt", "LT"), new Locale("lv", "LV"), new Locale("nb", "NO"),
			Locale.CHINA, new Locale("zh", "HK"));

	/**
	 * Private; the single instance comes from the Singleton holder through getInstance.
	 */
	private LocalizationServer() {
	}

	private String buildKey(Locale locale, int lineWidth) {
		// For example, width 40 with de_AT resolves the locale to de_DE and returns "40x2;de_DE".
		locale = checkAndAssignLocaleWithFallbackToLanguage(locale);
		String intlKey = displaySizeForAccessory(lineWidth) + KEY_SEPARATOR + locale.toString();
		return intlKey;
	}

	/**
	 * Centering a field to a length
	 * <p/>
	 * <pre>
	 * Will print
	 *		    |0123456789012345678901234567890123456789|
	 *			|                                        |
	 *			|                 Idle                   |
	 *			|                                        |
	 *		    |0123456789012345678901234567890123456789|
	 * <pre/>
	 *
	 * @param text Text to print
	 * @param length Display size
	 * @return centered field containing text
	 */
	public static String center(String text, int length) {
		String fieldWidth = "";
		// Pads with length spaces on each side and then takes a window of length characters around
		// the middle. For "Idle" at length 10 the padded text has 24 characters, the middle is 12
		// and the offset is 7, giving three spaces, "Idle" and three spaces.
		String centeredText = String.format("%" + length + "s" + "%s" + fieldWidth + "%" + length + "s", "", text, "");
		float middle = centeredText.length();
		middle /= 2.0f;
		final float offset = middle - length / 2.0f;
		// The float-to-int casts round down, so with an odd gap the extra space goes on the left:
		// "abc" at length 10 gives offset 6 and a result with four spaces before and three after.
		// Text longer than length is cut equally at both ends.
		return centeredText.substring((int) offset, (int) (offset + length));
	}

	public static String[] centerArrayLines(String[] textLines, int lineWidth) {
		// A non-positive width, including the -1 VIPA width, returns the input array unchanged, so
		// center never receives a zero or negative length.
		if (lineWidth <= 0) {
			return textLines;
		}

		String[] centeredTextLines = new String[textLines.length];

		for (int i = 0; i < textLines.length; i++) {
			centeredTextLines[i] = center(textLines[i], lineWidth);
		}

		return centeredTextLines;
	}

	/**
	 * Never returns null; a null or unmatched locale becomes FALLBACK_DEFAULT.
	 */
	public static Locale checkAndAssignLocaleWithFallbackToLanguage(final Locale locale) {
		final Locale supportedLocale = getSupportedLocale(locale, supportedLocales);
		return supportedLocale == null ? FALLBACK_DEFAULT : supportedLocale;
	}

    private boolean dictionaryLoaded(String lId) {
        return cache.containsKey(lId);
    }

	/**
	 * Will return an id that is used to refer to the given display size.
	 *
	 * @param lineWidth With of display line, e.g. 20
	 * @return display id for the given size
	 */
	private String displaySizeForAccessory(int lineWidth) {
		if (lineWidth == -1) {
			// a line width of -1 selects the VIPA layout
			return "vipa";
		}

		String sizeReturn = DEFAULT_DISPLAY_SIZE;
		// For example, 40 or more gives "40x2", 20 to 39 gives "20x4", and 19 falls through to the
		// default "20x4".
		for (int displaySize[] : DISPLAY_SIZES) {
			if (lineWidth >= displaySize[0]) {
				sizeReturn = displaySize[0] + "x" + displaySize[1];
				break;
			}
		}
		return sizeReturn;
	}

    private String generateFilePath(String filePrefix, String displaySize, String localeKey, String filename) {
        // For example, directory "displays", size "40x2", locale "de_DE" and file "prompts"
        // produce a path ending in "displays/40x2/prompts-40x2-de_DE.json".
        return "io.payworks.mpos.l10n/" +
                filePrefix + "/" +
                displaySize + "/" +
                filename + "-" + displaySize + "-" + localeKey + ".json";
    }

	/**
	 * For example, Locale.GERMANY gives "de-DE", and a locale without a country gives just its
	 * language, such as "de".
	 */
	public static String getInApiFormat(Locale locale) {
		String country = locale.getCountry();
		if (country.length() > 0) {
			return locale.getLanguage() + "-" + country;
		}
		return locale.getLanguage();
	}

	public static LocalizationServer getInstance() {
		return Singleton.sInstance;
	}

    private String[] getLocalization(LocalizationPromptParameters prompt) {
        // A null or empty main prompt returns before the cache is touched, so NONE never triggers
        // a dictionary load.
        if (prompt == null || prompt.getMainPrompt() == null || prompt.getMainPrompt().equals("")) {
            return null;
        }
        int lineWidth = prompt.getLineWidth();
        Locale locale = prompt.getLocale();
        String lId = buildKey(locale, lineWidth);
        if (!dictionaryLoaded(lId)) {
            internalLoadIntoCache(lId);
        }
        String[] result = internalLoadFromCache(lId, prompt);
        if (result != null) {
            return result;
        } else {
            Log.w(TAG, "Could not load localization for prompt=" + prompt + ", key=" + lId + ", locale=" + locale + ", lineWidth=" + lineWidth);
        }
        return null;
    }

    private String[] getLocalizationArrayWithReplacedVariables(LocalizationPromptParameters prompt, boolean centered) {
        // Receives a fresh copy from the cache, so the in-place substitution and centering below
        // never alter the cached lines.
        String[] resultFromAsset = getLocalization(prompt);
        if (resultFromAsset == null) {
            return null;
        }
        replaceVariable(prompt.getArguments(), resultFromAsset);
        if (centered) {
            resultFromAsset = centerArrayLines(resultFromAsset, prompt.getLineWidth());
        }
        return resultFromAsset;
    }

	public String[] getCenteredLocalizationArray(LocalizationPromptParameters prompt) {
        return getLocalizationArrayWithReplacedVariables(prompt, true);
	}


	public String[] getCenteredLocalizationError(LocalizationPromptParameters prompt) {
		// The prompt must be non-null here, because unlike getLocalization this method reads its
		// locale without a check.
		final Locale currentLocale = checkAndAssignLocaleWithFallbackToLanguage(prompt.getLocale());

		// Uses the exact width rather than a size bucket, so width 16 with en_US reads
		// "errors/16x1/errors-16x1-en_US.json" under the id "16x1;en_US". No arguments are
		// substituted into error text.
		String lId = prompt.getLineWidth() + "x1" + KEY_SEPARATOR + currentLocale.toString();
		if (!cache.containsKey(lId)) {
			// The empty map is stored before reading, so a failed read is not retried on later
			// calls.
			cache.put(lId, new HashMap<String, String[]>());
            readAssetIntoCache(lId, generateFilePath("errors", (prompt.getLineWidth() + "x1"), currentLocale.toString(), "errors"));
        }
		String[] resultFromAsset = internalLoadFromCache(lId, prompt);
		if (resultFromAsset != null) {
			return centerArrayLines(resultFromAsset, prompt.getLineWidth());
		}

		return null;
	}

	/**
	 * Looks up the prompt in the cached dictionary, trying the prioritized full prompt keys in order.
	 *
	 * @return a copy of the first matching localization, or <code>null</code> if none was found.
	 */
    private String[] internalLoadFromCache(String lId, LocalizationPromptParameters prompt) {
        // Tries the candidate keys from most to least specific, and the first key present wins.
        for (String key : LocalizationPromptParameters.getPrioritizedFullPrompts(prompt.getMainPrompt(), prompt.getTransactionType(), prompt.getWorkflowType())) {
            String[] result = internalLoadFromCache(lId, key);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private String[] internalLoadFromCache(String lId, String key) {
        // Returns null when the id was never loaded, so getCenteredLocalizationError and
        // getLocalization must load first.
        if (!cache.containsKey(lId)) {
            return null;
        }
        String[] result = cache.get(lId).get(key);
        if (result != null) {
            //Copy the object because we have a global object
            return Arrays.copyOf(result, result.length);
        } else {
            return null;
        }
    }

	private void internalLoadIntoCache(String lId) {
		cache.put(lId, new HashMap<String, String[]>());

		// A locale string contains no ";", so splitting yields exactly the size part and the
		// locale part built by buildKey.
		String size = lId.split(KEY_SEPARATOR)[0];
		String localeKey = lId.split(KEY_SEPARATOR)[1];

        for (String prefix : LOCALIZATION_FILES_PREFIXES) {
            readAssetIntoCache(lId, generateFilePath("displays", size, localeKey, prefix));
        }
	}

	private void readAssetIntoCache(String lId, String path) {
        String loadedString = AssetsHandler.getInstance().readAssetIntoString(path);
        try {
            // Expects a root object with a "localization" object whose values are string arrays. A
            // JSONException is logged, and entries stored before it stay in the cache.
            JSONObject root = new JSONObject(loadedString);
            JSONObject jsonObject = root.getJSONObject("localization");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray localizationArray = jsonObject.optJSONArray(key);
                String[] value = new String[localizationArray.length()];
                for (int i = 0; i < localizationArray.length(); i++) {
                    value[i] = localizationArray.getString(i);
                }
                cache.get(lId).put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Can't read asset=" + path, e);
        }
	}

    private void replaceVariable(String[] vars, String[] contentsFromAsset) {
        //each argument replaces the placeholder in the next line that still contains one
        if (vars != null) {
            int start = 0;
            for (String var : vars) {
				for (int i = start; i < contentsFromAsset.length; i++) {
					String line = contentsFromAsset[i];
					// Each argument fills only the first line after the last filled one that has a
					// "$". The greedy pattern replaces everything from the first "$" to the last
					// "$" on that line, so several placeholders on one line take a single argument.
					if (line.contains("$")) {
						// quoteReplacement keeps a "$" or backslash in an argument from being read
						// as a group reference. A null argument blanks the placeholder.
						contentsFromAsset[i] = replaceVariableFromLineWith(line, var == null ? "" : Matcher.quoteReplacement(var));
						start = i + 1;
						break;
					}
				}
			}
		}
	}

    private String replaceVariableFromLineWith(String line, String replaceWith)  {
        return line.replaceAll("\\$.*\\$", replaceWith);
    }

	public void clearCache() {
		// Drops every dictionary, including error dictionaries and empty entries from failed
		// loads, so the next lookup reads the assets again.
		cache.clear();
	}
	public String[] getLocalizationArray(LocalizationPromptParameters prompt) {
        return getLocalizationArrayWithReplacedVariables(prompt, false);
	}

	/**
	 * Tries three passes over the list: full equality, then equal language and country ignoring
	 * any variant or script, then language alone. A locale whose language is not in the list, such
	 * as ja_JP, returns null.
	 */
	static public Locale getSupportedLocale(Locale currentLocale, List<Locale> supportedLocales) {

		if (currentLocale == null) {
			return null;
		}

		for (Locale supportedLocale : supportedLocales) {
			if (supportedLocale.equals(currentLocale)) {
				return supportedLocale;
			}
		}

		for (Locale supportedLocale : supportedLocales) {
			if (supportedLocale.getLanguage().equals(currentLocale.getLanguage())
					&& supportedLocale.getCountry().equals(currentLocale.getCountry())) {
				return supportedLocale;
			}
		}

		for (Locale supportedLocale : supportedLocales) {
			if (supportedLocale.getLanguage().equals(currentLocale.getLanguage())) {
				return supportedLocale;
			}
		}

		return null;
	}

	private static class Singleton {
		/**
		 * The holder class initializes on the first getInstance call, and class initialization
		 * runs only once, so one instance is created without explicit locking.
		 */
		static final LocalizationServer sInstance = new LocalizationServer();
	}

}

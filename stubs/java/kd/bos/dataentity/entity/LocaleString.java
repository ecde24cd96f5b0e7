// Stand-in for the ERP platform's multilingual text: not the platform itself.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Locale id -> text. The current locale of the stand-in is "zh_CN". */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    private static final String CURRENT_LOCALE = "zh_CN";

    /** Holds the text under the current locale. */
    public LocaleString(String text) {
        put(CURRENT_LOCALE, text);
    }

    public LocaleString(Map<String, String> texts) {
        super(texts);
    }

    @Override
    public String getLocaleValue() {
        // This stub always gives the zh_CN text. The platform's getLocaleValue follows the current
        // user's language.
        return get(CURRENT_LOCALE);
    }

    /** The current locale's text. */
    @Override
    public String toString() {
        return getLocaleValue();
    }
}

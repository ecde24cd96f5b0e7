// Stand-in for the ERP platform's multilingual text: not the platform itself.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Locale id -> text. The current locale of the stand-in is "zh_CN". */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public static final String CURRENT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    /** Holds the text under the current locale. */
    public LocaleString(String text) {
        put(CURRENT_LOCALE, text);
    }

    public LocaleString(Map<String, String> texts) {
        super(texts);
    }

    @Override
    public String getLocaleValue() {
        String text = get(CURRENT_LOCALE);
        if (text == null && !isEmpty()) {
            text = values().iterator().next();
        }
        return text;
    }

    @Override
    public String toString() {
        String text = getLocaleValue();
        return text == null ? "" : text;
    }
}

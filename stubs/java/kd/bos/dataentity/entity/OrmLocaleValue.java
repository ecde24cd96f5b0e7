// Stand-in for the ERP platform's stored multilingual value: not the platform itself.
package kd.bos.dataentity.entity;

import java.util.Map;

/** The value of a multilingual text property. */
public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String text) {
        super(text);
    }

    public OrmLocaleValue(Map<String, String> texts) {
        super(texts);
    }

    /** The text of one locale, e.g. "zh_CN"; null when that locale has none. */
    public String getItem(String lang) {
        return get(lang);
    }
}

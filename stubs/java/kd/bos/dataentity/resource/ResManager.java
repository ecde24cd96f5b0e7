// Stand-in for the ERP platform's resource texts: not the platform itself.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/** Texts are their own resource: the stand-in has one locale ("zh_CN"). */
public final class ResManager {

    private ResManager() {
    }

    /** The text, formatted with the parameters only when some are given. */
    public static String loadKDString(String text, String resId, String systemType, Object... params) {
        // This stub ignores resId and systemType and gives back the text it was handed. The
        // platform's loadKDString looks the text up by resource id for the current language.
        if (params.length == 0) {
            return text;
        }
        return String.format(text, params);
    }

    /** The text held under the current locale. */
    public static LocaleString getLocaleString(String text, String resId, String systemType) {
        return new LocaleString(text);
    }
}

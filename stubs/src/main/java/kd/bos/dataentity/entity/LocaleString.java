// Stand-in for the platform's multilingual text value.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(Map<String, ?> items) {
        items.forEach((lang, text) -> put(lang, text == null ? null : text.toString()));
    }

    @Override
    public void setItem(String lang, String text) {
        put(lang, text);
    }

    @Override
    public String getLocaleValue() {
        return get(RequestContext.get().getLang().toString());
    }
}

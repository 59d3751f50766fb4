// Stand-in for the platform's multilingual text: a language-to-text map.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    void setItem(String lang, String text);

    /** The text in the current request's language. */
    String getLocaleValue();
}

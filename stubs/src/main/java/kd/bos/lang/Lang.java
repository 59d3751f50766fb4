// Stand-in for the platform's language list.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}

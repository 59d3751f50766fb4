// Stand-in for the platform's request context: the current user, trace id and language.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    /**
     * This stub keeps one context in a static field shared by every thread, whereas the platform
     * keeps the request context per thread.
     */
    private static RequestContext current = new RequestContext(1L, "trace-1", Lang.zh_CN);

    private final long userId;
    private final String traceId;
    private final Lang lang;

    public RequestContext(long userId, String traceId, Lang lang) {
        this.userId = userId;
        this.traceId = traceId;
        this.lang = lang;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public String getTraceId() {
        return traceId;
    }

    public Lang getLang() {
        return lang;
    }
}

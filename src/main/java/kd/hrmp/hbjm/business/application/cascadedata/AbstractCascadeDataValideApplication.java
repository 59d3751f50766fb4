/*
 * Holds a per-thread map that subclasses share for validation state. close clears the calling
 * thread's map, so values do not carry over into later work on that thread.
 */
package kd.hrmp.hbjm.business.application.cascadedata;

import java.util.HashMap;
import java.util.Map;

/**
 * @class：AbstractCascadeDataValideApplication <br>
 * @description：层级数据校验抽象类 <br>
 *
 */
public abstract class AbstractCascadeDataValideApplication {


    protected static ThreadLocal<Map<String, Object>> valideContainer = ThreadLocal.withInitial(() -> new HashMap<String, Object>());

    public void close() {
        valideContainer.remove();
    }
}

// Stand-in for the platform's log factory: "{}" placeholders filled in order, written to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object[] args) {
                StringBuilder text = new StringBuilder(message);
                Throwable error = null;
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else if (arg instanceof Throwable) {
                        error = (Throwable) arg;
                    }
                }
                // Output goes to standard error, not to the platform's logging. A leftover
                // Throwable prints only its toString, with no stack trace.
                System.err.println(level + " " + clazz.getSimpleName() + " " + text + (error == null ? "" : " : " + error));
            }
        };
    }
}

// Stand-in for the ERP platform's logging API: not the platform itself. Hands on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        /** Fills "{}" placeholders in order; a trailing Throwable is logged as the cause. */
        private void log(Level level, String format, Object... args) {
            Throwable cause = null;
            int count = args.length;
            if (count > 0 && args[count - 1] instanceof Throwable) {
                cause = (Throwable) args[count - 1];
            }
            StringBuilder text = new StringBuilder();
            String rest = String.valueOf(format);
            int i = 0;
            int at;
            while (i < count && (at = rest.indexOf("{}")) >= 0) {
                text.append(rest, 0, at).append(args[i++]);
                rest = rest.substring(at + 2);
            }
            logger.log(level, text.append(rest).toString(), cause);
        }

        @Override
        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        @Override
        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        @Override
        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args);
        }

        @Override
        public void error(Throwable t) {
            log(Level.SEVERE, String.valueOf(t), t);
        }

        @Override
        public boolean isErrorEnabled() {
            return logger.isLoggable(Level.SEVERE);
        }
    }
}

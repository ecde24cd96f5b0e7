// Stand-in for the ERP platform's logging API: not the platform itself.
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    void error(Throwable t);

    boolean isErrorEnabled();
}

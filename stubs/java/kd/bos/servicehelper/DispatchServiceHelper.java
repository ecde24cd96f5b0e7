// Stand-in for the ERP platform's service dispatcher: not the platform itself.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Calls a business service of another cloud/app. Services are named in {@code kd-services.properties}
 * files, read from every classpath root: key {@code cloud.app.service}, value the name of a class
 * with a public no-arg constructor. The method is the service class's public method of the given
 * name and number of parameters, called on a new instance.
 */
public class DispatchServiceHelper {

    /**
     * @return the service method's result
     * @throws KDException (unchecked) when no service is named for {@code cloud.app.service} or it
     *                     cannot be called; an exception thrown by the service itself is rethrown
     *                     as it is (a checked one wrapped in a KDException)
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName,
                                          String methodName, Object... params) {
        String key = cloudId + "." + appId + "." + serviceName;
        String className = serviceClassName(key);
        if (className == null) {
            throw new KDException(new ErrorCode("bos.serviceNotFound", "No service is named for %s."), key);
        }
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(type.getConstructor().newInstance(), params);
                }
            }
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new KDException(cause, BosErrorCode.systemError, String.valueOf(cause));
        }
        throw new KDException(new ErrorCode("bos.serviceMethodNotFound", "Service %s has no public method %s with %s parameters."),
                key, methodName, params.length);
    }

    /** The class named for the key in the first services file on the classpath that names it. */
    private static String serviceClassName(String key) {
        try {
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("kd-services.properties");
            while (files.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = files.nextElement().openStream()) {
                    properties.load(in);
                }
                String value = properties.getProperty(key);
                if (value != null) {
                    return value.trim();
                }
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, String.valueOf(e));
        }
        return null;
    }
}

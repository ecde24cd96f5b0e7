// Stand-in for the ERP platform's service dispatcher: not the platform itself.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Calls a business service of another cloud/app. Services are named in {@code kd-services.properties}
 * files, read from every classpath root: key {@code cloud.app.service}, value the name of a class
 * with a public no-arg constructor. The method is the service class's public method of the given
 * name and number of parameters. One instance is made per service class.
 */
public class DispatchServiceHelper {
    private static final String SERVICES_FILE = "kd-services.properties";
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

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
        Object[] args = params == null ? new Object[0] : params;
        Object service = INSTANCES.get(className);
        if (service == null) {
            INSTANCES.putIfAbsent(className, newInstance(className));
            service = INSTANCES.get(className);
        }
        Method method = findMethod(service.getClass(), methodName, args);
        if (method == null) {
            throw new KDException(new ErrorCode("bos.serviceMethodNotFound", "Service %s has no public method %s with %s parameters."),
                    key, methodName, args.length);
        }
        try {
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new KDException(cause, BosErrorCode.systemError, String.valueOf(cause));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new KDException(e, BosErrorCode.systemError, String.valueOf(e));
        }
    }

    /** The class named for the key in the first services file on the classpath that names it. */
    private static String serviceClassName(String key) {
        ClassLoader loader = loader();
        try {
            Enumeration<URL> files = loader.getResources(SERVICES_FILE);
            while (files.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = files.nextElement().openStream()) {
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                String value = properties.getProperty(key);
                if (value != null && !value.trim().isEmpty()) {
                    return value.trim();
                }
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, String.valueOf(e));
        }
        return null;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className, true, loader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new KDException(e, new ErrorCode("bos.serviceNotCreated", "Service class %s cannot be created: %s"),
                    className, String.valueOf(e));
        }
    }

    /** A public method of that name and arity whose parameters accept the arguments. */
    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && accepts(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : DispatchServiceHelper.class.getClassLoader();
    }
}

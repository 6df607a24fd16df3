package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Method;

/**
 * Stand-in for the launcher framework's reflection helper: calls a static method of a named class,
 * or a method of an object, found on its class or a superclass.
 */
public class ReflectUtil {
    public static Object invokeMethod(String className, String methodName) throws Exception {
        return find(Class.forName(className), methodName, new Class[0]).invoke(null);
    }

    public static Object invokeMethod(Object target, String methodName) throws Exception {
        return invokeMethod(target, methodName, new Class[0], new Object[0]);
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) throws Exception {
        return find(target.getClass(), methodName, types).invoke(target, args);
    }

    private static Method find(Class<?> type, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}

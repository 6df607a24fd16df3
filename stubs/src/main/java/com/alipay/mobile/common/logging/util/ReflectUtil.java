package com.alipay.mobile.common.logging.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the framework logging's reflection helper: calls a method of the given class on
 * the given object.
 */
public class ReflectUtil {
    public static Object invokeMethod(Class<?> type, String name, Class<?>[] types, Object target, Object[] args) throws Exception {
        Method method = type.getMethod(name, types == null ? new Class[0] : types);
        return method.invoke(target, args == null ? new Object[0] : args);
    }
}

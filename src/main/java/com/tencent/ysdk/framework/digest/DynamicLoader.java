/*
 * Reflective calls chained through wrappers: on loads and initializes a class and wraps it, call
 * runs a matching public method and wraps its return value so the next call runs on that value. A
 * class wrapper reaches only static methods, an object wrapper the instance and static methods of
 * its runtime class. Lookup failures raise ReflectException; an exception from the called method
 * comes back inside WrappedException.
 */
package com.tencent.ysdk.framework.digest;

import com.tencent.ysdk.framework.exception.ReflectException;
import com.tencent.ysdk.framework.exception.WrappedException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Function: 反射调用。包装一个类（调用其静态方法）或一个对象（调用其实例方法）
 */
public class DynamicLoader {
    /**
     * Either a Class, when isClass is true, or the instance whose methods are called; a method's
     * return value is always wrapped as an instance.
     */
    private final Object object;
    private final boolean isClass;

    private DynamicLoader(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static DynamicLoader create(String className) {
        return on(className, DynamicLoader.class.getClassLoader());
    }

    public static DynamicLoader on(String className, ClassLoader classLoader) {
        try {
            // Passing true runs the class's static initializers at load time.
            return new DynamicLoader(Class.forName(className, true, classLoader), true);
        } catch (ClassNotFoundException e) {
            throw new ReflectException("class not found: " + className);
        }
    }

    public Object get() {
        return object;
    }

    /**
     * Calls the public method of that name whose parameters accept the arguments; the result is
     * wrapped for the next call. An exception thrown by the method itself is wrapped unchecked.
     */
    public DynamicLoader call(String name, Object... args) {
        // A null varargs array, as from call(name, (Object[]) null), is treated as no arguments.
        Object[] params = args == null ? new Object[0] : args;
        Class<?> type = isClass ? (Class<?>) object : object.getClass();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || !accepts(method.getParameterTypes(), params)) {
                continue;
            }
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            // A wrapped class has no receiver, so its instance methods are passed over and the
            // search goes on to the next method.
            if (isClass && !isStatic) {
                continue;
            }
            try {
                Object result = method.invoke(isStatic ? null : object, params);
                return new DynamicLoader(result, false);
            } catch (InvocationTargetException e) {
                throw new WrappedException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new ReflectException(e.getMessage());
            }
        }
        throw new ReflectException("no method " + name + " on " + type.getName());
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but never a primitive one.
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        // char is the one parameter primitive left after the checks above.
        return Character.class;
    }
}

/*
 * Calls methods by name through reflection, including non-public ones, either on an object or on a
 * class named by a string. The Args variants work out parameter types from the argument values
 * with toClasses. They then pass those types on to invokeDeclaredMethod or invokeStaticWithTypes.
 * Those two look up a method declared on the class itself, fall back to its direct superclass,
 * make it accessible and invoke it. Exceptions thrown by the called method arrive wrapped in
 * InvocationTargetException.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil
{
    // Derives parameter types from the arguments: null counts as String, boxed int/boolean/long become primitives
    private static Class[] toClasses(final Object[] args) {
        // Stays null when args is null, and getDeclaredMethod and invoke both treat a null array
        // as no parameters.
        Class[] types = null;
        if (args != null) {
            final int length = args.length;
            types = new Class[length];
            for (int i = 0; i < length; ++i) {
                if (args[i] != null) {
                    types[i] = args[i].getClass();
                }
                else {
                    types[i] = String.class;
                }
                // Unboxing here maps {3, null, true} to {int, String, boolean}; Short, Double and
                // the other wrappers stay boxed, so methods taking those primitives are not
                // matched.
                if (types[i] == Integer.class) {
                    types[i] = Integer.TYPE;
                }
                else if (types[i] == Boolean.class) {
                    types[i] = Boolean.TYPE;
                }
                else if (types[i] == Long.class) {
                    types[i] = Long.TYPE;
                }
            }
        }
        return types;
    }
    
    public static Object invokeMethod(final Object target, final String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodArgs(target, methodName, null);
    }
    
    public static Object invokeDeclaredMethod(final Object target, final String methodName, final Class[] parameterTypes, final Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null target throws NullPointerException here, before any lookup.
        final Class<?> clazz = target.getClass();
        Method method;
        try {
            // getDeclaredMethod finds methods of any access level, but only those declared on this
            // exact class and not inherited ones; parameter types must match exactly.
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        }
        catch (Exception ex) {
            // Falls back to the direct superclass
            if (clazz.getSuperclass() != null) {
                // Only one level up is tried; if this lookup also fails, its own
                // NoSuchMethodException propagates instead of the first one.
                method = clazz.getSuperclass().getDeclaredMethod(methodName, parameterTypes);
            }
            else {
                method = null;
            }
            if (method == null) {
                throw ex;
            }
        }
        // Without this, calling a private or protected method fails at invoke with
        // IllegalAccessException.
        method.setAccessible(true);
        return method.invoke(target, args);
    }
    
    public static Object invokeMethodArgs(final Object target, final String methodName, final Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeDeclaredMethod(target, methodName, toClasses(args), args);
    }
    
    public static Object invokeStatic(final String className, final String methodName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStaticArgs(className, methodName, null);
    }
    
    public static Object invokeStaticArgs(final String className, final String methodName, final Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Argument order differs from the other methods: invokeStaticWithTypes takes args before
        // parameterTypes.
        return invokeStaticWithTypes(className, methodName, args, toClasses(args));
    }
    
    public static Object invokeStaticWithTypes(final String className, final String methodName, final Object[] args, final Class[] parameterTypes) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Throws ClassNotFoundException when the named class does not exist on this runtime.
        final Class<?> clazz = Class.forName(className);
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        }
        catch (Exception ex) {
            // Falls back to the direct superclass
            if (clazz.getSuperclass() != null) {
                method = clazz.getSuperclass().getDeclaredMethod(methodName, parameterTypes);
            }
            else {
                method = null;
            }
            if (method == null) {
                throw ex;
            }
        }
        method.setAccessible(true);
        // invoke ignores the receiver for static methods, so clazz only fills that position.
        return method.invoke(clazz, args);
    }
}

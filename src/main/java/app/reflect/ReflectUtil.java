package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil
{
    // Derives parameter types from the arguments: null counts as String, boxed int/boolean/long become primitives
    private static Class[] toClasses(final Object[] objects) {
        // A null argument array stays null, which getDeclaredMethod treats as no parameters.
        Class[] array = null;
        if (objects != null) {
            final int length = objects.length;
            array = new Class[length];
            for (int i = 0; i < length; ++i) {
                if (objects[i] != null) {
                    array[i] = objects[i].getClass();
                }
                else {
                    array[i] = String.class;
                }
                // Only Integer, Boolean and Long are unboxed, so a method taking short or double
                // will not be found. A null argument has already become String and never maps to a
                // primitive.
                if (array[i] == Integer.class) {
                    array[i] = Integer.TYPE;
                }
                else if (array[i] == Boolean.class) {
                    array[i] = Boolean.TYPE;
                }
                else if (array[i] == Long.class) {
                    array[i] = Long.TYPE;
                }
            }
        }
        return array;
    }
    
    public static Object invokeMethod(final Object o, final String s) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodArgs(o, s, null);
    }
    
    /**
     * Searches only the object's own class, then its direct superclass. A failure in the
     * superclass lookup propagates its own NoSuchMethodException.
     */
    public static Object invokeDeclaredMethod(final Object o, final String s, final Class[] parameterTypes, final Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Class<?> class1 = o.getClass();
        Method method;
        try {
            method = class1.getDeclaredMethod(s, parameterTypes);
        }
        catch (Exception ex) {
            // Falls back to the direct superclass
            if (class1.getSuperclass() != null) {
                method = class1.getSuperclass().getDeclaredMethod(s, parameterTypes);
            }
            else {
                method = null;
            }
            if (method == null) {
                throw ex;
            }
        }
        // Lets private and package-private methods be invoked.
        method.setAccessible(true);
        return method.invoke(o, args);
    }
    
    public static Object invokeMethodArgs(final Object o, final String s, final Object[] array) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The same array gives the parameter types and the call arguments; null means a
        // no-argument method.
        return invokeDeclaredMethod(o, s, toClasses(array), array);
    }
    
    public static Object invokeStatic(final String s, final String s2) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStaticArgs(s, s2, null);
    }
    
    public static Object invokeStaticArgs(final String s, final String s2, final Object[] array) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStaticWithTypes(s, s2, array, toClasses(array));
    }
    
    public static Object invokeStaticWithTypes(final String s, final String s2, final Object[] array, final Class[] parameterTypes) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Class<?> forName = Class.forName(s);
        Method method;
        try {
            method = forName.getDeclaredMethod(s2, parameterTypes);
        }
        catch (Exception ex) {
            // Falls back to the direct superclass
            if (forName.getSuperclass() != null) {
                method = forName.getSuperclass().getDeclaredMethod(s2, parameterTypes);
            }
            else {
                method = null;
            }
            if (method == null) {
                throw ex;
            }
        }
        method.setAccessible(true);
        // For a static method invoke ignores the receiver, so passing the Class object works.
        return method.invoke(forName, array);
    }
}

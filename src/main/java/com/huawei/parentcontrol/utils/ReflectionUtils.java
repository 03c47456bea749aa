package com.huawei.parentcontrol.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Get class by reflect
 *
 */
public class ReflectionUtils {
    /**
     * Every helper returns null on null input or on a caught reflection failure, logging a
     * warning. A null therefore passes down a chain such as loadClassByName → getConstructorOf →
     * newInstanceOf.
     */
    private static final String TAG = "ReflectionUtils";

    /**
     * Get the class object by class name
     *
     * @param className class name
     * @return class object
     */
    public static Class<?> loadClassByName(String className) {
        if (className == null) {
            return null;
        }

        Class<?> classObject = null;

        try {
            // Class.forName also initialises the class, running its static initialisers.
            classObject = Class.forName(className);
        } catch (ClassNotFoundException exception) {
            classObject = null;
            LogUtils.logWarn(TAG, "getClass -> className not found:" + className + ", ClassNotFoundException");
        }

        return classObject;
    }

    /**
     * Get constructor of class object
     *
     * @param classObject  given class
     * @param paramsDomain parameter domain of the constructor you want
     * @return a {@link Constructor} object
     */
    public static Constructor<?> getConstructorOf(Class<?> classObject, Class<?>... paramsDomain) {
        if (classObject == null) {
            return null;
        }

        Constructor<?> con = null;

        try {
            // getConstructor finds only public constructors.
            con = classObject.getConstructor(paramsDomain);
        } catch (NoSuchMethodException exception) {
            con = null;
            LogUtils.logWarn(TAG, "getConstructor -> NoSuchMethodException");
        }

        return con;
    }

    /**
     * Get method of class object by method name
     *
     * @param classObject  given class
     * @param methodName   method name
     * @param paramsDomain parameter domain of the method you want
     * @return a {@link Method} object
     */
    public static Method getMethodOf(Class<?> classObject, String methodName, Class<?>... paramsDomain) {
        if ((classObject == null) || (methodName == null)) {
            return null;
        }

        Method method = null;

        try {
            // getMethod finds public methods, including inherited ones.
            method = classObject.getMethod(methodName, paramsDomain);
        } catch (SecurityException exception) {
            method = null;
            LogUtils.logWarn(TAG, "getMethod -> SecurityException");
        } catch (NoSuchMethodException exception) {
            method = null;
            LogUtils.logWarn(TAG, "getMethod -> NoSuchMethodException");
        }

        return method;
    }

    /**
     * Get the instance of given constructor
     *
     * @param con          constructor object
     * @param paramsDomain parameter domain for the constructor
     * @return an instance with object type
     */
    public static Object newInstanceOf(Constructor<?> con, Object... paramsDomain) {
        if (con == null) {
            return null;
        }

        Object obj = null;

        try {
            // InvocationTargetException means the constructor itself threw.
            // IllegalArgumentException is not caught here and propagates.
            obj = con.newInstance(paramsDomain);
        } catch (IllegalAccessException exception) {
            obj = null;
            LogUtils.logWarn(TAG, "newInstance -> IllegalAccessException");
        } catch (InstantiationException exception) {
            obj = null;
            LogUtils.logWarn(TAG, "newInstance -> InstantiationException");
        } catch (InvocationTargetException exception) {
            obj = null;
            LogUtils.logWarn(TAG, "newInstance -> InvocationTargetException");
        }

        return obj;
    }

    /**
     * Invoke method obtained by reflection
     *
     * @param method       method object you want to invoke
     * @param receiver     the object which invoke the method
     * @param paramsDomain parameter domain for the method
     * @return return value of the invoked method
     */
    public static Object invokeMethod(Method method, Object receiver, Object... paramsDomain) {
        if (method == null) {
            return null;
        }
        Object result = null;

        try {
            // receiver may be null for static methods. A null result from a void or null-returning
            // method looks the same as a failure.
            result = method.invoke(receiver, paramsDomain);
        } catch (InvocationTargetException exception) {
            result = null;
            LogUtils.logWarn(TAG, "invoke -> InvocationTargetException");
        } catch (IllegalAccessException exception) {
            result = null;
            LogUtils.logWarn(TAG, "invoke -> IllegalAccessException");
        } catch (IllegalArgumentException exception) {
            result = null;
            LogUtils.logWarn(TAG, "invoke -> IllegalArgumentException");
        }

        return result;
    }
}

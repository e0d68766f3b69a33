// Stand-in for the Appsee SDK's ReflectionHelper: field and method access by name, and the caller checks of Appsee.start.
package com.appsee;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ReflectionHelper {

    static Object getField(Object target, String name) throws Exception {
        if (target == null) return null;
        return getFieldFromClass(target, target.getClass(), name);
    }

    // reads the named field declared by the class or one of its superclasses
    static Object getFieldFromClass(Object target, Class<?> cls, String name) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // calls the named method that takes paramCount parameters
    static Object invokeMethod(Object target, String name, int paramCount, Object[] args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == paramCount) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object invokeMethodWithTypes(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types == null ? new Class<?>[0] : types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    // the nearest frame of the current stack that runs in an Activity, or null
    static StackTraceElement getActivityCaller() {
        return findFrameOf(Activity.class);
    }

    // true when the SDK is being started from inside an Application class
    static boolean isApplicationClass() {
        return findFrameOf(Application.class) != null;
    }

    private static StackTraceElement findFrameOf(Class<?> type) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            try {
                Class<?> cls = Class.forName(frame.getClassName(), false, ReflectionHelper.class.getClassLoader());
                if (type.isAssignableFrom(cls)) return frame;
            } catch (Throwable e) {
                // not loadable from here
            }
        }
        return null;
    }

    private ReflectionHelper() {
    }
}

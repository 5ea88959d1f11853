/*
 * Forwards calls on a dynamic proxy to a wrapped i_2 delegate. Each call looks up the method by
 * its declaring class name, its own name and its parameter types, with the class resolved through
 * the loader of i_2, and then invokes that method on the delegate.
 */
package app.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import k0.i_2;

public final class DelegatingHandler implements InvocationHandler {
    public final i_2 delegate;

    public DelegatingHandler(i_2 delegate) {
        this.delegate = delegate;
    }

    @Override // java.lang.reflect.InvocationHandler
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        i_2 target = this.delegate;
        ClassLoader classLoader = i_2.class.getClassLoader();
        try {
            // The lookup is by name rather than by the given Method object, so a proxy interface
            // loaded elsewhere can still reach a same-named class visible to i_2's loader.
            return Class.forName(method.getDeclaringClass().getName(), true, classLoader).getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the delegate's own exception instead of the reflection wrapper, so callers
            // see the same failure as a direct call.
            throw e.getTargetException();
        } catch (ReflectiveOperationException e2) {
            throw new RuntimeException("Reflection failed for method " + method, e2);
        }
    }
}

/*
 * Describes a parameterized type whose raw class and arguments are fixed when it is made. The
 * owner is always null. Equality follows the ParameterizedType contract, so it can match other
 * implementations of the interface, not only this class.
 */
package io.mitaren;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A generic type built at run time, such as ResultEntity&lt;Foo&gt;, so Gson can fill the typed
 * fields.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class<?> raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
        this.raw = raw;
        // A null array becomes an empty one, so the getter, equals and hashCode never meet null.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so a caller that changes the array does not change this type.
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType that = (ParameterizedType) o;
        return raw.equals(that.getRawType())
                && that.getOwnerType() == null
                && Arrays.equals(args, that.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        // Uses the same parts equals compares (arguments xor raw class), so equal types hash
        // alike; the null owner adds nothing.
        return Arrays.hashCode(args) ^ raw.hashCode();
    }
}

package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

/**
 * Immutable list: the elements are copied in when it is made and every mutator throws
 * UnsupportedOperationException. Made by {@link #zzi()}, {@link #zzj(Object, Object)} and
 * {@link zzu#zzd()}.
 *
 * @param <E> element type
 */
public final class zzx<E> extends AbstractList<E> implements List<E>, RandomAccess {

    /**
     * Shared by every zzi() call. Casting it to any element type cannot fail, because it holds no
     * elements.
     */
    private static final zzx<Object> EMPTY = new zzx<>(new Object[0]);

    private final Object[] zza;

    private zzx(Object[] elements) {
        this.zza = elements;
    }

    /** Returns a copy of the given elements as an immutable list. */
    static <E> zzx<E> zzk(Object[] elements) {
        return new zzx<>(Arrays.copyOf(elements, elements.length));
    }

    /** Returns the empty immutable list. */
    @SuppressWarnings("unchecked")
    public static <E> zzx<E> zzi() {
        return (zzx<E>) EMPTY;
    }

    /** Returns an immutable list of the two elements, in the given order. */
    public static <E> zzx<E> zzj(E first, E second) {
        // No copy is needed: the array is made here and never escapes. Null elements are kept.
        return new zzx<>(new Object[]{first, second});
    }

    @Override
    @SuppressWarnings("unchecked")
    public final E get(int index) {
        // An index out of range throws ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException.
        return (E) zza[index];
    }

    @Override
    public final int size() {
        return zza.length;
    }
}

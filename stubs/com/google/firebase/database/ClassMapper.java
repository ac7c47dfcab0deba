/*
 * Part of the small working replacement of Firebase's Realtime Database (see FirebaseDatabase):
 * maps between plain data and the app's classes the way Firebase does.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * A class is read and written through its properties: public getters (getX, isX) and public
 * fields give the values to write; setters (setX), or else fields of the same name of any
 * visibility, take the values read. The name of a property is the method name without its prefix,
 * with the leading capitals made lower case (getURL gives "url"). @Exclude leaves a getter, setter
 * or public field out. Reading needs a constructor without arguments; a key the class cannot take
 * is logged unless the class is marked @IgnoreExtraProperties. Enums are written by name, numbers
 * as Long or Double, and a getter that throws makes the write fail. Arrays, sets and maps with
 * other than String keys are refused.
 */
final class ClassMapper {

    private static final int MAX_DEPTH = 500;
    private static final Map<Class<?>, BeanMapper> MAPPERS = new ConcurrentHashMap<>();

    private ClassMapper() {
    }

    /**
     * Converts an object to plain data: null, String, Long, Double, Boolean, Map or List.
     */
    static Object serialize(final Object value) {
        return serialize(value, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object serialize(final Object value, final int depth) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Exceeded maximum depth of " + MAX_DEPTH
                    + ", which likely indicates there's an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Short and Byte values pass here and are stored as numbers in this stub, unlike
            // Firebase Realtime Database's mapper, which takes only Integer, Long, Double and
            // Float and throws this exception for any other Number.
            if (value instanceof Integer || value instanceof Long || value instanceof Short
                    || value instanceof Byte || value instanceof Double
                    || value instanceof Float) {
                return NodeUtil.normalizeNumber((Number) value);
            }
            throw new DatabaseException("Numbers of type " + value.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (value instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (value instanceof Map) {
            final Map<String, Object> result = new LinkedHashMap<>();
            for (final Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue(), depth + 1));
            }
            return result;
        }
        if (value instanceof Collection) {
            if (!(value instanceof List)) {
                throw new DatabaseException(
                        "Serializing Collections is not supported, please use Lists instead");
            }
            final List<Object> result = new ArrayList<>();
            for (final Object item : (List<Object>) value) {
                result.add(serialize(item, depth + 1));
            }
            return result;
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException(
                    "Serializing Arrays is not supported, please use Lists instead");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        final BeanMapper mapper = mapperFor(value.getClass());
        final Map<String, Object> result = new LinkedHashMap<>();
        for (final String property : mapper.properties) {
            final Object propertyValue;
            try {
                final Method getter = mapper.getters.get(property);
                if (getter != null) {
                    propertyValue = getter.invoke(value);
                } else {
                    final Field field = mapper.publicFields.get(property);
                    if (field == null) {
                        continue;
                    }
                    propertyValue = field.get(value);
                }
            } catch (final IllegalAccessException e) {
                throw new DatabaseException("Failed to read " + property, e);
            } catch (final InvocationTargetException e) {
                throw unwrap(e);
            }
            result.put(property, serialize(propertyValue, depth + 1));
        }
        return result;
    }

    /**
     * Converts plain data (as DataSnapshot.getValue() gives it) to an instance of the class.
     */
    @SuppressWarnings("unchecked")
    static <T> T deserialize(final Object value, final Class<T> type) {
        return (T) deserialize(value, type, new HashMap<>());
    }

    private static Object deserialize(final Object value, final Type type,
            final Map<TypeVariable<?>, Type> bindings) {
        if (value == null) {
            return null;
        }
        if (type instanceof TypeVariable) {
            final Type bound = bindings.get(type);
            return deserialize(value, bound != null ? bound
                                      : ((TypeVariable<?>) type).getBounds()[0], bindings);
        }
        if (type instanceof WildcardType) {
            return deserialize(value, ((WildcardType) type).getUpperBounds()[0], bindings);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException(
                    "Converting to Arrays is not supported, please use Lists instead");
        }
        if (type instanceof ParameterizedType) {
            return deserializeParameterized(value, (ParameterizedType) type, bindings);
        }
        final Class<?> clazz = (Class<?>) type;
        if (clazz == Object.class) {
            return value;
        }
        if (clazz == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw cannotConvert(value, "String");
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw cannotConvert(value, "boolean");
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz)
                || clazz == Character.class) {
            return toNumber(value, clazz);
        }
        if (clazz.isArray()) {
            throw new DatabaseException(
                    "Converting to Arrays is not supported, please use Lists instead");
        }
        if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        if (clazz.isEnum()) {
            if (!(value instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum "
                        + clazz + " but got a " + value.getClass());
            }
            for (final Object constant : clazz.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + clazz.getName()
                    + " for value \"" + value + "\"");
        }
        return toBean(value, clazz, bindings);
    }

    @SuppressWarnings("unchecked")
    private static Object deserializeParameterized(final Object value, final ParameterizedType type,
            final Map<TypeVariable<?>, Type> bindings) {
        final Class<?> raw = (Class<?>) type.getRawType();
        final Type[] args = type.getActualTypeArguments();
        if (List.class.isAssignableFrom(raw)) {
            if (!(value instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a "
                        + value.getClass());
            }
            final List<Object> result = raw.isAssignableFrom(ArrayList.class)
                                        ? new ArrayList<>() : (List<Object>) newInstance(raw);
            for (final Object item : (List<Object>) value) {
                result.add(deserialize(item, args[0], bindings));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            final Type keyType = resolve(args[0], bindings);
            if (keyType != String.class) {
                throw new DatabaseException(
                        "Only Maps with string keys are supported, but found Map with key type "
                                + keyType);
            }
            if (!(value instanceof Map)) {
                throw new DatabaseException("Expected a Map while deserializing, but got a "
                        + value.getClass());
            }
            final Map<String, Object> result = raw.isAssignableFrom(HashMap.class)
                                               ? new HashMap<>()
                                               : (Map<String, Object>) newInstance(raw);
            for (final Map.Entry<String, Object> entry :
                    ((Map<String, Object>) value).entrySet()) {
                result.put(entry.getKey(), deserialize(entry.getValue(), args[1], bindings));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            throw new DatabaseException("Collections are not supported, please use Lists instead");
        }
        final Map<TypeVariable<?>, Type> beanBindings = new HashMap<>();
        final TypeVariable<?>[] params = raw.getTypeParameters();
        for (int i = 0; i < params.length; i++) {
            beanBindings.put(params[i], resolve(args[i], bindings));
        }
        return toBean(value, raw, beanBindings);
    }

    private static Type resolve(final Type type, final Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable && bindings.containsKey(type)) {
            return bindings.get(type);
        }
        return type;
    }

    private static Object toNumber(final Object value, final Class<?> clazz) {
        if (!(value instanceof Number)) {
            throw cannotConvert(value, clazz.getSimpleName());
        }
        final Number number = (Number) value;
        final double d = number.doubleValue();
        if (clazz == Integer.class || clazz == int.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return number.intValue();
        }
        if (clazz == Long.class || clazz == long.class) {
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            return number.longValue();
        }
        if (clazz == Double.class || clazz == double.class) {
            // A Long is turned into a double here with no check, unlike Firebase, which throws a
            // DatabaseException when the Long cannot be held exactly as a double.
            return d;
        }
        if (clazz == Float.class || clazz == float.class) {
            return number.floatValue();
        }
        throw new DatabaseException("Deserializing values to " + clazz.getSimpleName()
                + " is not supported");
    }

    private static DatabaseException cannotConvert(final Object value, final String target) {
        return new DatabaseException("Failed to convert value of type "
                + value.getClass().getName() + " to " + target);
    }

    @SuppressWarnings("unchecked")
    private static Object toBean(final Object value, final Class<?> clazz,
            final Map<TypeVariable<?>, Type> classBindings) {
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert object of type "
                    + value.getClass().getName() + " to type " + clazz.getName());
        }
        final BeanMapper mapper = mapperFor(clazz);
        if (mapper.constructor == null) {
            throw new DatabaseException("Class " + clazz.getName()
                    + " does not define a no-argument constructor.");
        }
        final Map<TypeVariable<?>, Type> bindings = withSuperclassBindings(clazz, classBindings);
        final Object instance;
        try {
            instance = mapper.constructor.newInstance();
        } catch (final InvocationTargetException e) {
            throw unwrap(e);
        } catch (final ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + clazz.getName(), e);
        }
        for (final Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            final String key = entry.getKey();
            try {
                final Method setter = mapper.setters.get(key);
                final Field field = mapper.fields.get(key);
                if (setter != null) {
                    setter.invoke(instance, deserialize(entry.getValue(),
                            setter.getGenericParameterTypes()[0], bindings));
                } else if (field != null) {
                    field.set(instance, deserialize(entry.getValue(), field.getGenericType(),
                            bindings));
                } else if (!clazz.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Timber.w("No setter/field for %s found on class %s", key, clazz.getName());
                }
            } catch (final InvocationTargetException e) {
                throw unwrap(e);
            } catch (final IllegalAccessException | IllegalArgumentException e) {
                throw new DatabaseException("Failed to set " + key + " on " + clazz.getName(), e);
            }
        }
        return instance;
    }

    /**
     * Adds the type arguments that the class gives its superclasses, e.g. T of a superclass
     * Base&lt;T&gt; extended as Base&lt;Info&gt;.
     */
    private static Map<TypeVariable<?>, Type> withSuperclassBindings(final Class<?> clazz,
            final Map<TypeVariable<?>, Type> classBindings) {
        final Map<TypeVariable<?>, Type> bindings = new HashMap<>(classBindings);
        Class<?> current = clazz;
        while (current.getSuperclass() != null) {
            final Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                final TypeVariable<?>[] params = current.getSuperclass().getTypeParameters();
                final Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                for (int i = 0; i < params.length; i++) {
                    bindings.put(params[i], resolve(args[i], bindings));
                }
            }
            current = current.getSuperclass();
        }
        return bindings;
    }

    private static Object newInstance(final Class<?> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + clazz.getName(), e);
        }
    }

    private static RuntimeException unwrap(final InvocationTargetException e) {
        final Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new DatabaseException(String.valueOf(cause), cause);
    }

    private static BeanMapper mapperFor(final Class<?> clazz) {
        return MAPPERS.computeIfAbsent(clazz, BeanMapper::new);
    }

    /**
     * The property name of a getter or setter: getFooBar gives fooBar, getURL gives url.
     */
    private static String propertyName(final String methodName, final String prefix) {
        final char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * The properties of one class.
     */
    private static final class BeanMapper {

        final List<String> properties = new ArrayList<>();
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Field> publicFields = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
        Constructor<?> constructor;

        BeanMapper(final Class<?> clazz) {
            try {
                constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (final NoSuchMethodException | RuntimeException e) {
                constructor = null;
            }

            for (final Method method : clazz.getMethods()) {
                final String prefix = method.getName().startsWith("get") ? "get"
                                      : method.getName().startsWith("is") ? "is" : null;
                if (prefix == null || method.getName().length() == prefix.length()
                        || method.getParameterCount() != 0
                        || method.getReturnType() == void.class
                        || Modifier.isStatic(method.getModifiers()) || method.isBridge()
                        || method.getDeclaringClass() == Object.class
                        || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                // The name comes only from the method name in this stub, unlike Firebase, which
                // reads the @PropertyName annotation on a getter, setter or field to rename the
                // property.
                final String name = propertyName(method.getName(), prefix);
                final Method known = getters.get(name);
                // Two getters for one name, such as getActive and isActive, do not fail in this
                // stub: the get form wins, and otherwise the first one found stays. Firebase
                // throws a DatabaseException for conflicting getters.
                if (known == null || (known.getName().startsWith("is") && prefix.equals("get"))) {
                    makeAccessible(method);
                    getters.put(name, method);
                    addProperty(name);
                }
            }
            for (final Field field : clazz.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())
                        && !Modifier.isTransient(field.getModifiers())
                        && !field.isAnnotationPresent(Exclude.class)) {
                    publicFields.put(field.getName(), field);
                    fields.put(field.getName(), field);
                    addProperty(field.getName());
                }
            }
            for (Class<?> current = clazz; current != null && current != Object.class;
                    current = current.getSuperclass()) {
                for (final Method method : current.getDeclaredMethods()) {
                    if (!method.getName().startsWith("set") || method.getName().length() == 3
                            || method.getParameterCount() != 1
                            || method.getReturnType() != void.class
                            || Modifier.isStatic(method.getModifiers()) || method.isBridge()
                            || method.isAnnotationPresent(Exclude.class)) {
                        continue;
                    }
                    final String name = propertyName(method.getName(), "set");
                    final Method known = setters.get(name);
                    final Method getter = getters.get(name);
                    // Of overloaded setters, the one taking what the getter gives is used.
                    if (known == null || (getter != null
                            && known.getParameterTypes()[0] != getter.getReturnType()
                            && method.getParameterTypes()[0] == getter.getReturnType()
                            && known.getDeclaringClass() == method.getDeclaringClass())) {
                        makeAccessible(method);
                        setters.put(name, method);
                        addProperty(name);
                    }
                }
            }
            for (Class<?> current = clazz; current != null && current != Object.class;
                    current = current.getSuperclass()) {
                for (final Field field : current.getDeclaredFields()) {
                    final String name = field.getName();
                    if (!Modifier.isStatic(field.getModifiers())
                            && !Modifier.isTransient(field.getModifiers())
                            && !fields.containsKey(name)
                            && properties.stream().anyMatch(
                            p -> p.toLowerCase(Locale.US).equals(name.toLowerCase(Locale.US)))) {
                        makeAccessible(field);
                        fields.put(name, field);
                    }
                }
            }
        }

        /**
         * Members of classes from other modules may stay closed; they are then used as they are.
         */
        private static void makeAccessible(final java.lang.reflect.AccessibleObject member) {
            try {
                member.setAccessible(true);
            } catch (final RuntimeException e) {
                Timber.d("Cannot open %s: %s", member, e.getMessage());
            }
        }

        private void addProperty(final String name) {
            // Names that differ only in case, such as "foo" from getFoo and a public field FOO,
            // both become properties in this stub, unlike Firebase, which throws a
            // DatabaseException for such a case clash.
            if (!properties.contains(name)) {
                properties.add(name);
            }
        }
    }
}

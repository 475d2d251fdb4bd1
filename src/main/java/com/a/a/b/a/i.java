package com.a.a.b.a;

import com.a.a.d_2;
import com.a.a.r;
import com.a.a.t;
import com.a.a.u;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Type adapter factory that reflects over the fields of a class.
 */
public final class i implements u {
    /**
     * Handles object construction for the types this factory builds.
     */
    private final com.a.a.b.c_2 a;
    private final d_2 b;
    private final com.a.a.b.d c;
    private final d d;

    public i(com.a.a.b.c_2 constructorConstructor,
             d_2 fieldNamingPolicy, com.a.a.b.d excluder, d annotationAdapterFactory) {
        this.a = constructorConstructor;
        this.b = fieldNamingPolicy;
        this.c = excluder;
        this.d = annotationAdapterFactory;
    }

    public boolean a(Field f, boolean serialize) {
        return a(f, serialize, c);
    }

    /**
     * A field is bound in a direction only when the excluder rejects neither its declared type nor
     * the field itself.
     */
    static boolean a(Field f, boolean serialize, com.a.a.b.d excluder) {
        return !excluder.a(f.getType(), serialize) && !excluder.a(f, serialize);
    }

    /**
     * Returns the JSON names for a field. With the annotation, this is its primary name followed
     * by any alternates. Without it, this is a single name from the naming policy.
     */
    private List<String> a(Field f) {
        com.a.a.a.c_2 annotation = f.getAnnotation(com.a.a.a.c_2.class);
        List<String> result;
        if (annotation == null) {
            result = Collections.singletonList(b.translateName(f));
        } else {
            String name = annotation.a();
            String[] alternates = annotation.b();
            if (alternates.length == 0) {
                result = Collections.singletonList(name);
            } else {
                result = new ArrayList<String>(alternates.length + 1);
                result.add(name);
                for (String alternate : alternates) {
                    result.add(alternate);
                }
            }
        }
        return result;
    }

    @Override
    public <T> t<T> a(final com.a.a.e context, final com.a.a.c.a_2<T> type) {
        Class<? super T> raw = type.a();
        // Primitive classes are not subtypes of Object, so returning null leaves them to other
        // factories.
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        com.a.a.b.h<T> constructor = a.a(type);
        return new a_2<T>(constructor, a(context, type, raw));
    }

    private b_2 a(
            final com.a.a.e context, final Field field, final String name, final com.a.a.c.a_2<?> fieldType,
            boolean serialize, boolean deserialize) {
        // Kept so that a null read into a primitive field leaves its default value. Calling
        // Field.set with null on a primitive field throws.
        final boolean isPrimitive = com.a.a.b.i.a((Type) fieldType.a());

        com.a.a.a.b_2 annotation = field.getAnnotation(com.a.a.a.b_2.class);
        t<?> mapped = null;
        if (annotation != null) {
            mapped = d.a(a, context, fieldType, annotation);
        }
        // An adapter from the field annotation is used as is when writing. Otherwise the writer
        // wraps the context adapter in m with the declared field type.
        final boolean jsonAdapterPresent = mapped != null;
        if (mapped == null) mapped = context.a(fieldType);

        final t<?> typeAdapter = mapped;
        return new b_2(name, serialize, deserialize) {
            @Override
            void a(com.a.a.d.c_2 writer, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                t adapter =
                        jsonAdapterPresent ? typeAdapter : new m(context, typeAdapter, fieldType.b());
                adapter.a(writer, fieldValue);
            }
            @Override
            void a(com.a.a.d.a_2 reader, Object value)
                    throws IllegalAccessException {
                Object fieldValue = typeAdapter.b(reader);
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }
            @Override
            public boolean a(Object value) throws IllegalAccessException {
                // Writes only when serialization is enabled and the field does not hold the very
                // object that owns it.
                return i && field.get(value) != value;
            }
        };
    }

    /**
     * Returns a map of field names to {@link b_2 binders} for {@code type}.
     */
    private Map<String, b_2> a(com.a.a.e context,
                               com.a.a.c.a_2<?> type, Class<?> raw) {
        Map<String, b_2> result = new LinkedHashMap<String, b_2>();
        // Interfaces have no instance fields to bind, so the map stays empty.
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.b();
        // Walks from the class up the superclass chain, stopping before Object. Subclass fields
        // enter the map first, and the map's insertion order is the write order.
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                // Needed to read and write private fields through reflection.
                field.setAccessible(true);
                Type fieldType = com.a.a.b.b_2.a(type.b(), raw, field.getGenericType());
                List<String> fieldNames = a(field);
                b_2 previous = null;
                // Every name, alternates included, gets its own binder, so any of them is accepted
                // on read.
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) serialize = false; // only serialize the default name
                    b_2 boundField = a(context, field, name,
                            com.a.a.c.a_2.a(fieldType), serialize, deserialize);
                    // previous keeps the first binder this field displaced. A name already taken
                    // by another field of this class, or by a subclass field visited earlier,
                    // makes the type invalid.
                    b_2 replaced = result.put(name, boundField);
                    if (previous == null) previous = replaced;
                }
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.h);
                }
            }
            // Moves on to the superclass, using its generic form rather than only the raw class.
            type = com.a.a.c.a_2.a(com.a.a.b.b_2.a(type.b(), raw, raw.getGenericSuperclass()));
            raw = type.a();
        }
        return result;
    }

    /**
     * Holds one JSON name with its write and read flags, fixed at construction.
     */
    static abstract class b_2 {
        final String h;
        final boolean i;
        final boolean j;

        protected b_2(String name, boolean serialized, boolean deserialized) {
            this.h = name;
            this.i = serialized;
            this.j = deserialized;
        }
        /**
         * Tells whether this field should be written for the given object.
         */
        abstract boolean a(Object value) throws IllegalAccessException;
        abstract void a(com.a.a.d.c_2 writer, Object value)
                throws IOException, IllegalAccessException;
        abstract void a(com.a.a.d.a_2 reader, Object value)
                throws IllegalAccessException;
    }

    /**
     * Reads and writes an object as a JSON object through its bound fields.
     */
    public static final class a_2<T> extends t<T> {
        private final com.a.a.b.h<T> a;
        private final Map<String, b_2> b;

        a_2(com.a.a.b.h<T> objectConstructor, Map<String, b_2> boundFields) {
            this.a = objectConstructor;
            this.b = boundFields;
        }

        @Override
        public T b(com.a.a.d.a_2 in) {
            // A JSON null is consumed and yields null without constructing an instance.
            if (in.f() == com.a.a.d.b_2.NULL) {
                in.j();
                return null;
            }

            T instance = a.a();

            try {
                in.c();
                while (in.e()) {
                    String name = in.g();
                    b_2 field = b.get(name);
                    // Unknown names, and names not marked for reading, are skipped along with
                    // their values.
                    if (field == null || !field.j) {
                        in.n();
                    } else {
                        field.a(in, instance);
                    }
                }
            } catch (IllegalStateException e) {
                throw new r(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            in.d();
            return instance;
        }

        @Override
        public void a(com.a.a.d.c_2 out, T value) throws IOException {
            // A null object is written as a JSON null.
            if (value == null) {
                out.f();
                return;
            }

            out.d();
            try {
                for (b_2 boundField : b.values()) {
                    if (boundField.a(value)) {
                        out.a(boundField.h);
                        boundField.a(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            out.e();
        }
    }
}

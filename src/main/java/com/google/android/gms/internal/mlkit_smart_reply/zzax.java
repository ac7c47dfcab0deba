/*
 * Turns a registered log-record object into protobuf bytes. zza looks up the ObjectEncoder for the
 * value's exact class and runs it against a fresh Context, whose add overloads write each field's
 * key and value into a byte buffer. A field's number comes from the zzas property on its
 * FieldDescriptor, which zzhr sets, so descriptors without it fail. Nested objects are encoded
 * recursively into their own buffer and then written as a length-delimited field; inline writes an
 * object's fields straight into the current message. Name-only fields and nested contexts are
 * refused.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Protobuf encoder made by {@link zzaw#zza()}. Every field is written with the number of its
 * {@link zzas} property: integers, booleans and enums (by declaration order) as varints, floats
 * and doubles as fixed32/fixed64, strings, byte arrays and registered objects as length-delimited
 * fields, and each element of a collection as a repeated field. Null values are left out.
 */
public final class zzax {

    /**
     * Exact class to encoder; lookups use getClass(), so a subclass of a registered type finds no
     * encoder.
     */
    private final Map<Class<?>, ObjectEncoder<?>> zza;

    /**
     * zzaw passes its own copy of the map, so later registrations on the builder do not reach this
     * encoder.
     */
    zzax(Map<Class<?>, ObjectEncoder<?>> encoders) {
        this.zza = encoders;
    }

    /**
     * Encodes the object with its registered encoder.
     *
     * @throws EncodingException if no encoder is registered for a class met while encoding
     */
    public final byte[] zza(Object value) {
        try {
            return zzb(value);
        } catch (IOException e) {
            // Only IOException is wrapped here; an EncodingException raised while encoding passes
            // through unchanged.
            throw new EncodingException("Failed to encode " + value.getClass(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private byte[] zzb(Object value) throws IOException {
        // Looks up by runtime class, which is also how nested objects are handled through the
        // recursive call from add.
        ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) zza.get(value.getClass());
        if (encoder == null) {
            throw new EncodingException("No encoder for " + value.getClass());
        }
        // Each message gets its own buffer, so a nested object's length is known before it is
        // written into its parent.
        Context context = new Context();
        encoder.encode(value, context);
        return context.out.toByteArray();
    }

    /** Writes the fields of one message. */
    private final class Context implements ObjectEncoderContext {

        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private int number(FieldDescriptor field) {
            zzas tag = field.getProperty(zzas.class);
            if (tag == null) {
                throw new EncodingException("Field " + field.getName() + " has no protobuf number");
            }
            return tag.zza();
        }

        private void varint(long value) {
            // Base-128 little-endian: seven bits per byte, high bit set while more follow. 300
            // becomes 0xAC then 0x02; a negative value sign-extended to long always takes ten
            // bytes.
            while ((value & ~0x7FL) != 0) {
                out.write((int) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }

        private void key(FieldDescriptor field, int wireType) {
            // The key packs the field number above the three-bit wire type: field 3 with wire type
            // 2 gives 26, one byte 0x1A.
            varint(((long) number(field) << 3) | wireType);
        }

        private void fixed(long bits, int bytes) {
            for (int i = 0; i < bytes; i++) {
                // Least significant byte first; 1.0f with bits 0x3F800000 is written 00 00 80 3F.
                out.write((int) (bits >>> (8 * i)) & 0xFF);
            }
        }

        private void lengthDelimited(FieldDescriptor field, byte[] bytes) {
            key(field, 2);
            // The length is the byte count, so for strings it is the UTF-8 size, not the character
            // count.
            varint(bytes.length);
            out.write(bytes, 0, bytes.length);
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull FieldDescriptor field, @Nullable Object value)
                throws IOException {
            // Null fields are left out entirely, so they read back as the protobuf default.
            if (value == null) {
                return this;
            }
            if (value instanceof Collection) {
                // Each element is written with the same field number, as a repeated field; a
                // nested collection is flattened.
                for (Object element : (Collection<?>) value) {
                    add(field, element);
                }
            } else if (value instanceof CharSequence) {
                lengthDelimited(field, value.toString().getBytes(StandardCharsets.UTF_8));
            } else if (value instanceof byte[]) {
                lengthDelimited(field, (byte[]) value);
            } else if (value instanceof Boolean) {
                add(field, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                add(field, ((Float) value).floatValue());
            } else if (value instanceof Double) {
                add(field, ((Double) value).doubleValue());
            } else if (value instanceof Number) {
                add(field, ((Number) value).longValue());
            } else if (value instanceof Enum) {
                // Ordinal encoding means reordering an enum's constants changes the numbers
                // written.
                add(field, ((Enum<?>) value).ordinal());
            } else {
                // Anything else must have a registered encoder; its fields become an embedded
                // message.
                lengthDelimited(field, zzb(value));
            }
            return this;
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull FieldDescriptor field, float value) {
            key(field, 5);
            // The mask keeps the sign bit of the float bits from spreading into the upper half of
            // the long; only four bytes are written anyway.
            fixed(Float.floatToIntBits(value) & 0xFFFFFFFFL, 4);
            return this;
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull FieldDescriptor field, double value) {
            // Wire type 1 is the fixed 64-bit form, eight bytes.
            key(field, 1);
            fixed(Double.doubleToLongBits(value), 8);
            return this;
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull FieldDescriptor field, int value) {
            // Widened to long, so negative ints take the ten-byte varint.
            return add(field, (long) value);
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull FieldDescriptor field, long value) {
            key(field, 0);
            varint(value);
            return this;
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull FieldDescriptor field, boolean value) {
            // true is written as varint 1, false as 0.
            return add(field, value ? 1L : 0L);
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public ObjectEncoderContext inline(@Nullable Object value) throws IOException {
            if (value == null) {
                return this;
            }
            // Same lookup as zzb, but the fields land in this message with no key or length around
            // them.
            ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) zza.get(value.getClass());
            if (encoder == null) {
                throw new EncodingException("No encoder for " + value.getClass());
            }
            encoder.encode(value, this);
            return this;
        }

        // Protobuf fields are identified by number, so the forms that only carry a name are
        // refused.

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull String name, @Nullable Object value) {
            throw noNumber(name);
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull String name, double value) {
            throw noNumber(name);
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull String name, int value) {
            throw noNumber(name);
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull String name, long value) {
            throw noNumber(name);
        }

        @NonNull
        @Override
        public ObjectEncoderContext add(@NonNull String name, boolean value) {
            throw noNumber(name);
        }

        @NonNull
        @Override
        public ObjectEncoderContext nested(@NonNull String name) {
            throw noNumber(name);
        }

        /** Nested contexts are not used by the log records; they are encoded as whole objects. */
        @NonNull
        @Override
        public ObjectEncoderContext nested(@NonNull FieldDescriptor field) {
            // Records with sub-messages are passed to add as whole objects, which goes through zzb
            // instead.
            throw new EncodingException(
                    "Nested contexts are not supported for protobuf: " + field.getName());
        }

        private EncodingException noNumber(String name) {
            return new EncodingException("Field " + name + " has no protobuf number");
        }
    }
}

/*
 * Streams a value graph into one JSON document through a single JsonWriter shared by a root
 * context and the child contexts it opens. writeObject picks how each value is written: an object
 * encoder's fields go into a JSON object (or straight into the current one when inline), a value
 * encoder writes a bare value, and built-in cases cover numbers, bytes, enums, collections,
 * String-keyed maps and arrays before the fallback encoder. The named adders write the field name,
 * then delegate to the matching value adder. Each write first closes any open child, so a nested
 * object ends before its parent goes on; flush closes the last child and pushes the output.
 */
package encoding;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Writes one value as JSON for EncoderBuilder's serializer: registered value encoders write a
 * plain JSON value, registered object encoders a JSON object of the fields they add; numbers,
 * strings, booleans, collections, maps with String keys and arrays are written as they are; any
 * other type goes to the fallback encoder.
 */
final class ObjectEncoderImpl implements ObjectEncoderContext, ValueEncoderContext {
  private final JsonWriter jsonWriter;
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  private final ObjectEncoder<Object> fallbackEncoder;
  /**
   * When true, add(name, Object) drops a null value completely, writing neither the name nor the
   * value; the primitive adders are not affected.
   */
  private final boolean ignoreNullValues;
  // The context returned by nested(); its JSON object is closed before this context writes again.
  private ObjectEncoderImpl childContext;
  /**
   * Cleared by the parent's closeChild; after that, every write through this context throws from
   * checkActive.
   */
  private boolean active = true;

  ObjectEncoderImpl(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
      Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.jsonWriter = new JsonWriter(writer);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNullValues = ignoreNullValues;
  }

  /**
   * Child for nested(): it shares the writer and the encoder maps, so its fields go into the same
   * stream, inside the object that nested() opened.
   */
  private ObjectEncoderImpl(ObjectEncoderImpl parent) {
    this.jsonWriter = parent.jsonWriter;
    this.objectEncoders = parent.objectEncoders;
    this.valueEncoders = parent.valueEncoders;
    this.fallbackEncoder = parent.fallbackEncoder;
    this.ignoreNullValues = parent.ignoreNullValues;
  }

  @Override
  public ObjectEncoderImpl add(String name, Object o) throws IOException {
    if (ignoreNullValues && o == null) {
      return this;
    }
    // The name must come before the value; with inline false, an object encoder's output gets its
    // own braces under this name.
    startField(name);
    return writeObject(o, false);
  }

  @Override
  public ObjectEncoderImpl add(String name, double value) throws IOException {
    startField(name);
    return add(value);
  }

  @Override
  public ObjectEncoderImpl add(String name, int value) throws IOException {
    startField(name);
    return add(value);
  }

  @Override
  public ObjectEncoderImpl add(String name, long value) throws IOException {
    startField(name);
    return add(value);
  }

  @Override
  public ObjectEncoderImpl add(String name, boolean value) throws IOException {
    startField(name);
    return add(value);
  }

  @Override
  public ObjectEncoderImpl add(FieldDescriptor field, Object o) throws IOException {
    return add(field.getName(), o);
  }

  @Override
  public ObjectEncoderImpl add(FieldDescriptor field, float value) throws IOException {
    // Floats are widened to double and written through the double adder.
    return add(field.getName(), (double) value);
  }

  @Override
  public ObjectEncoderImpl add(FieldDescriptor field, double value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public ObjectEncoderImpl add(FieldDescriptor field, int value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public ObjectEncoderImpl add(FieldDescriptor field, long value) throws IOException {
    return add(field.getName(), value);
  }

  @Override
  public ObjectEncoderImpl add(FieldDescriptor field, boolean value) throws IOException {
    return add(field.getName(), value);
  }

  /** Writes the value's fields into the current JSON object instead of a nested one. */
  @Override
  public ObjectEncoderImpl inline(Object value) throws IOException {
    return writeObject(value, true);
  }

  @Override
  public ObjectEncoderImpl nested(String name) throws IOException {
    // startField runs checkActive, so any earlier child is closed before this name is written.
    startField(name);
    childContext = new ObjectEncoderImpl(this);
    // The caller never closes this object; closeChild ends it when this context writes again or is
    // flushed.
    jsonWriter.beginObject();
    return childContext;
  }

  @Override
  public ObjectEncoderImpl nested(FieldDescriptor field) throws IOException {
    return nested(field.getName());
  }

  @Override
  public ObjectEncoderImpl add(String value) throws IOException {
    // Value adders close a pending child too, so a bare value never lands inside the child's
    // object.
    checkActive();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public ObjectEncoderImpl add(float value) throws IOException {
    return add((double) value);
  }

  @Override
  public ObjectEncoderImpl add(double value) throws IOException {
    checkActive();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public ObjectEncoderImpl add(int value) throws IOException {
    checkActive();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public ObjectEncoderImpl add(long value) throws IOException {
    checkActive();
    jsonWriter.value(value);
    return this;
  }

  @Override
  public ObjectEncoderImpl add(boolean value) throws IOException {
    checkActive();
    jsonWriter.value(value);
    return this;
  }

  /** Bytes are written as a Base64 string. */
  @Override
  public ObjectEncoderImpl add(byte[] bytes) throws IOException {
    checkActive();
    // A null array is written as JSON null, not an empty string.
    if (bytes == null) {
      jsonWriter.nullValue();
    } else {
      jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
    return this;
  }

  /**
   * Writes o as a JSON value; with inline, an object's fields go into the JSON object being
   * written, which only values written by an object encoder allow.
   */
  ObjectEncoderImpl writeObject(Object o, boolean inline) throws IOException {
    // Closes a pending nested child first and rejects this context if its parent has moved on.
    checkActive();
    if (o == null) {
      if (inline) {
        throw new EncodingException("null cannot be encoded inline");
      }
      jsonWriter.nullValue();
      return this;
    }
    Class<?> type = o.getClass();
    @SuppressWarnings("unchecked")
    ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) objectEncoders.get(type);
    if (objectEncoder != null) {
      return encodeObject(objectEncoder, o, inline);
    }
    // Only an object encoder can write inline; any other value would be a bare value where the
    // JSON object expects a field name.
    if (inline) {
      throw new EncodingException(type + " cannot be encoded inline");
    }
    @SuppressWarnings("unchecked")
    ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(type);
    if (valueEncoder != null) {
      // The value encoder writes through this context's value adders, so it must write exactly one
      // value.
      valueEncoder.encode(o, this);
      return this;
    }
    if (o instanceof Number) {
      jsonWriter.value((Number) o);
    } else if (o instanceof byte[]) {
      add((byte[]) o);
    } else if (o instanceof Enum) {
      add(((Enum<?>) o).name());
    } else if (o instanceof Collection) {
      jsonWriter.beginArray();
      for (Object element : (Collection<?>) o) {
        writeObject(element, false);
      }
      jsonWriter.endArray();
    } else if (o instanceof Map) {
      jsonWriter.beginObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
        // A non-String key throws after beginObject, leaving the JSON object open and the output
        // incomplete.
        if (!(entry.getKey() instanceof String)) {
          throw new EncodingException("Only String keys are supported, got " + entry.getKey());
        }
        // Going through add(name, value) means null map values are dropped when ignoreNullValues
        // is set.
        add((String) entry.getKey(), entry.getValue());
      }
      jsonWriter.endObject();
    } else if (type.isArray()) {
      jsonWriter.beginArray();
      // Reflection also handles primitive arrays such as int[]; each element is boxed and written
      // by the cases above.
      int length = java.lang.reflect.Array.getLength(o);
      for (int i = 0; i < length; i++) {
        writeObject(java.lang.reflect.Array.get(o, i), false);
      }
      jsonWriter.endArray();
    } else {
      // The fallback receives the inline flag as passed, though inline has already thrown by this
      // point.
      return encodeObject(fallbackEncoder, o, inline);
    }
    return this;
  }

  private ObjectEncoderImpl encodeObject(ObjectEncoder<Object> encoder, Object o, boolean inline)
      throws IOException {
    // Inline writes the encoder's fields into the object that is already open, so no braces are
    // added.
    if (!inline) {
      jsonWriter.beginObject();
    }
    encoder.encode(o, this);
    if (!inline) {
      // Closes any child the encoder opened with nested() before ending this object, keeping the
      // braces balanced.
      closeChild();
      jsonWriter.endObject();
    }
    return this;
  }

  void flush() throws IOException {
    closeChild();
    jsonWriter.flush();
  }

  private void startField(String name) throws IOException {
    checkActive();
    jsonWriter.name(name);
  }

  // A context stops taking values once its parent writes again.
  private void checkActive() throws IOException {
    // Runs before the active check, so a context that is still active first ends its own child.
    closeChild();
    if (!active) {
      throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
    }
  }

  private void closeChild() throws IOException {
    if (childContext != null) {
      // Recurses before ending its own object, so the deepest one closes first: for root, child
      // and grandchild, the grandchild's brace is written, then the child's.
      childContext.closeChild();
      childContext.active = false;
      childContext = null;
      jsonWriter.endObject();
    }
  }
}

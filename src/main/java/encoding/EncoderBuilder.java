/*
 * Collects per-class encoders for the Firebase encoders API and builds a DataEncoder that writes
 * objects through ObjectEncoderImpl. Each class sits in at most one of two maps, object encoders
 * or value encoders, because registering one kind removes the other. The constructor registers
 * defaults for String, Boolean and Date, which later calls can replace; types that are not
 * registered go to the fallback encoder, which throws EncodingException. The serializer reads the
 * builder's maps and flags on each encode call, so registrations made after newSerializer still
 * take effect.
 */
package encoding;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Builder for {@link DataEncoder}. Used to configure serialization entities.
 */
public final class EncoderBuilder implements EncoderConfig<EncoderBuilder> {

  /**
   * Default fallback; the message names the canonical class name of the value it could not encode.
   */
  private static final ObjectEncoder<Object> unsupportedEncoder = (value, context) -> {
    throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
  };

  private static final ValueEncoder<String> stringEncoder = EncoderBuilder::encodeString;
  private static final ValueEncoder<Boolean> booleanEncoder = EncoderBuilder::encodeBoolean;
  private static final DateEncoder dateEncoder = new DateEncoder();

  /**
   * Encoders keyed by exact class; a class is never in both this map and valueEncoders after
   * registerEncoder.
   */
  private final Map<Class<?>, ObjectEncoder<?>> encoders;
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  private ObjectEncoder<Object> fallbackEncoder;
  private boolean ignoreNullValues;

  public EncoderBuilder() {
    this.encoders = new HashMap<>();
    this.valueEncoders = new HashMap<>();
    this.fallbackEncoder = unsupportedEncoder;
    this.ignoreNullValues = false;
    registerEncoder(String.class, stringEncoder);
    registerEncoder(Boolean.class, booleanEncoder);
    registerEncoder(Date.class, dateEncoder);
  }

  @Override
  public <T> EncoderBuilder registerEncoder(Class<T> clazz, ObjectEncoder<? super T> encoder) {
    encoders.put(clazz, encoder);
    // Removing the other kind keeps a later registration for the same class as the only one.
    valueEncoders.remove(clazz);
    return this;
  }

  @Override
  public <T> EncoderBuilder registerEncoder(Class<T> clazz, ValueEncoder<? super T> encoder) {
    valueEncoders.put(clazz, encoder);
    encoders.remove(clazz);
    return this;
  }

  private static void encodeString(String str, ValueEncoderContext context) throws IOException {
    context.add(str);
  }

  private static void encodeBoolean(Boolean bool, ValueEncoderContext context) throws IOException {
    context.add(bool);
  }

  public DataEncoder newSerializer() {
    return new DataEncoder() {
      @Override
      public void encode(Object object, Writer writer) throws IOException {
        // A new ObjectEncoderImpl per call, so no writer state carries over between encode calls.
        ObjectEncoderImpl encoderImpl = new ObjectEncoderImpl(writer, encoders, valueEncoders, fallbackEncoder,
            ignoreNullValues);
        encoderImpl.writeObject(object, false);
        encoderImpl.flush();
      }

      @Override
      public String encode(Object object)  {
        // Builds the string in memory through the Writer overload, so both overloads produce the
        // same output.
        StringWriter sw = new StringWriter();
        try {
          encode(object, sw);
        } catch (IOException e) {
          // writing into a StringWriter does not fail
        }
        return sw.toString();
      }
    };
  }

  private static final class DateEncoder implements ValueEncoder<Date> {
    private static final DateFormat dateFormat;

    static {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      // Formatting in UTC keeps the literal 'Z' suffix true; without it local clock time would be
      // printed under a Z label.
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext context) throws IOException {
      context.add(dateFormat.format(date));
    }
  }

  /**
   * The module calls back into this builder, usually registerEncoder, and the builder is returned
   * for chaining.
   */
  public EncoderBuilder applyModule(Configurator configModule) {
    configModule.configure(this);
    return this;
  }

  /**
   * Stored and handed to ObjectEncoderImpl on each encode call; it defaults to false.
   */
  public EncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }
}

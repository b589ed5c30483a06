/*
 * Retrofit converter factory that writes request bodies as UTF-8 JSON with Gson. It reads response
 * bodies either directly as JSON or, when CSHeaderInterceptor attached a salt, through decodeData
 * first. On the salted path the converter finds the salt through reflection, parses it as an int,
 * passes the body bytes, that id and the factory's key to CLHaze, and hands the resulting text to
 * the Gson adapter. The key is fixed when the factory is created and is shared by every response
 * converter it makes.
 */
package com.calvotro.imoney.net;

import com.calvotro.clhaze.CLHaze;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HazeGsonConverterFactory extends Converter.Factory {

    public static HazeGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Gets salt bytes for saltId from CLHaze, passes the key (or "cloud_sync" when key is null),
     * the bytes and the salt to CLHaze.decode, then passes the result through CLHaze.Inflate and
     * builds a UTF-8 string. Any exception in these calls is printed and swallowed, so the method
     * returns null.
     */
    public static String decodeData(byte[] bytes, int saltId,String key) {
        byte[] inflate = null;
        try {
            byte[] salt = CLHaze.getApiSalt(saltId);
            byte[] decode = CLHaze.decode(key == null ? "cloud_sync" : key, bytes, salt);
            inflate = CLHaze.Inflate(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inflate != null) {
            try {
                return new String(inflate, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // UTF-8 is a charset every Java platform must support, so this catch path is not
            // expected to run.
            return null;
        }
        return null;
    }

    public static HazeGsonConverterFactory create(Gson gson) {
        // The default key is "imoney", so syncKey is non-null here, and decodeData's "cloud_sync"
        // fallback applies only when create(gson, null) is called.
        return create(gson, "imoney");
    }

    public static HazeGsonConverterFactory create(Gson gson, String key) {
        return new HazeGsonConverterFactory(gson, key);
    }

    private final Gson gson;
    private final String syncKey;

    private HazeGsonConverterFactory(Gson gson, String key) {
        // gson is required, but key may be null; a null key is handled later by decodeData.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
        this.syncKey = key;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Annotations are ignored; only the declared type chooses the Gson adapter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // checkSalt is always true for converters made by this factory, so each response first
        // goes through the salt lookup.
        return new GsonResponseBodyConverter<>(gson, adapter, true,syncKey);
    }

    public static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // The writer encodes into an in-memory Buffer.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter's pending encoded bytes into
            // the buffer; reading the buffer before this could return a truncated body.
            jsonWriter.close();
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    public static class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;
        private final boolean checkSalt;
        private final String syncKey;

        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, boolean checkSalt, String syncKey) {
            this.gson = gson;
            this.adapter = adapter;
            this.checkSalt = checkSalt;
            this.syncKey = syncKey;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {

            if (checkSalt) {
                String salt = null;
                try {
                    // the salt travels on the wrapped body set by CSHeaderInterceptor
                    Field[] declaredFields = value.getClass().getDeclaredFields();
                    // Only fields declared on the body's own runtime class are searched, not its
                    // superclasses. The loop stops at the first field named delegate, whether or
                    // not that field holds a SaltResponseBody.
                    for (Field field : declaredFields) {
                        if (field.getName().equals("delegate")) {
                            field.setAccessible(true);
                            // A failed cast or reflective access lands in the catch below and
                            // leaves salt null, which sends the body down the plain JSON path.
                            ResponseBody body = (ResponseBody) field.get(value);
                            if (body instanceof CSHeaderInterceptor.SaltResponseBody) {
                                salt = ((CSHeaderInterceptor.SaltResponseBody) body).getSalt();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (salt != null) {
                    // Integer.valueOf sits outside the try, so a header that is not a decimal
                    // integer throws NumberFormatException out of convert. value.bytes() reads the
                    // whole body into memory.
                    String json = decodeData(value.bytes(), Integer.valueOf(salt), syncKey);
                    if (json != null) {
                        // Parses the decoded text with the adapter and returns, skipping the plain
                        // reader and its finally block below.
                        return this.adapter.fromJson(json);
                    }
                }
            }

            // Plain path, taken when no salt was found. The finally block closes the body even
            // when the adapter throws.
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            try {
                return adapter.read(jsonReader);
            } finally {
                value.close();
            }
        }
    }
}

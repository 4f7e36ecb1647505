package io.mpos.core.common.obfuscated;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body that writes its object as JSON with the given mapper when OkHttp sends it.
 */
public class JsonRequestBody<T> extends RequestBody {

    private final MediaType mediaType;
    private final T body;
    private final ObjectMapper objectMapper;

    public JsonRequestBody(MediaType mediaType, T body, ObjectMapper objectMapper) {
        this.mediaType = mediaType;
        this.body = body;
        this.objectMapper = objectMapper;
    }

    /**
     * No contentLength override, so OkHttp treats the length as unknown (-1).
     */
    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Serialised anew on each write, so a retried request re-encodes the object; Jackson's
        // JsonProcessingException is an IOException and fails the call.
        sink.write(objectMapper.writeValueAsBytes(body));
    }
}

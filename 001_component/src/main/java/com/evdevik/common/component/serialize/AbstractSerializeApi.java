/*
 * Template for SerializeApi implementations. The final public methods handle empty input and pass
 * the rest to doSerialize and doDeserialize. Subclasses never see a null value or an empty string.
 */
package com.evdevik.common.component.serialize;

import java.io.IOException;

public abstract class AbstractSerializeApi implements SerializeApi {
    
    @Override
    public final String serialize(Object val) throws IOException {
        if (val == null) {
            return null;
        }
        return doSerialize(val);
    }

    @Override
    public final <T> T deserialize(String serializeStr, Class<T> clazz) throws IOException, ClassNotFoundException {
        // A null or zero-length string both count as no data and come back as null.
        if (serializeStr == null || serializeStr.length() == 0) {
            return null;
        } else {
            return doDeserialize(serializeStr, clazz);
        }
    }

    protected abstract String doSerialize(Object val) throws IOException;

    protected abstract <T> T doDeserialize(String serializeStr, Class<T> clazz) throws IOException, ClassNotFoundException;
}

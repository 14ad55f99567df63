/*
 * Contract for turning an object into a string and back into a given class.
 */
package com.evdevik.common.component.serialize;

import java.io.IOException;

public interface SerializeApi {
    String serialize(Object val) throws IOException;

    <T> T deserialize(final String serializeStr, Class<T> clazz) throws IOException, ClassNotFoundException;
}

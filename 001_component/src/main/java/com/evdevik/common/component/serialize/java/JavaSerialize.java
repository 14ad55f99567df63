/*
 * Converts objects to text by Java object serialization followed by Base64 encoding, and reverses
 * both steps to restore them, registered as the JAVA serialize type.
 */
package com.evdevik.common.component.serialize.java;

import com.evdevik.common.component.serialize.AbstractSerializeApi;
import com.evdevik.common.component.serialize.SerializeImpl;
import com.evdevik.common.model.enums.SerializeType;

import java.io.IOException;

import org.springframework.util.Base64Utils;
import org.springframework.util.SerializationUtils;

@SerializeImpl(type = SerializeType.JAVA)
public class JavaSerialize extends AbstractSerializeApi {

    @Override
    protected String doSerialize(Object val) throws IOException {
        // Values must implement Serializable, and Base64 lets the binary stream be kept as a
        // string.
        return Base64Utils.encodeToString(SerializationUtils.serialize(val));
    }

    @Override
    protected <T> T doDeserialize(String serializeStr, Class<T> clazz) throws IOException, ClassNotFoundException {
        // clazz is never checked, and this cast is unchecked, so a type mismatch only fails where
        // the caller uses the result.
        return (T) SerializationUtils.deserialize(Base64Utils.decodeFromString(serializeStr));
    }

}

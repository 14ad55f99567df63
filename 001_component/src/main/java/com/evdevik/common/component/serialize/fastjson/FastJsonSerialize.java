/*
 * Converts objects to JSON text and parses JSON text back into a requested class with fastjson,
 * registered as the FASTJSON serialize type.
 */
package com.evdevik.common.component.serialize.fastjson;

import com.evdevik.common.component.serialize.AbstractSerializeApi;
import com.evdevik.common.component.serialize.SerializeImpl;
import com.evdevik.common.model.enums.SerializeType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

@SerializeImpl(type = SerializeType.FASTJSON)
public class FastJsonSerialize extends AbstractSerializeApi {

    @Override
    protected String doSerialize(Object val) throws IOException {
        // Fastjson writes the object's properties as one JSON string.
        return JSON.toJSONString(val);
    }

    @Override
    protected <T> T doDeserialize(String serializeStr, Class<T> clazz) throws IOException, ClassNotFoundException {
        // Builds a new clazz instance from the parsed JSON.
        return JSONObject.parseObject(serializeStr, clazz);
    }

}

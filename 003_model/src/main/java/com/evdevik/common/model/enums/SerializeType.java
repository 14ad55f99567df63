/*
 * Lists the serialization formats and maps a text code back to its constant, ignoring case.
 */
package com.evdevik.common.model.enums;

/**
 * 序列化方式
 */
public enum SerializeType {
    // JAVA 序列化
    JAVA("JAVA"),
    // fastjson
    FASTJSON("FASTJSON"),
    ;

    private String code;

    private SerializeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for null, empty or unmatched input; otherwise the first constant whose code
     * matches ignoring case, so "fastjson" yields FASTJSON.
     */
    public static SerializeType getByCode(String code){
        if (code == null || code.length() <= 0) {
            return null;
        }

        for(SerializeType serializeType : SerializeType.values()){
            if(serializeType.code.equalsIgnoreCase(code)){
                return serializeType;
            }
        }
        return null;
    }
}

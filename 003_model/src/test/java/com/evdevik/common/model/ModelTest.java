/*
 * Unit tests for the chained reset methods of RestResult and for looking up a SerializeType by its
 * code text.
 */
package com.evdevik.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevik.common.model.enums.SerializeType;
import com.evdevik.common.model.enums.SysErrorCode;
import com.evdevik.common.model.result.RestResult;

import org.junit.jupiter.api.Test;

class ModelTest {

    @Test
    void restResultResetChain() {
        // The calls apply in order: reset(Integer) sets the info, and the final
        // reset(SerializeType code) overwrites the code and message set by the constructor, giving
        // "00000".
        RestResult<Integer> result = new RestResult<Integer>(SysErrorCode.ERR_PARAM)
                .reset(true).reset(Integer.valueOf(7)).reset(SysErrorCode.SUCCESS);
        assertTrue(result.isSuccess());
        assertEquals(7, result.getInfo());
        assertEquals("00000", result.getCode());
        assertEquals("业务处理成功", result.getMessage());

        // reset with one string changes only the code, so the message keeps the "bad" set by the
        // call before it.
        result.reset(false).reset("1", "bad").reset("10001");
        assertFalse(result.isSuccess());
        assertEquals("10001", result.getCode());
        assertEquals("bad", result.getMessage());

        // The constructor takes its code and message from the error code; success stays false.
        RestResult<String> fromCode = new RestResult<>(SysErrorCode.ERR_SYSTEM);
        assertEquals("10002", fromCode.getCode());
        assertEquals("系统内部错误", fromCode.getMessage());
    }

    @Test
    void serializeTypeByCode() {
        // The lookup ignores case, so "fastJson" and "JAVA" both match; null, empty and unknown
        // text give null.
        assertEquals(SerializeType.FASTJSON, SerializeType.getByCode("fastJson"));
        assertEquals(SerializeType.JAVA, SerializeType.getByCode("JAVA"));
        assertNull(SerializeType.getByCode(null));
        assertNull(SerializeType.getByCode(""));
        assertNull(SerializeType.getByCode("xml"));
    }
}

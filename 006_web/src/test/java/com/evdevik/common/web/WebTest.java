/*
 * Tests ClientTemplateImpl.execute through callbacks built from a supplier, asserting how each
 * outcome becomes the returned BaseResult, and tests the output format of ToString. A BizException
 * keeps its own code and message, and any other exception is reported with
 * SysErrorCode.ERR_SYSTEM's code and message. A null service result gets that same code, while a
 * successful result keeps its flag and data.
 */
package com.evdevik.common.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevik.common.model.enums.SysErrorCode;
import com.evdevik.common.web.exception.BizException;
import com.evdevik.common.web.model.BaseResult;
import com.evdevik.common.web.model.ToString;
import com.evdevik.common.web.template.client.ClientCallback;
import com.evdevik.common.web.template.client.ClientTemplateImpl;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class WebTest {

    private final ClientTemplateImpl template = new ClientTemplateImpl();

    /**
     * Wraps the supplier so each test gives only the service body; check is left empty so it adds
     * no failure of its own.
     */
    private BaseResult<String> run(Supplier<BaseResult<String>> service) {
        return template.execute(new ClientCallback<String>() {
            @Override
            public BaseResult<String> executeService() {
                return service.get();
            }

            @Override
            public void check() {
            }
        });
    }

    @Test
    void executeSuccess() {
        BaseResult<String> ok = new BaseResult<>();
        ok.setSuccess(true);
        ok.setData("done");
        BaseResult<String> result = run(() -> ok);
        assertTrue(result.isSuccess());
        assertEquals("done", result.getData());
    }

    @Test
    void executeFailures() {
        BaseResult<String> biz = run(() -> {
            throw new BizException("20001", "no stock");
        });
        assertFalse(biz.isSuccess());
        assertEquals("20001", biz.getCode());
        assertEquals("no stock", biz.getMessage());

        BaseResult<String> system = run(() -> {
            throw new IllegalStateException("boom");
        });
        assertFalse(system.isSuccess());
        assertEquals(SysErrorCode.ERR_SYSTEM.getCode(), system.getCode());
        assertEquals(SysErrorCode.ERR_SYSTEM.getMessage(), system.getMessage());

        assertEquals(SysErrorCode.ERR_SYSTEM.getCode(), run(() -> null).getCode());
    }

    static class Sample extends ToString {
        private String code = "1";
        private String msg = "ok";
    }

    @Test
    void toStringPrintsFields() {
        // The expected text shows the format: enclosing and nested class name, then name=value
        // pairs of the private fields in brackets, comma-separated without spaces.
        assertEquals("WebTest.Sample[code=1,msg=ok]", new Sample().toString());
    }
}

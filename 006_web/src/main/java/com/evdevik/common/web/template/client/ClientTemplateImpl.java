/*
 * Runs a callback's check and then executeService without ever rethrowing. A BizException becomes
 * a failed BaseResult carrying its own code and extra message, and any other Throwable becomes the
 * generic system-error result. Each call writes one digest line.
 */
package com.evdevik.common.web.template.client;

import com.evdevik.common.model.enums.SysErrorCode;
import com.evdevik.common.web.constants.LoggerConstant;
import com.evdevik.common.web.exception.BizException;
import com.evdevik.common.web.model.BaseResult;
import com.evdevik.common.web.template.service.ServiceTemplateImpl;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientTemplateImpl implements ClientTemplate {

    private static final Logger DIGEST_LOGGER = LoggerFactory.getLogger(LoggerConstant.TRACE_CLIENT_LOGGER);

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTemplateImpl.class);

    @Override
    public <T> BaseResult<T> execute(ClientCallback<T> action) {
        BaseResult<T> retVal = null;
        long start = System.nanoTime();
        boolean isSuccess = false;
        try {
            action.check();
            retVal = action.executeService();
            // A null result from executeService throws here and is reported as a system error.
            isSuccess = retVal.isSuccess();
        } catch (BizException e) {
            LOGGER.warn("action occur biz exception, code={}, msg={}",
                    e.getCode(),
                    e.getExtraMsg());
            retVal = BaseResult.fail(null,
                    e.getCode(), e.getExtraMsg());
        } catch (Throwable e) {
            LOGGER.error("action occur system error", e);
            retVal = BaseResult.fail(null,
                    SysErrorCode.ERR_SYSTEM.getCode(),
                    SysErrorCode.ERR_SYSTEM.getMessage());
        } finally {
            // Runs on every path and writes, for example, "N,12" for a failed call that took 12
            // ms; isSuccess stays false whenever anything threw.
            DIGEST_LOGGER.info("{},{}",
                    isSuccess ? "Y" : "N",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
        }
        return retVal;
    }
}

/*
 * Work unit for ClientTemplate: check validates input first, then executeService produces the
 * result.
 */
package com.evdevik.common.web.template.client;

import com.evdevik.common.web.model.BaseResult;

public interface ClientCallback<T> {

    BaseResult<T> executeService();

    /**
     * 请求入参效验
     */
    void check();
}

/*
 * Runs one ClientCallback and always hands back a BaseResult for it.
 */
package com.evdevik.common.web.template.client;

import com.evdevik.common.web.model.BaseResult;

public interface ClientTemplate {

    <T> BaseResult<T> execute(ClientCallback<T> action);
}

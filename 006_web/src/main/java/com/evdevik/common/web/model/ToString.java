/*
 * Serializable base type whose toString reflects over the runtime object's fields, so subclasses
 * print as ShortClassName[field=value,...] without writing their own.
 */
package com.evdevik.common.web.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ToString implements Serializable {

    private static final long serialVersionUID = 2539851274649737179L;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

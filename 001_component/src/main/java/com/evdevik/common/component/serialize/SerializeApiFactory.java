/*
 * Static registry mapping each SerializeType to one SerializeApi instance. It is filled once at
 * class load from what AnnotationReferenceScaner finds for SerializeImpl in this package. Lookups
 * are plain map reads and return null for a type with nothing registered; getDefault asks for
 * JAVA.
 */
package com.evdevik.common.component.serialize;

import com.evdevik.common.model.enums.SerializeType;
import com.evdevik.common.util.support.AnnotationReferenceScaner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public final class SerializeApiFactory {
    
    /**
     * A plain HashMap is used because it is only written in the static block, and class
     * initialization makes those writes visible to every later reader.
     */
    private static final Map<SerializeType, SerializeApi> INSTANCE_MAP = new HashMap<>();
    private static final String CURR_PACKAGE_NAME = SerializeApiFactory.class.getPackage().getName();

    static {
        // Only the first instance in each list is kept. If two annotations name the same type, the
        // entry iterated later replaces the earlier one.
        Map<SerializeImpl, List<SerializeApi>> serializationServiceListMap = AnnotationReferenceScaner.load(SerializeImpl.class, CURR_PACKAGE_NAME);
        if (MapUtils.isNotEmpty(serializationServiceListMap)) {
            for (Map.Entry<SerializeImpl, List<SerializeApi>> entry : serializationServiceListMap.entrySet()) {
                SerializeImpl serializationService = entry.getKey();
                List<SerializeApi> instance = entry.getValue();
                if (CollectionUtils.isNotEmpty(instance)) {
                    INSTANCE_MAP.put(serializationService.type(), instance.get(0));
                }
            }
        }

    }

    private SerializeApiFactory() {
    }

    public static SerializeApi getDefault() {
        return SerializeApiFactory.get(SerializeType.JAVA);
    }

    public static SerializeApi get(SerializeType type) {
        return INSTANCE_MAP.get(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SerializeApi> T getAssign(SerializeType type) {
        // Unchecked cast: a target type that does not match the registered instance fails with
        // ClassCastException at the caller's assignment.
        return (T) INSTANCE_MAP.get(type);
    }
}

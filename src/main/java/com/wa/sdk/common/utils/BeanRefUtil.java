package com.wa.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a bean's fields by reflection.
 */
public class BeanRefUtil {

    /** Every field the class declares (static and non-public ones too), by name. */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new HashMap<>();
        for (Field field : clazz.getDeclaredFields()) {
            fields.put(field.getName(), field);
        }
        return fields;
    }

    /** Name -> value of the bean's instance fields, its superclasses' included (not Object's). */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || values.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    values.put(field.getName(), field.get(bean));
                } catch (Exception e) {
                    LogUtil.e("BeanRefUtil", LogUtil.getStackTrace(e));
                }
            }
        }
        return values;
    }

    /**
     * Sets the bean's fields from name -> value. Null values are skipped; numbers are converted to
     * the field's numeric type (a JSON Integer goes into a long field).
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            Field field = findField(bean.getClass(), entry.getKey());
            if (value == null || field == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (value instanceof Number) {
                    Number n = (Number) value;
                    if (type == long.class || type == Long.class) value = n.longValue();
                    else if (type == int.class || type == Integer.class) value = n.intValue();
                    else if (type == float.class || type == Float.class) value = n.floatValue();
                    else if (type == double.class || type == Double.class) value = n.doubleValue();
                }
                field.set(bean, value);
            } catch (Exception e) {
                LogUtil.e("BeanRefUtil", "Set field " + entry.getKey() + " failed: " + e);
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}

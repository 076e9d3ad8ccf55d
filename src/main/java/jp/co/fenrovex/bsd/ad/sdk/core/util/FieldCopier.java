package jp.co.fenrovex.bsd.ad.sdk.core.util;

import java.lang.reflect.Field;

import jp.co.fenrovex.bsd.ad.sdk.core.annotation.ObjectField;
import jp.co.fenrovex.bsd.ad.sdk.core.annotation.ValueField;

/**
 * Copies the fields marked with ValueField or ObjectField from one object to another.
 */
public final class FieldCopier {
    private FieldCopier() {
    }

    /**
     * Copies each marked field of from's class and its superclasses into to, when to has that
     * field too. Objects are handed over by reference.
     */
    public static void copy(Object from, Object to) {
        for (Class<?> type = from.getClass(); type != null; type = type.getSuperclass()) {
            if (!type.isInstance(to)) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ValueField.class) || field.isAnnotationPresent(ObjectField.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(to, field.get(from));
                    } catch (IllegalAccessException e) {
                        DebugLog.log("cannot copy " + field.getName() + ": " + e);
                    }
                }
            }
        }
    }
}

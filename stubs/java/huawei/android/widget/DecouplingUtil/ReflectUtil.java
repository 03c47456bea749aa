// Stand-in for the vendor's ReflectUtil (not available from any registry): reads a declared field by reflection.
package huawei.android.widget.DecouplingUtil;

import android.util.Log;

import java.lang.reflect.Field;

public class ReflectUtil {
    private ReflectUtil() {
    }

    /** The value of the field that cls declares under fieldName on target, or null when it cannot be read. */
    public static Object getObject(Object target, String fieldName, Class<?> cls) {
        if (target == null || fieldName == null || cls == null) {
            return null;
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Log.w("ReflectUtil", "getObject " + fieldName + ": " + e.getClass().getSimpleName());
            return null;
        }
    }
}

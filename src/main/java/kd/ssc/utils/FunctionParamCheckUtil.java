/*
 * Returns true only when at least one argument is passed and the platform ObjectUtils.isEmpty
 * check finds none of them empty.
 */
package kd.ssc.utils;

public class FunctionParamCheckUtil {

    public static boolean checkParam(Object... objects) {
        if (objects.length <= 0) {
            return false;
        }
        for (int i = 0; i < objects.length; i++) {
            if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(objects[i])) {
                return false;
            }
        }
        return true;
    }
}

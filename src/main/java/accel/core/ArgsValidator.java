/*
 * The constructor tests both arrays for null or zero length, but the results are discarded.
 */
package accel.core;

public class ArgsValidator {
    public ArgsValidator(Object[] userArgs, Object[] systemArgs) {
        isEmptyArray(userArgs);
        isEmptyArray(systemArgs);
    }

    private static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }
}

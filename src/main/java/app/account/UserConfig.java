/*
 * Wraps a short text of flag characters. Positions 0 and 1 are read as booleans, where any
 * character but '0' means true, and position 2 is kept as a raw character. Instances are
 * immutable; withSecondFlag builds a new one from a changed copy of the text.
 */
package app.account;

import app.common.IoUtils;
import app.common.Logger2;

public class UserConfig {
    public final String raw;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final char thirdChar;

    private UserConfig(String raw) {
        this.raw = raw;
        this.firstFlag = '0' != raw.charAt(0);
        this.secondFlag = '0' != raw.charAt(1);
        this.thirdChar = raw.charAt(2);
    }

    public UserConfig withSecondFlag(boolean value) {
        char[] array = this.raw.toCharArray();
        // Every instance comes from parse with three or more characters, and edits keep the
        // length, so this branch is taken for all of them.
        if(array.length > 1) {
            array[1] = toChar(value);
            return new UserConfig(new String(array));
        }

        Logger2.error("SdkData", "new UserConfig value length shorter than 1!");
        return new UserConfig(this.raw + toChar(value));
    }

    private char toChar(boolean value) {
        return value ? '1' : '0';
    }

    public static UserConfig parse(String value) {
        if(value == null || value.length() < 3) {
            return null;
        }
        return new UserConfig(value);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null) {
            return false;
        }

        if(!(o instanceof UserConfig)) {
            return false;
        }

        UserConfig other = (UserConfig) o;
        return this.firstFlag == other.firstFlag && this.secondFlag == other.secondFlag && this.thirdChar == other.thirdChar && IoUtils.isEqual(this.raw, other.raw);
    }

    @Override
    public String toString() {
        return this.raw == null ? "(null)" : this.raw;
    }
}

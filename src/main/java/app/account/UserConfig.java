package app.account;

import app.common.IoUtils;
import app.common.Logger2;

/**
 * raw has at least three characters. Positions 0 and 1 are flags where any character other than
 * '0' means true. Position 2 is kept verbatim.
 */
public class UserConfig {
    public final String raw;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final char thirdChar;

    /**
     * Reads indices 0 to 2, so every caller must supply at least three characters.
     */
    private UserConfig(String raw) {
        super();
        this.raw = raw;
        boolean z = false;
        this.firstFlag = '0' != raw.charAt(0);
        if('0' != raw.charAt(1)) {
            z = true;
        }
        this.secondFlag = z;
        this.thirdChar = raw.charAt(2);
    }

    public UserConfig withSecondFlag(boolean value) {
        char[] array = this.raw.toCharArray();
        if(array.length > 1) {
            // Only index 1 changes. All other characters, including any past index 2, are kept.
            array[1] = toChar(value);
            return new UserConfig(new String(array));
        }

        Logger2.error("SdkData", "new UserConfig value length shorter than 1!");
        String newStr = this.raw + toChar(value);
        return new UserConfig(newStr);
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

        // raw is compared too, so "12x" and "11x" differ even though both flags are true.
        return this.firstFlag != ((UserConfig)o).firstFlag ? false : this.secondFlag == ((UserConfig)o).secondFlag && this.thirdChar == ((UserConfig)o).thirdChar && IoUtils.isEqual(this.raw, ((UserConfig)o).raw) ? true : false;
    }

    @Override
    public String toString() {
        return this.raw == null ? "(null)" : this.raw;
    }
}

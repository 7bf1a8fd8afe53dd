package app.primitives;

public final class Booleans {
    public static int compare(boolean flag, boolean flag1) {
        if (flag == flag1) {
            return 0;
        }
        if (flag) {
            return 1;
        }
        return -1;
    }
}

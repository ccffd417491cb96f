package velrolia;

/**
 * Maps the device's raw key codes to the codes the screens switch on: 221 up, 222 down, 223 left,
 * 224 right, 225 fire, 200..209 the digits 0..9, -201 the left soft key, -202 the right soft key.
 * Any other code comes back unchanged.
 */
public class KeyCodeAdapter {
    private static KeyCodeAdapter instance;

    public static KeyCodeAdapter getInstance() {
        if (instance == null) {
            instance = new KeyCodeAdapter();
        }
        return instance;
    }

    public int adoptKeyCode(int keyCode) {
        switch (keyCode) {
            case -1:
                return 221;
            case -2:
                return 222;
            case -3:
                return 223;
            case -4:
                return 224;
            case -5:
                return 225;
            case -6:
                return -201;
            case -7:
                return -202;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            return 200 + keyCode - '0';
        }
        return keyCode;
    }
}

/*
 * Maps a byte to its unsigned 0..255 value in a short, and back.
 */
package maple.core;

public class U8 {
    public static short f(byte b) {
        return (short)(b & 0xFF);
    }

    public static byte t(short s) {
        return (byte)s;
    }
}

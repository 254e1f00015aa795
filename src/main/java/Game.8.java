import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Game extends Canvas implements Runnable, PlayerListener {
    public int actionFlag;
    public int index;
    public boolean bSound;
    public int status;
    private static String[] stringTable;
    private static byte[] data;
    private int decodeFlag;
    private long decodeMask;
    private static long decodeSalt;
    private static MIDlet midlet;
    private Image cachedImage;
    private byte decodeMode = 2;
    private final byte[] decodeTable = new byte[256];
    private int currentFrame;
    private int decodeLen;
    private int decodeIndex;
    private int decodeStep;
    private int decodeOffset;
    private int decodeCount2;
    private int decodeBase;
    private long decodeSeed;
    private int bufferLength;
    private byte[] blockBuffer;
    private int[] decodeWords;
    private static int authLevel;
    private static long checksum3 = -126577053;
    private static int checksum6 = 1779230842;
    private static long checksum7 = -126577053;

    // Draws the sound on/off choice screen
    public void drawPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // -1 keeps 0xFFFFFF in its low 24 bits, which is white.
        g.setColor(-1);
        // Anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM. The layout assumes a
        // 240x320 screen.
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", 88, 104, 17);
        g.drawString("\u5f00\u542f", 0, 206, 36);
        g.drawString("\u5173\u95ed", 176, 206, 40);
    }

    // RC4 key scheduling - decodeTable and indices
    private void initKeyState(byte[] key) {
        for (int i = 0; i < 256; i++) {
            decodeTable[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The & applies after both additions, so j stays in 0..255 even though the table bytes
            // are signed. Signed and unsigned values differ by 256, which the mask removes.
            j = j + decodeTable[i] + key[i % key.length] & 0xFF;
            byte tmp = decodeTable[i];
            decodeTable[i] = decodeTable[j];
            decodeTable[j] = tmp;
        }
        // The stream indices restart at zero, so every new key begins its keystream from the first
        // byte.
        currentFrame = 0;
        decodeLen = 0;
    }

    // Simple string hash - pure
    private static final int hashString(String s) {
        byte[] b = s.getBytes();
        int h = 0x93;
        try {
            for (int i = b.length; i > 0; ) {
                // Bytes are read from last to first and sign-extended before the XOR.
                h = h * 0x93 ^ b[--i];
            }
        }
        catch (Exception e) {
        }
        return h;
    }

    // Timestamp, or 0 while authLevel is below 1
    public static long currentMillis() {
        return authLevel >= 1 ? System.currentTimeMillis() : 0L;
    }

    // Opens a resource stream, or returns null while authLevel is below 1
    public static InputStream openResource(Class cls, String name) {
        if (authLevel >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) {
                name = "/" + name;
            }
            // String.class sits in java.lang, so only an absolute name resolves from the resource
            // root.
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    // Char decoding - pure
    private String decodeString(String s) {
        char[] cs = new char[s.length()];
        s.getChars(0, s.length(), cs, 0);
        int shift = (char) 0;
        for (int i = 0; i < cs.length; i++) {
            // Subtraction binds tighter than XOR, so each char becomes (c - 1) ^ position. For
            // example, 0x62 gives 0x61 at position 0 and 0x60 at position 1.
            cs[i] = (char) (cs[i] - 1 ^ shift++);
        }
        return new String(cs);
    }

    // RC4 stream cipher - decodeTable and indices
    private void rc4Transform(byte[] src, int from, byte[] dst, int to, int len) {
        int i = currentFrame;
        int j = decodeLen;
        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xFF;
            // The signed table bytes are masked after the sum, so both table indices stay in
            // 0..255.
            j = j + decodeTable[i] & 0xFF;
            byte tmp = decodeTable[i];
            decodeTable[i] = decodeTable[j];
            decodeTable[j] = tmp;
            int t = decodeTable[i] + decodeTable[j] & 0xFF;
            dst[to + k] = (byte) (src[from + k] ^ decodeTable[t]);
        }
        // Saving i and j lets a later call continue the same keystream instead of restarting it.
        currentFrame = i;
        decodeLen = j;
    }

    // SHA-1 init - decodeIndex, decodeStep, decodeOffset, decodeCount2, decodeBase, decodeSeed, bufferLength, blockBuffer, decodeWords
    private final void sha1Init() {
        decodeIndex = 1732584193;
        decodeStep = -271733879;
        decodeOffset = -1732584194;
        decodeCount2 = 271733878;
        decodeBase = -1009589776;
        decodeSeed = 0L;
        bufferLength = 0;
        blockBuffer = new byte[64];
        decodeWords = new int[80];
    }

    // Store int big-endian - pure
    private static void putIntBE(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    // SHA-1 block transform - decodeWords, decodeIndex, decodeStep, decodeOffset, decodeCount2, decodeBase, decodeSeed
    private void sha1Block(byte[] in, int off) {
        int[] w = decodeWords;
        for (int i = 0; i < 16; i++) {
            w[i] = in[off] << 24 | (in[off + 1] & 0xFF) << 16 | (in[off + 2] & 0xFF) << 8 | in[off + 3] & 0xFF;
            off += 4;
        }
        for (int i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }
        int a = decodeIndex, b = decodeStep, c = decodeOffset, d = decodeCount2, e = decodeBase;
        for (int i = 0; i < 20; i++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (int i = 20; i < 40; i++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (int i = 40; i < 60; i++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] + -1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (int i = 60; i < 80; i++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + -899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        decodeIndex += a;
        decodeStep += b;
        decodeOffset += c;
        decodeCount2 += d;
        decodeBase += e;
        // decodeSeed counts the message bits already hashed, 512 for each 64-byte block.
        decodeSeed += 512L;
    }

    // Finalize digest to bytes - pads the last block, then writes the state
    private final void finishDigest(byte[] out, int off) {
        byte[] buf = blockBuffer;
        if (buf != null) {
            int pos = bufferLength;
            // The total bit length is the hashed blocks plus the buffered bytes. For example, 7
            // bytes plus a 16-byte key gives 23 bytes, which is 184 bits.
            long bits = decodeSeed + ((long) pos << 3);
            buf[pos++] = -128;
            // The 0x80 marker can leave fewer than 8 bytes for the length. In that case this block
            // is zero-filled and flushed, and the length goes in an extra block.
            if (pos > 56) {
                while (pos < 64) {
                    buf[pos++] = 0;
                }
                sha1Block(buf, 0);
                pos = 0;
            }
            while (pos < 56) {
                buf[pos++] = 0;
            }
            putIntBE(buf, 56, (int) (bits >> 32));
            putIntBE(buf, 60, (int) bits);
            sha1Block(buf, 0);
            // After finishing, a repeat call only rewrites the same state, and update would fail
            // on the null buffer. sha1Init must run before a new hash.
            blockBuffer = null;
            decodeWords = null;
        }
        putIntBE(out, off, decodeIndex);
        putIntBE(out, off + 4, decodeStep);
        putIntBE(out, off + 8, decodeOffset);
        putIntBE(out, off + 12, decodeCount2);
        putIntBE(out, off + 16, decodeBase);
    }

    // Convenience digest wrapper
    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    // SHA-1 update - blockBuffer, bufferLength
    private final void update(byte[] in, int off, int bytes) {
        // If the new bytes do not fill the partial block, the loop below is skipped and they are
        // just appended.
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (bytes >= fill) {
                System.arraycopy(in, off, blockBuffer, bufferLength, fill);
                sha1Block(blockBuffer, 0);
                bufferLength = 0;
                off += fill;
                bytes -= fill;
            }
        }
        while (bytes >= 64) {
            sha1Block(in, off);
            off += 64;
            bytes -= 64;
        }
        System.arraycopy(in, off, blockBuffer, bufferLength, bytes);
        bufferLength += bytes;
    }

    // Wraps Display.getDisplay - authLevel, Display, midlet
    public static Displayable getCurrentDisplayable() {
        // While authLevel is below 1, this returns null even if a screen is shown.
        return Display.getDisplay(midlet).getCurrent() == null ? null : authLevel < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    // Simple authLevel increment - authLevel
    private void incrementLevel() {
        authLevel++;
    }

    // int big-endian read - pure
    private static int readIntBE(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }

    // Payload decrypt/verify - SHA-1, RC4 init, decodeMode
    private byte[] decryptPayload(byte[] key, byte[] data) {
        // The overhead is the 8-byte header, the 8-byte inner length and marker, and the 20-byte
        // digest. For example, 136 input bytes hold 100 payload bytes.
        int overhead = 36;
        int headerLen = 8;
        int digestLen = 20;
        int totalLen = data.length;
        // Input shorter than 36 bytes, or with a first byte other than decodeMode, is rejected.
        if (totalLen < overhead || data[0] != decodeMode) {
            throw new IllegalArgumentException();
        }
        sha1Init();
        update(data, 1, 7);
        update(key, 0, key.length);
        // The cipher key is the 20-byte SHA-1 of header bytes 1..7 followed by the key.
        initKeyState(digest());
        byte[] dec = new byte[totalLen - headerLen];
        rc4Transform(data, headerLen, dec, 0, totalLen - headerLen);
        sha1Init();
        update(data, 0, headerLen);
        // The digest covers the raw header and the decrypted bytes, except the trailing 20 bytes
        // it is compared against.
        update(dec, 0, totalLen - headerLen - digestLen);
        byte[] mac = digest();
        for (int i = 0; i < digestLen; i++) {
            if (mac[i] != dec[totalLen - headerLen - digestLen + i]) {
                throw new IllegalArgumentException();
            }
        }
        int origLen = readIntBE(dec, 0);
        int magic = readIntBE(dec, 4);
        byte[] result = new byte[origLen];
        if (magic != -1) {
            throw new IllegalArgumentException();
        }
        // origLen must be at least totalLen - 36, or arraycopy throws. If it is larger, the tail
        // stays zero.
        System.arraycopy(dec, 8, result, 0, totalLen - overhead);
        return result;
    }

    // Decrypt resource data - decryptPayload
    private byte[] decryptData() {
        try {
            byte[] key = new byte[16];
            // Each decoded string must yield at least 8 bytes, or arraycopy throws and null is
            // returned.
            System.arraycopy(decodeString("e1gg7d2b").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("c753fe75").getBytes(), 0, key, 8, 8);
            // Any rejection or exception becomes a null result.
            return decryptPayload(key, data);
        }
        catch (Exception e) {
            return null;
        }
    }

    // Loads all resources - decryptData, data, stringTable, cachedImage, midlet
    private void loadResources() {
        try {
            // A null result makes the loop throw, and the catch ends the MIDlet.
            data = decryptData();
            int offset = 0;
            // stringTable must already be allocated. Entry i is the decimal text of the big-endian
            // int at byte 4*i, so bytes 00 00 01 00 give "256". Image bytes start at offset 80.
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
                offset += 4;
            }
            cachedImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (cachedImage == null) {
                midlet.notifyDestroyed();
            }
        }
        catch (Exception ex) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    // Draw shadow+fill text - pure
    private static final void DrawEffect(Graphics g, String txt, int x, int y) {
        g.setColor(0);
        // Four black copies offset by one pixel form an outline around the white text. Anchor 20
        // is TOP|LEFT.
        g.drawString(txt, x, y - 1, 20);
        g.drawString(txt, x - 1, y, 20);
        g.drawString(txt, x + 1, y, 20);
        g.drawString(txt, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(txt, x, y, 20);
    }

    // Launches game start - restartGame, continueGame
    public void launchGame() throws Exception {
        ((AlliedForces)midlet).restartGame();
        ((AlliedForces)midlet).continueGame();
    }


    private void placeholder() {}

    // Constructor - midlet, Display, fullScreen
    public Game(MIDlet app, int x) {
        decodeFlag = 64;
        decodeMask = 2048L;
        decodeSalt = 0L;
        // midlet must be set before loadResources, because its failure path calls
        // midlet.notifyDestroyed.
        midlet = app;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void startThread() {
        new Thread(this).start();
    }


    // Returns true if checksum mismatch
    public static boolean verifyKey3() {
        // The stringTable entries must be loaded first. The constructor sets decodeSalt to 0.
        return checksum3 != hashString(stringTable[3]) - decodeSalt;
    }

    // Returns true if checksum mismatch
    public static boolean verifyKey6() {
        return checksum6 != hashString(stringTable[6]) - decodeSalt;
    }

    // Returns true if checksum mismatch
    public static boolean verifyKey7() {
        return checksum7 != hashString(stringTable[7]) - decodeSalt;
    }

}

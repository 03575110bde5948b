/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, using one
 * shared instance whose synchronized digest method keeps calls from overlapping. Each digest call
 * resets the chaining state and passes the input bytes to update. update buffers partial data and
 * runs transform on each full 64-byte block. digest then appends padding and the bit length, and
 * encodes the four state words little-endian. The 32-bit words are held in longs, and only their
 * low 32 bits reach the output.
 */
package unnamed;

/**
 * MD5摘要类
 */
public final class PasswordEncoder {

    /**
     * Created on first use by getInstance, which is synchronized on the class so two first calls
     * cannot each create an instance.
     */
    private static PasswordEncoder instance = null;

    /**
     * A 64-byte array whose first byte is 0x80 and the rest zero, set in the static initializer.
     * digest feeds a prefix of it as padding.
     */
    private static byte[] padding;

    private long[] state;

    /**
     * Message length in bits, low word first. update carries into the high word when the low word
     * wraps.
     */
    private long[] bitCount;

    /**
     * Holds the input bytes that do not yet fill a 64-byte block.
     */
    private byte[] buffer;

    private String hexDigest;

    private byte[] rawDigest;

    /**
     * The arrays are allocated before reset because reset only writes into state and bitCount.
     */
    protected PasswordEncoder() {
        state = new long[4];
        bitCount = new long[2];
        buffer = new byte[64];
        rawDigest = new byte[16];
        reset();
    }

    /**
     * 获取MD5摘要类的单例对象
     * 
     * @return PasswordEncoder
     */
    public static synchronized PasswordEncoder getInstance() {
        if (instance == null) {
            instance = new PasswordEncoder();
        }
        return instance;
    }

    /**
     * 计算字符串的MD5摘要
     * 
     * @param pwd 输入字符串
     * 
     * @return String 十六进制形式的摘要
     */
    public final synchronized String digest(String pwd) {
        reset();
        // getBytes() uses the platform's default encoding, so the digest of non-ASCII text depends
        // on it. A null pwd throws a NullPointerException here.
        byte[] bytes = pwd.getBytes();
        update(bytes, bytes.length);
        // The length is captured before the padding is fed, because update also adds the padding's
        // bits to bitCount.
        byte[] lengthBytes = new byte[8];
        encode(lengthBytes, bitCount, 8);
        int index;
        // Padding brings the byte count to 56 mod 64, which leaves room for the 8 length bytes.
        // For example, 3 input bytes get 53 padding bytes, 60 bytes get 120 - 60 = 60 and spill
        // into a second block, and empty input gets 56.
        int padLength = (index = (int) (bitCount[0] >>> 3) & 63) < 56 ? 56 - index : 120 - index;
        update(padding, padLength);
        update(lengthBytes, 8);
        // Once the length block has been processed, state holds the digest, and its four words
        // become 16 bytes with the low byte first.
        encode(rawDigest, state, 16);
        hexDigest = "";
        for (int i = 0; i < 16; ++i) {
            String previous = hexDigest;
            StringBuffer sb = new StringBuffer(String.valueOf(previous));
            byte value = rawDigest[i];
            char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            // Each byte becomes two hex digits, high nibble first. The & 15 masks drop the sign
            // extension of negative bytes, so byte -1 gives "ff".
            char[] pair = new char[] { hexChars[value >>> 4 & 15], hexChars[value & 15] };
            String hex = new String(pair);
            hexDigest = sb.append(hex).toString();
        }
        return hexDigest;
    }

    /**
     * 初始化成员变量，准备进行摘要计算
     */
    private void reset() {
        bitCount[0] = 0L;
        bitCount[1] = 0L;
        // These are the standard MD5 initial chaining values.
        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    /**
     * Round 1
     * 
     * @param a long
     * @param b long
     * @param c long
     * @param d long
     * @param x long
     * @param s long
     * @param ac long
     * 
     * @return long
     */
    private long roundF(long a, long b, long c, long d, long x, long s, long ac) {
        long sum = a + ((b & c | ~b & d) + x + ac);
        // The int casts rotate the low 32 bits left by s. The rotated int is sign-extended back to
        // a long, so the upper bits may be set, and encode later keeps only the low 32. roundG,
        // roundH and roundI use the same rotation.
        long rotated = (int) sum << (int) s | (int) sum >>> (int) (32L - s);
        return rotated + b;
    }

    /**
     * Round 2
     * 
     * @param a long
     * @param b long
     * @param c long
     * @param d long
     * @param x long
     * @param s long
     * @param ac long
     * 
     * @return long
     */
    private long roundG(long a, long b, long c, long d, long x, long s, long ac) {
        long sum = a + ((b & d | c & ~d) + x + ac);
        long rotated = (int) sum << (int) s | (int) sum >>> (int) (32L - s);
        return rotated + b;
    }

    /**
     * Round 3
     * 
     * @param a long
     * @param b long
     * @param c long
     * @param d long
     * @param x long
     * @param s long
     * @param ac long
     * 
     * @return long
     */
    private long roundH(long a, long b, long c, long d, long x, long s, long ac) {
        long sum = a + ((b ^ c ^ d) + x + ac);
        long rotated = (int) sum << (int) s | (int) sum >>> (int) (32L - s);
        return rotated + b;
    }

    /**
     * Round 4
     * 
     * @param a long
     * @param b long
     * @param c long
     * @param d long
     * @param x long
     * @param s long
     * @param ac long
     * 
     * @return long
     */
    private long roundI(long a, long b, long c, long d, long x, long s, long ac) {
        long sum = a + ((c ^ (b | ~d)) + x + ac);
        long rotated = (int) sum << (int) s | (int) sum >>> (int) (32L - s);
        return rotated + b;
    }

    /**
     * 将输入数据加入摘要计算
     * 
     * @param input byte[]
     * @param length int
     */
    private void update(byte[] input, int length) {
        byte[] block = new byte[64];
        // This is the byte offset into the current partial block, taken before this input is
        // counted. For example, 70 bytes seen so far gives 6.
        int index = (int) (bitCount[0] >>> 3) & 63;
        // length << 3 is the input's bit count. When adding it wraps the low word below that
        // amount, one is carried into the high word. length >>> 29 adds the bits that the shift
        // pushed out.
        if ((bitCount[0] += (long) (length << 3)) < length << 3) {
            bitCount[1] += 1L;
        }
        bitCount[1] += (long) (length >>> 29);
        int partLength = 64 - index;
        int i;
        // Example: with index 50 and length 100, 14 bytes complete the buffer and it is
        // transformed. The block at input offset 14 is then transformed directly, and the last 22
        // bytes (offsets 78 to 99) are stored at buffer offset 0.
        if (length >= partLength) {
            copyBytes(buffer, input, index, 0, partLength);
            transform(buffer);
            for (i = partLength; i + 63 < length; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }
            index = 0;
        } else {
            i = 0;
        }
        copyBytes(buffer, input, index, i, length - i);
    }

    /**
     * 复制字节信息
     * 
     * @param dest byte[]
     * @param src byte[]
     * @param destPos int
     * @param srcPos int
     * @param length int
     */
    private static void copyBytes(byte[] dest, byte[] src, int destPos, int srcPos, int length) {
        // With a length of 0, nothing is copied.
        for (int i = 0; i < length; ++i) {
            dest[destPos + i] = src[srcPos + i];
        }
    }

    /**
     * 处理一个64字节的数据块
     * 
     * @param block byte[]
     */
    private void transform(byte[] block) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];
        int j = 0;
        for (int i = 0; i < 64; i += 4) {
            // Builds sixteen 32-bit words from the block in little-endian order. unsignedByte
            // keeps bytes 0x80 and above from sign-extending into the higher bytes.
            x[j] = unsignedByte(block[i]) | unsignedByte(block[i + 1]) << 8 | unsignedByte(block[i + 2]) << 16 | unsignedByte(block[i + 3]) << 24;
            ++j;
        }
        // Four rounds of sixteen steps, each step updating one of a, b, c, d with a message word,
        // a shift amount and a constant.
        a = roundF(a, b, c, d, x[0], 7L, 3614090360L);
        d = roundF(d, a, b, c, x[1], 12L, 3905402710L);
        c = roundF(c, d, a, b, x[2], 17L, 606105819L);
        b = roundF(b, c, d, a, x[3], 22L, 3250441966L);
        a = roundF(a, b, c, d, x[4], 7L, 4118548399L);
        d = roundF(d, a, b, c, x[5], 12L, 1200080426L);
        c = roundF(c, d, a, b, x[6], 17L, 2821735955L);
        b = roundF(b, c, d, a, x[7], 22L, 4249261313L);
        a = roundF(a, b, c, d, x[8], 7L, 1770035416L);
        d = roundF(d, a, b, c, x[9], 12L, 2336552879L);
        c = roundF(c, d, a, b, x[10], 17L, 4294925233L);
        b = roundF(b, c, d, a, x[11], 22L, 2304563134L);
        a = roundF(a, b, c, d, x[12], 7L, 1804603682L);
        d = roundF(d, a, b, c, x[13], 12L, 4254626195L);
        c = roundF(c, d, a, b, x[14], 17L, 2792965006L);
        b = roundF(b, c, d, a, x[15], 22L, 1236535329L);
        a = roundG(a, b, c, d, x[1], 5L, 4129170786L);
        d = roundG(d, a, b, c, x[6], 9L, 3225465664L);
        c = roundG(c, d, a, b, x[11], 14L, 643717713L);
        b = roundG(b, c, d, a, x[0], 20L, 3921069994L);
        a = roundG(a, b, c, d, x[5], 5L, 3593408605L);
        d = roundG(d, a, b, c, x[10], 9L, 38016083L);
        c = roundG(c, d, a, b, x[15], 14L, 3634488961L);
        b = roundG(b, c, d, a, x[4], 20L, 3889429448L);
        a = roundG(a, b, c, d, x[9], 5L, 568446438L);
        d = roundG(d, a, b, c, x[14], 9L, 3275163606L);
        c = roundG(c, d, a, b, x[3], 14L, 4107603335L);
        b = roundG(b, c, d, a, x[8], 20L, 1163531501L);
        a = roundG(a, b, c, d, x[13], 5L, 2850285829L);
        d = roundG(d, a, b, c, x[2], 9L, 4243563512L);
        c = roundG(c, d, a, b, x[7], 14L, 1735328473L);
        b = roundG(b, c, d, a, x[12], 20L, 2368359562L);
        a = roundH(a, b, c, d, x[5], 4L, 4294588738L);
        d = roundH(d, a, b, c, x[8], 11L, 2272392833L);
        c = roundH(c, d, a, b, x[11], 16L, 1839030562L);
        b = roundH(b, c, d, a, x[14], 23L, 4259657740L);
        a = roundH(a, b, c, d, x[1], 4L, 2763975236L);
        d = roundH(d, a, b, c, x[4], 11L, 1272893353L);
        c = roundH(c, d, a, b, x[7], 16L, 4139469664L);
        b = roundH(b, c, d, a, x[10], 23L, 3200236656L);
        a = roundH(a, b, c, d, x[13], 4L, 681279174L);
        d = roundH(d, a, b, c, x[0], 11L, 3936430074L);
        c = roundH(c, d, a, b, x[3], 16L, 3572445317L);
        b = roundH(b, c, d, a, x[6], 23L, 76029189L);
        a = roundH(a, b, c, d, x[9], 4L, 3654602809L);
        d = roundH(d, a, b, c, x[12], 11L, 3873151461L);
        c = roundH(c, d, a, b, x[15], 16L, 530742520L);
        b = roundH(b, c, d, a, x[2], 23L, 3299628645L);
        a = roundI(a, b, c, d, x[0], 6L, 4096336452L);
        d = roundI(d, a, b, c, x[7], 10L, 1126891415L);
        c = roundI(c, d, a, b, x[14], 15L, 2878612391L);
        b = roundI(b, c, d, a, x[5], 21L, 4237533241L);
        a = roundI(a, b, c, d, x[12], 6L, 1700485571L);
        d = roundI(d, a, b, c, x[3], 10L, 2399980690L);
        c = roundI(c, d, a, b, x[10], 15L, 4293915773L);
        b = roundI(b, c, d, a, x[1], 21L, 2240044497L);
        a = roundI(a, b, c, d, x[8], 6L, 1873313359L);
        d = roundI(d, a, b, c, x[15], 10L, 4264355552L);
        c = roundI(c, d, a, b, x[6], 15L, 2734768916L);
        b = roundI(b, c, d, a, x[13], 21L, 1309151649L);
        a = roundI(a, b, c, d, x[4], 6L, 4149444226L);
        d = roundI(d, a, b, c, x[11], 10L, 3174756917L);
        c = roundI(c, d, a, b, x[2], 15L, 718787259L);
        b = roundI(b, c, d, a, x[9], 21L, 3951481745L);
        // The block's result is added to the chaining state, which carries into the next block.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * 字节编码
     * 
     * @param output byte[]
     * @param input long[]
     * @param length int
     */
    private static void encode(byte[] output, long[] input, int length) {
        int j = 0;
        for (int i = 0; i < length; i += 4) {
            // Each word is written low byte first. length counts output bytes, so 16 writes four
            // words and 8 writes the two bitCount words.
            output[i] = (byte) (input[j] & 255L);
            output[i + 1] = (byte) (input[j] >>> 8 & 255L);
            output[i + 2] = (byte) (input[j] >>> 16 & 255L);
            output[i + 3] = (byte) (input[j] >>> 24 & 255L);
            ++j;
        }
    }

    /**
     * 将字节转为无符号数值
     * 
     * @param x byte 待转换数值
     * 
     * @return long 转换后的数值
     */
    private static long unsignedByte(byte x) {
        // Maps -128..-1 to 128..255, so -1 becomes 255.
        return x < 0 ? x & 255 : x;
    }

    static {
        // padLength in digest ranges from 1 to 64, so this 64-byte array is always long enough.
        byte[] bytes = new byte[64];
        bytes[0] = -128;
        padding = bytes;
    }
}

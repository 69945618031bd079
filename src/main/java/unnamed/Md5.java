/*
 * Runs the four rounds of the MD5 block transform over the chaining values a, b, c and d and the
 * message words inherited from DigestBase, and offers hash to build a digest of a string and
 * return its string form. Each round method updates a, d, c, b in that rotation sixteen times for
 * the 16-word group chosen by block, so the rounds must run one to four on the same block, each
 * starting from the state the previous one left. The private constructor only passes the text to
 * DigestBase.
 */
package unnamed;

public final class Md5 extends DigestBase {

    /**
     * Bitwise multiplexer: each result bit is y's bit where x has a 1 and z's bit where x has a 0;
     * for x=1100, y=1010, z=0110 (binary) it gives 1000 | 0010 = 1010.
     */
    private static int choose(int x, int y, int z) {
        return ((x & y) | ((~x) & z));
    }

    /**
     * Like choose but with z as the selector: each result bit comes from x where z is 1 and from y
     * where z is 0, which is the MD5 G function.
     */
    private static int select(int x, int y, int z) {
        return ((x & z) | (y & (~z)));
    }


    /**
     * Round one applies choose with shifts 7, 12, 17, 22 and reads the sixteen words of the group
     * in order 0 to 15. Each line adds the function of the other three values, one word and one
     * constant to the value being replaced, rotates, then adds the value it follows (b for a, a
     * for d, d for c, c for b).
     */
    final void roundOne( int block ) {
        // round 1: F
        this.a = b + rotateLeft(this.a + choose(this.b, this.c, this.d) + this.words[block * 16 + 0] + 0xD76AA478, 7);
        // d is computed from the a just written by the line above, so reordering these lines would
        // change the result.
        this.d = a + rotateLeft(this.d + choose(this.a, this.b, this.c) + this.words[block * 16 + 1] + 0xE8C7B756, 12);
        this.c = d + rotateLeft(this.c + choose(this.d, this.a, this.b) + this.words[block * 16 + 2] + 0x242070DB, 17);
        this.b = c + rotateLeft(this.b + choose(this.c, this.d, this.a) + this.words[block * 16 + 3] + 0xC1BDCEEE, 22);

        this.a = b + rotateLeft(this.a + choose(this.b, this.c, this.d) + this.words[block * 16 + 4] + 0xF57C0FAF, 7);
        this.d = a + rotateLeft(this.d + choose(this.a, this.b, this.c) + this.words[block * 16 + 5] + 0x4787C62A, 12);
        this.c = d + rotateLeft(this.c + choose(this.d, this.a, this.b) + this.words[block * 16 + 6] + 0xA8304613, 17);
        this.b = c + rotateLeft(this.b + choose(this.c, this.d, this.a) + this.words[block * 16 + 7] + 0xFD469501, 22);

        this.a = b + rotateLeft(this.a + choose(this.b, this.c, this.d) + this.words[block * 16 + 8] + 0x698098D8, 7);
        this.d = a + rotateLeft(this.d + choose(this.a, this.b, this.c) + this.words[block * 16 + 9] + 0x8B44F7AF, 12);
        this.c = d + rotateLeft(this.c + choose(this.d, this.a, this.b) + this.words[block * 16 + 10] + 0xFFFF5BB1, 17);
        this.b = c + rotateLeft(this.b + choose(this.c, this.d, this.a) + this.words[block * 16 + 11] + 0x895CD7BE, 22);

        this.a = b + rotateLeft(this.a + choose(this.b, this.c, this.d) + this.words[block * 16 + 12] + 0x6B901122, 7);
        this.d = a + rotateLeft(this.d + choose(this.a, this.b, this.c) + this.words[block * 16 + 13] + 0xFD987193, 12);
        this.c = d + rotateLeft(this.c + choose(this.d, this.a, this.b) + this.words[block * 16 + 14] + 0xA679438E, 17);
        this.b = c + rotateLeft(this.b + choose(this.c, this.d, this.a) + this.words[block * 16 + 15] + 0x49B40821, 22);
    }

    /**
     * Round two uses select with shifts 5, 9, 14, 20 and takes the word at (1 + 5i) mod 16 for
     * step i: 1, 6, 11, 0, 5, and so on.
     */
    final void roundTwo( int block ) {
        // round 2: G
        this.a = b + rotateLeft(this.a + select(this.b, this.c, this.d) + this.words[block * 16 + 1] + 0xF61E2562, 5);
        this.d = a + rotateLeft(this.d + select(this.a, this.b, this.c) + this.words[block * 16 + 6] + 0xC040B340, 9);
        this.c = d + rotateLeft(this.c + select(this.d, this.a, this.b) + this.words[block * 16 + 11] + 0x265E5A51, 14);
        this.b = c + rotateLeft(this.b + select(this.c, this.d, this.a) + this.words[block * 16 + 0] + 0xE9B6C7AA, 20);

        this.a = b + rotateLeft(this.a + select(this.b, this.c, this.d) + this.words[block * 16 + 5] + 0xD62F105D, 5);
        this.d = a + rotateLeft(this.d + select(this.a, this.b, this.c) + this.words[block * 16 + 10] + 0x02441453, 9);
        this.c = d + rotateLeft(this.c + select(this.d, this.a, this.b) + this.words[block * 16 + 15] + 0xD8A1E681, 14);
        this.b = c + rotateLeft(this.b + select(this.c, this.d, this.a) + this.words[block * 16 + 4] + 0xE7D3FBC8, 20);

        this.a = b + rotateLeft(this.a + select(this.b, this.c, this.d) + this.words[block * 16 + 9] + 0x21E1CDE6, 5);
        this.d = a + rotateLeft(this.d + select(this.a, this.b, this.c) + this.words[block * 16 + 14] + 0xC33707D6, 9);
        this.c = d + rotateLeft(this.c + select(this.d, this.a, this.b) + this.words[block * 16 + 3] + 0xF4D50D87, 14);
        this.b = c + rotateLeft(this.b + select(this.c, this.d, this.a) + this.words[block * 16 + 8] + 0x455A14ED, 20);

        this.a = b + rotateLeft(this.a + select(this.b, this.c, this.d) + this.words[block * 16 + 13] + 0xA9E3E905, 5);
        this.d = a + rotateLeft(this.d + select(this.a, this.b, this.c) + this.words[block * 16 + 2] + 0xFCEFA3F8, 9);
        this.c = d + rotateLeft(this.c + select(this.d, this.a, this.b) + this.words[block * 16 + 7] + 0x676F02D9, 14);
        this.b = c + rotateLeft(this.b + select(this.c, this.d, this.a) + this.words[block * 16 + 12] + 0x8D2A4C8A, 20);

    }

    /**
     * Round three mixes in the parity (xor) of the other three values, uses shifts 4, 11, 16, 23,
     * and takes the word at (5 + 3i) mod 16: 5, 8, 11, 14, 1, and so on.
     */
    final void roundThree( int block ) {
        // round 3: H

        this.a = b + rotateLeft(a + (b ^ c ^ d) + words[block * 16 + 5] + 0xfffa3942, 4);
        this.d = a + rotateLeft(d + (a ^ b ^ c) + words[block * 16 + 8] + 0x8771f681, 11);
        this.c = d + rotateLeft(c + (d ^ a ^ b) + words[block * 16 + 11] + 0x6d9d6122, 16);
        this.b = c + rotateLeft(b + (c ^ d ^ a) + words[block * 16 + 14] + 0xfde5380c, 23);

        this.a = b + rotateLeft(a + (b ^ c ^ d) + words[block * 16 + 1] + 0xa4beea44, 4);
        this.d = a + rotateLeft(d + (a ^ b ^ c) + words[block * 16 + 4] + 0x4bdecfa9, 11);
        this.c = d + rotateLeft(c + (d ^ a ^ b) + words[block * 16 + 7] + 0xf6bb4b60, 16);
        this.b = c + rotateLeft(b + (c ^ d ^ a) + words[block * 16 + 10] + 0xbebfbc70, 23);

        this.a = b + rotateLeft(a + (b ^ c ^ d) + words[block * 16 + 13] + 0x289b7ec6, 4);
        this.d = a + rotateLeft(d + (a ^ b ^ c) + words[block * 16 + 0] + 0xeaa127fa, 11);
        this.c = d + rotateLeft(c + (d ^ a ^ b) + words[block * 16 + 3] + 0xd4ef3085, 16);
        this.b = c + rotateLeft(b + (c ^ d ^ a) + words[block * 16 + 6] + 0x04881d05, 23);

        this.a = b + rotateLeft(a + (b ^ c ^ d) + words[block * 16 + 9] + 0xd9d4d039, 4);
        this.d = a + rotateLeft(d + (a ^ b ^ c) + words[block * 16 + 12] + 0xe6db99e5, 11);
        this.c = d + rotateLeft(c + (d ^ a ^ b) + words[block * 16 + 15] + 0x1fa27cf8, 16);
        this.b = c + rotateLeft(b + (c ^ d ^ a) + words[block * 16 + 2] + 0xc4ac5665, 23);
    }


    /**
     * Round four uses y ^ (x | ~z) on the other three values (c ^ (b | ~d) when updating a),
     * shifts 6, 10, 15, 21, and takes the word at 7i mod 16: 0, 7, 14, 5, 12, and so on.
     */
    final void roundFour( int block ) {

        // round 4: I

        this.a = b + rotateLeft(a + (c ^ (b | (~d))) + words[block * 16 + 0] + 0xf4292244, 6);
        this.d = a + rotateLeft(d + (b ^ (a | (~c))) + words[block * 16 + 7] + 0x432aff97, 10);
        this.c = d + rotateLeft(c + (a ^ (d | (~b))) + words[block * 16 + 14] + 0xab9423a7, 15);
        this.b = c + rotateLeft(b + (d ^ (c | (~a))) + words[block * 16 + 5] + 0xfc93a039, 21);

        this.a = b + rotateLeft(a + (c ^ (b | (~d))) + words[block * 16 + 12] + 0x655b59c3, 6);
        this.d = a + rotateLeft(d + (b ^ (a | (~c))) + words[block * 16 + 3] + 0x8f0ccc92, 10);
        this.c = d + rotateLeft(c + (a ^ (d | (~b))) + words[block * 16 + 10] + 0xffeff47d, 15);
        this.b = c + rotateLeft(b + (d ^ (c | (~a))) + words[block * 16 + 1] + 0x85845dd1, 21);

        this.a = b + rotateLeft(a + (c ^ (b | (~d))) + words[block * 16 + 8] + 0x6fa87e4f, 6);
        this.d = a + rotateLeft(d + (b ^ (a | (~c))) + words[block * 16 + 15] + 0xfe2ce6e0, 10);
        this.c = d + rotateLeft(c + (a ^ (d | (~b))) + words[block * 16 + 6] + 0xa3014314, 15);
        this.b = c + rotateLeft(b + (d ^ (c | (~a))) + words[block * 16 + 13] + 0x4e0811a1, 21);

        this.a = b + rotateLeft(a + (c ^ (b | (~d))) + words[block * 16 + 4] + 0xf7537e82, 6);
        this.d = a + rotateLeft(d + (b ^ (a | (~c))) + words[block * 16 + 11] + 0xbd3af235, 10);
        this.c = d + rotateLeft(c + (a ^ (d | (~b))) + words[block * 16 + 2] + 0x2ad7d2bb, 15);
        this.b = c + rotateLeft(b + (d ^ (c | (~a))) + words[block * 16 + 9] + 0xeb86d391, 21);
    }

    /**
     * Builds a fresh Md5 on every call, so no digest state is shared between calls; the returned
     * text is what the inherited toString produces.
     */
    public static String hash( String text ) {
        return new Md5( text ).toString();
    }

    private Md5( String text ) {
        super( text );
    }
}

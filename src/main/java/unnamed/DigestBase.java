/*
 * Computes an MD4/MD5-style digest of a string. The constructor encodes the string as UTF-8, pads
 * it into 16-word blocks, loads the four state words and then runs the compression rounds over
 * each block. Subclasses supply the rounds by overriding roundOne to roundFour, and roundFour runs
 * only for Md5 instances. toString reads the final state out as 32 hex digits.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class DigestBase
{
	int a;
	int b;
	int c;
	int d;
	int[] words;
	private int WA;

	DigestBase(String s)
	{
		// These default-charset bytes are used only if UTF-8 encoding throws.
		byte[] buffer = s.getBytes();
		try
		{
			buffer = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException use)
		{
			use.printStackTrace();
		}

		padAndInit(buffer);
		transform();
	}

	private void padAndInit(byte[] buffer)
	{
		long initV0 = 0x67452301;
		long initV1 = 0xEFCDAB89;
		long initV2 = 0x98BADCFE;
		long initV3 = 0x10325476;

		int size = buffer.length;
		long bits = size << 3;

		int padSize = 0;
		// Padding leaves room for the 0x80 marker and the 8-byte length. Size 10 gives tail 10,
		// pad 54 and 64 bytes; size 60 gives tail 60, pad 68 and 128 bytes.
		int tail = size % 64;
		if (tail < 56)
		{
			padSize = 64 - tail;
		}
		else
		{
			padSize = (64 - tail) + 64;
		}

		int savedSize = size + padSize;
		byte[] inputBuff = new byte[savedSize];

		for (int index = 0; index < buffer.length; index++)
		{
			inputBuff[index] = buffer[index];
		}

		// The marker goes right after the data. New byte arrays start zeroed, so the gap before
		// the length is already zero.
		inputBuff[buffer.length] = (byte)0x80;

		int left = inputBuff.length + 1;
		for (int index = left; index < savedSize - 8; index++)
		{
			inputBuff[index] = (byte)0x00;
		}

		// The message length in bits is stored low byte first in the last 8 bytes.
		for (int index = 0; index < 8; index++)
		{
			inputBuff[savedSize - 8 + index] = (byte)(bits & 0xFF);
			bits >>= 8;
		}

		a = (int)initV0;
		b = (int)initV1;
		c = (int)initV2;
		d = (int)initV3;

		WA = savedSize / 4;
		words = new int[WA];
		for (int index = 0; index < savedSize; index += 4)
		{
			// Four bytes pack into one word little-endian, so bytes 01 02 03 04 give 0x04030201.
			words[index / 4] =
				(inputBuff[index] & 0xFF)
					+ ((inputBuff[index + 1] & 0xFF) << 8)
					+ ((inputBuff[index + 2] & 0xFF) << 16)
					+ ((inputBuff[index + 3] & 0xFF) << 24);
		}
	}

	@Override
	public String toString()
	{
		return toHex(a) + toHex(b) + toHex(c) + toHex(d);
	}

	private void transform()
	{
		// One pass per 16-word block
		int rounds = WA / 16;
		for (int index = 0; index < rounds; index++)
		{
			// The state from before the block is saved so the rounds' result is added to it. This
			// chains each block onto the ones before it.
			int aa = a;
			int bb = b;
			int cc = c;
			int dd = d;

			roundOne(index);
			roundTwo(index);
			roundThree(index);

			if (this instanceof Md5)
			{
				roundFour(index);
			}

			a += aa;
			b += bb;
			c += cc;
			d += dd;
		}
	}

	void roundOne(int index)
	{
	}

	void roundTwo(int index)
	{
	}

	void roundThree(int index)
	{
	}

	void roundFour(int index)
	{
	}

	static int rotateLeft(int x, int n)
	{
		return (x << n) | (x >>> (32 - n));
	}

	private static String toHex(int i)
	{
		// Bytes are emitted low byte first, each as high nibble then low nibble, so 0x01234567
		// gives "67452301".
		String s = "";
		for (int index = 0; index < 4; index++)
		{
			s +=
				Integer.toString((i >> 4) & 0xF, 16)
					+ Integer.toString(i & 0xF, 16);
			i >>= 8;
		}

		return s;
	}
}

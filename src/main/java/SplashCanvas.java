import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable
{
	private int frameDelay;
	private long duration;
	private long elapsed;
	public static MIDlet midlet;
	private Image splashImage;
	private byte header = 2;
	private final byte[] sbox = new byte[256];
	private int sboxI, sboxJ, hash0, hash1, hash2, hash3, hash4;
	private long byteCount;
	private int bufferLength;
	private byte[] buffer;
	private int[] words;
	private static String[] strings;
	public static int[] checkValues = new int[20];
	private int checkIndex = 0;

	static {
		checkValues[0] = -2099556894;
		checkValues[1] = -1382998142;
		checkValues[2] = 696772627;
		checkValues[3] = -1017410038;
		checkValues[4] = 1657821303;
		checkValues[5] = 1060547033;
		checkValues[6] = -1128348837;
		checkValues[7] = 1952658512;
		checkValues[8] = 666820806;
		checkValues[9] = 1536035556;
		checkValues[10] = 371830583;
		checkValues[11] = 1230410172;
		checkValues[12] = 696772627;
		checkValues[13] = 950898975;
		checkValues[14] = -633391447;
		checkValues[15] = -1355332821;
		checkValues[16] = -1355332821;
		checkValues[17] = 1952658512;
		checkValues[18] = 699348803;
		checkValues[19] = -1382998142;
		String[] values = new String[3];
		char[] chars = "\u0000\u001aA SG\u0006\u0018;TU".toCharArray();
		int len = chars.length;
		char[] chars1 = chars;
		for (int i = 0; (len = len) > i; i++) {
			char[] chars2 = chars1;
			int index = i;
			char c = chars2[index];
			int key;
			switch (i % 5) {
			case 0:  key = 48; break;
			case 1:  key = 105; break;
			case 2:  key = 50; break;
			case 3:  key = 80; break;
			default: key = 53; break;
			}
			chars2[index] = (char)(c ^ key);
		}
		String s = new String(chars1);
		Object o = null;
		System.out.println("good");
		String s1 = s;
		int count = len;
		values[0] = s1;
		char[] chars4 = "^_k\"\u0001b\u001bq".toCharArray();
		int len1 = chars4.length;
		char[] chars5 = chars4;
		for (int n = 0; (len1 = len1) > n; n++) {
			char[] chars6 = chars5;
			int index1 = n;
			char c1 = chars6[index1];
			int key1;
			switch (n % 5) {
			case 0:  key1 = 48; break;
			case 1:  key1 = 105; break;
			case 2:  key1 = 50; break;
			case 3:  key1 = 80; break;
			default: key1 = 53; break;
			}
			chars6[index1] = (char)(c1 ^ key1);
		}
		String s2 = new String(chars5);
		Object o1 = null;
		System.out.println("good");
		String s3 = s2;
		int len2 = len1;
		values[1] = s3;
		char[] chars7 = "|\u001a\u0009$c\u0008\u0016~".toCharArray();
		int len4 = chars7.length;
		char[] chars8 = chars7;
		for (int m = 0; (len4 = len4) > m; m++) {
			char[] chars9 = chars8;
			int index2 = m;
			char c2 = chars9[index2];
			int key2;
			switch (m % 5) {
			case 0:  key2 = 48; break;
			case 1:  key2 = 105; break;
			case 2:  key2 = 50; break;
			case 3:  key2 = 80; break;
			default: key2 = 53; break;
			}
			chars9[index2] = (char)(c2 ^ key2);
		}
		String s4 = new String(chars8);
		Object o2 = null;
		System.out.println("good");
		String s5 = s4;
		int len5 = len4;
		values[2] = s5;
		strings = values;
	}

	private final void initRc4(byte[] key) {
		for (int i = 0; i < 256; ++i)
			sbox[i] = (byte) i;
		int j = 0;
		for (int n = 0; n < 256; ++n) {
			j = j + sbox[n] + key[n % key.length] & 0xFF;
			byte tmp = sbox[n];
			sbox[n] = sbox[j];
			sbox[j] = tmp;
		}
		sboxI = 0;
		sboxJ = 0;
	}

	private final void rc4Crypt(byte[] data, int offset, int length) {
		rc4Transform(data, offset, data, offset, length);
	}

	private final void rc4Transform(byte[] input, int inOff, byte[] output, int outOff, int length) {
		int i = sboxI;
		int j = sboxJ;
		for (int n = 0; n < length; ++n) {
			i = i + 1 & 0xFF;
			j = j + sbox[i] & 0xFF;
			byte tmp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = tmp;
			output[outOff + n] = (byte) (input[inOff + n] ^ sbox[sbox[i] + sbox[j] & 0xFF]);
		}
		sboxI = i;
		sboxJ = j;
	}

	private final void sha1Reset() {
		hash0 = 1732584193;
		hash1 = -271733879;
		hash2 = -1732584194;
		hash3 = 271733878;
		hash4 = 0;
		hash4 = -1009589776;
		byteCount = 0;
		bufferLength = 0;
		buffer = new byte[64];
		words = new int[80];
	}

	private final void sha1Update(byte[] data, int offset, int length) {
		if (bufferLength > 0) {
			int gap = 64 - bufferLength;
			if (length >= gap) {
				System.arraycopy(data, offset, buffer, bufferLength, gap);
				sha1Block(buffer, 0);
				bufferLength = 0;
				offset = offset + gap;
				length = length - gap;
			}
		}
		while (length >= 64) {
			sha1Block(data, offset);
			offset = offset + 64;
			length = length - 64;
		}
		System.arraycopy(data, offset, buffer, bufferLength, length);
		bufferLength += length;
	}

	private final byte[] sha1Digest() {
		byte[] digest = new byte[20];
		sha1Finish(digest, 0);
		return digest;
	}

	private final void sha1Finish(byte[] out, int offset) {
		byte[] buf = buffer;
		if (buf != null) {
			int pos = bufferLength;
			long bits = byteCount + (pos << 3);
			buf[pos++] = -128;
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
			writeInt(buf, 56, (int) (bits >> 32));
			writeInt(buf, 60, (int) (bits));
			sha1Block(buf, 0);
			buffer = null;
			words = null;
		}
		writeInt(out, offset, hash0);
		writeInt(out, offset + 4, hash1);
		writeInt(out, offset + 8, hash2);
		writeInt(out, offset + 12, hash3);
		writeInt(out, offset + 16, hash4);
	}

	private final void sha1Block(byte[] data, int offset) {
		int[] words = this.words;
		for (int i = 0; i < 16; ++i) {
			words[i] = data[offset + 0] << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
			offset = offset + 4;
		}
		for (int i = 16; i < 80; i++) {
			int n = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
			words[i] = n << 1 | n >>> 31;
		}
		int a = hash0;
		int b = hash1;
		int c = hash2;
		int d = hash3;
		int e = hash4;
		int i;
		for (i = 0; i < 20; i++) {
			int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[i] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		for (; i < 40; i++) {
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		for (; i < 60; i++) {
			int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[i] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		for (; i < 80; i++) {
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		hash0 += a;
		hash1 += b;
		hash2 += c;
		hash3 += d;
		hash4 += e;
		byteCount += 512;
	}

	private static void writeInt(byte[] out, int offset, int value) {
		out[offset + 0] = (byte) (value >>> 24);
		out[offset + 1] = (byte) (value >>> 16);
		out[offset + 2] = (byte) (value >>> 8);
		out[offset + 3] = (byte) (value);
	}

	public SplashCanvas() {
		header = 2;
	}

	public SplashCanvas(MIDlet midlet) {
		frameDelay = 50;
		duration = 2000;
		elapsed = 0;
		SplashCanvas.midlet = midlet;
		loadSplash();
		this.setFullScreenMode(true);
		Display.getDisplay(SplashCanvas.midlet).setCurrent(this);
	}
	public static Displayable getForeignDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) {
            return null;
        }
        if (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas) {
            return null;
        }
        return Display.getDisplay(midlet).getCurrent();
    }

	public final void startThread() {
		new Thread(this).start();
	}

	public final void run() {
		while (elapsed <= duration) {
			if (!this.isShown())
				continue;
			long start = System.currentTimeMillis();
			advanceCheck();
			this.repaint();
			this.serviceRepaints();
			int frameTime = (int) (System.currentTimeMillis() - start);
			if (frameTime < frameDelay) {
				try {
					Thread.sleep(frameDelay - frameTime);
				}
				catch (Exception ex) {
				}
				elapsed += frameDelay - frameTime;
				continue;
			}
			elapsed += frameDelay;
		}
		onStop();
		try {
			launchGame();
		}
		catch (Exception ex2) {
		}
	}

	private final void onStop() {
	}

	private final void loadSplash() {
		try {
			byte[] data = decryptStream(decodeString("").getClass().getResourceAsStream(decodeString(strings[0])));
			splashImage = Image.createImage(data, 0, data.length);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			midlet.notifyDestroyed();
		}
	}

	public final byte[] decryptStream(InputStream stream) {
		byte[] chunk = new byte[1024];
		int status = -1;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((status = stream.read(chunk)) > 0) {
				out.write(chunk, 0, status);
			}
			byte[] key = new byte[16];
			System.arraycopy(decodeString(strings[2]).getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString(strings[1]).getBytes(), 0, key, 8, 8);
			return decryptPayload(key, out.toByteArray());
		}
		catch (Exception ex) {
			return null;
		}
	}

	// Decodes one check value per frame; other classes compare against the decoded values.
	private final void advanceCheck() {
		if (checkIndex < 20) {
			checkValues[checkIndex] = (int) (decodeString("" + (char) checkValues[checkIndex]).charAt(0));
		}
		checkIndex++;
	}

	public final void launchGame() throws Exception {
		((iApp) midlet).initialize();
		((iApp) midlet).resume();
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.setColor(16777215);
		if (splashImage != null) {
			graphics.drawImage(splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
		}
	}

	private final byte[] decryptPayload(byte[] key, byte[] payload) {
		int length = payload.length;
		if (length < 36 || payload[0] != header) {
			throw new IllegalArgumentException();
		}
		sha1Reset();
		sha1Update(payload, 1, 7);
		sha1Update(key, 0, key.length);
		initRc4(sha1Digest());
		byte[] body = new byte[length - 8];
		rc4Transform(payload, 8, body, 0, length - 8);
		sha1Reset();
		sha1Update(payload, 0, 8);
		sha1Update(body, 0, length - 20 - 8);
		byte[] digest = sha1Digest();
		for (int i = 0; i < 20; ++i) {
			if (digest[i] != body[length - 20 - 8 + i]) {
				throw new IllegalArgumentException();
			}
		}
		int size = readInt(body, 0);
		int check = readInt(body, 4);
		byte[] result = new byte[size];
		if (check != -1) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(body, 8, result, 0, length - 8 - 20 - 8);
		return result;
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
	}

	public static String decodeString(String text) {
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		char key = 0;
		for (int i = 0; i < chars.length; ++i) {
			int c = chars[i] - 1;
			char k = key;
			++key;
			chars[i] = (char) (c ^ k);
		}
		return new String(chars);
	}
}

package selredex.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCryptoTest {
	@Test
	public void encryptRoundTripsAndHexDecodes() throws Exception {
		String s = "{\"type\":1,\"price\":\"0.99\"}";
		String enc = DesCrypto.encrypt(s);
		assertNotEquals(s, enc);
		assertEquals(s, DesCrypto.decryptString(enc));
		assertEquals(s, new String(DesCrypto.decryptBytes(android.util.Base64.decode(enc, 0), DesCrypto.KEY.getBytes())));
		assertEquals("", DesCrypto.decryptString("bm90IGRlcw=="));
		assertArrayEquals(new byte[] {0, 15, -1, 127, -128, -85}, DesCrypto.hexToBytes("000fff7f80AB"));
		assertNull(DesCrypto.hexToBytes(""));
		assertNull(DesCrypto.decryptBytes(DesCrypto.hexToBytes("00ff"), DesCrypto.KEY.getBytes()));
	}
}

package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stand-in server's side of the app's StringUtils.server_encrypt (passwords, card and ID
 * numbers). The app takes the UTF-8 bytes, reverses their order and Base64s them (standard
 * alphabet, padded, one line); this undoes it.
 */
public class Codec {

	/** The clear text; null stays null, text that is not Base64 is returned as it is. */
	public static String serverDecrypt(String text) {
		if (text == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			return text;
		}
		for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
			byte b = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = b;
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}

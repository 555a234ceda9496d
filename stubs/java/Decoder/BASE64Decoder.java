// A small stand-in for outside code that no registry serves, written from its callers
// (SecureUtils): reverses BASE64Encoder; the MIME decoder skips line breaks.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		return Base64.getMimeDecoder().decode(text);
	}
}

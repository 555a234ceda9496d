// A small stand-in for outside code that no registry serves, written from its callers
// (SecureUtils): Base64 through java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}

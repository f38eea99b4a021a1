/*
 * Stand-in for the vendor's code-verification SDK, which no registry here serves. The real sender
 * posts the code to the vendor's licence server; that server is not rebuilt, and this stand-in
 * for it refuses every code without any network: result -2, a failed billing check.
 */
package spi.auth.net;

import java.io.IOException;

import spi.auth.AuthMessage;
import spi.auth.AuthResult;

public class AuthSender {

    private static final int BILLING_REFUSED = -2;

    private static AuthSender instance;

    private String url;

    public static synchronized AuthSender getInstance() {
        if (instance == null) {
            instance = new AuthSender();
        }
        return instance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AuthResult send(AuthMessage message) throws IOException {
        return new AuthResult(BILLING_REFUSED);
    }
}

/*
 * Stand-in for the vendor's code-verification SDK, which no registry here serves: the licence
 * server's answer to a verification request.
 */
package spi.auth;

public class AuthResult {

    private final int resultCode;

    public AuthResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}

/*
 * Stand-in for the vendor's code-verification SDK, which no registry here serves: what a
 * verification request carries.
 */
package spi.auth;

public interface AuthMessage {

    String getAction();

    String getAppId();

    String getSecret();

    String getCode();
}

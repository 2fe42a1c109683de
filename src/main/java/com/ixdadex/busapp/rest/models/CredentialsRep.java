/*
 * ChangePasswordActivity fills all three fields before posting it.
 */
package com.ixdadex.busapp.rest.models;

/**
 * Sign-in, and change of password when newPassword is set.
 */
public class CredentialsRep {
    public String username;

    public String password;

    public String newPassword;
}

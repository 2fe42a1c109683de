/*
 * All fields are final, so a changed password is recorded by building a new instance, as
 * ChangePasswordActivity does.
 */
package com.ixdadex.busapp.model;

/**
 * The signed-in agent as MainApplication saves it: the id the service gave at sign-in, the name and
 * password typed, and the agent's location.
 */
public class LoggedInUser {

    private final String userId;

    private final String userName;

    private final String password;

    private final String locationId;

    public LoggedInUser(String userId, String userName, String password, String locationId) {
        this.userId = userId;
        this.userName = userName;
        this.password = password;
        this.locationId = locationId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * True when the saved user carries both its id and its location.
     */
    public boolean isSet() {
        // Only the id and location are tested. A user with either one missing counts as not set,
        // whatever its name and password hold.
        return userId != null && locationId != null;
    }
}

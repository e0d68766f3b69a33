package prilatia.net.optixapp.login.model;

import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserStatus;

/**
 * What the login flow learned about an email: its membership status at the venue and, once
 * looked up, the user. Both stay null until the lookups fill them in.
 */
public class LoginUserStatus {
    private UserStatus userStatus;
    private User user;

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

package unnamed;

/**
 * The user's account: sign-in mode and login name.
 */
public final class Profile {
    public byte mode;
    public String login;
}

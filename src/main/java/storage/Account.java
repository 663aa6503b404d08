/*
 * An immutable set of four strings for a logged-in account; fromJson reads them from a server
 * answer, and toJson writes them back under the same keys for AccountStore.
 */
package storage;

import org.json.JSONException;
import org.json.JSONObject;

/** A logged-in SDK account as the server answered it. */
public class Account
{
    private final String userId;
    private final String token;
    private final String userName;
    private final String loginType;

    public Account(String userId, String token, String userName, String loginType)
    {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.loginType = loginType;
    }

    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public String getUserName() { return userName; }
    public String getLoginType() { return loginType; }

    /** Reads the server's user data: userId, token, userName, loginType. */
    public static Account fromJson(JSONObject json)
    {
        // optString gives an empty string for a missing field, so a partial answer still builds an
        // account.
        return new Account(json.optString("userId"), json.optString("token"),
                json.optString("userName"), json.optString("loginType"));
    }

    public JSONObject toJson() throws JSONException
    {
        return new JSONObject().put("userId", userId).put("token", token)
                .put("userName", userName).put("loginType", loginType);
    }
}

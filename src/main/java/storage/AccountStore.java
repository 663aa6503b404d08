/*
 * Keeps the current account as JSON under current and the saved names as a JSON array under saved,
 * in the qg_accounts preferences. Every public method but getInstance is synchronized, so a
 * read-change-write of the list does not interleave with another one in this process. prefs needs
 * SDKImpl.init to have set the context.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrora.android.sdk.SDKImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The current account and the names logged in before, kept in SharedPreferences. */
public class AccountStore
{
    private static final AccountStore INSTANCE = new AccountStore();
    private static final String KEY_CURRENT = "current";
    private static final String KEY_SAVED = "saved";

    public static AccountStore getInstance() { return INSTANCE; }

    private SharedPreferences prefs()
    {
        return SDKImpl.getInstance().getContext().getSharedPreferences("qg_accounts", Context.MODE_PRIVATE);
    }

    public synchronized Account getCurrent()
    {
        String json = prefs().getString(KEY_CURRENT, null);
        try {
            // An unreadable entry counts as no current account.
            return json == null ? null : Account.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Makes the account current and puts its name first in the saved list. */
    public synchronized void save(Account account)
    {
        List<String> names = getSavedNames();
        // Removing first keeps the names unique: saving b over [a, b, c] gives [b, a, c].
        names.remove(account.getUserName());
        names.add(0, account.getUserName());
        try {
            prefs().edit().putString(KEY_CURRENT, account.toJson().toString())
                    .putString(KEY_SAVED, new JSONArray(names).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the current account goes; the saved names stay.
     */
    public synchronized void clearCurrent() { prefs().edit().remove(KEY_CURRENT).apply(); }

    /** The saved account names, the latest login first. */
    public synchronized List<String> getSavedNames()
    {
        List<String> names = new ArrayList<>();
        try {
            // A list that fails to parse reads as empty.
            JSONArray array = new JSONArray(prefs().getString(KEY_SAVED, "[]"));
            for (int i = 0; i < array.length(); i++) names.add(array.getString(i));
        } catch (JSONException ignored) {
        }
        return names;
    }

    public synchronized void removeSaved(String name)
    {
        List<String> names = getSavedNames();
        // List.remove takes the first match; an unknown name leaves the list as it was, though the
        // list is still written back.
        names.remove(name);
        prefs().edit().putString(KEY_SAVED, new JSONArray(names).toString()).apply();
    }
}

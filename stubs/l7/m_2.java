// Stand-in for Cordova's preferences: boolean settings read by name, with a default.
package l7;

import java.util.HashMap;

public class m_2 {
    public final HashMap<String, String> values = new HashMap<>();

    public boolean a(String name, boolean defaultValue) {
        String value = values.get(name.toLowerCase());
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}

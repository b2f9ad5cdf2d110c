// Stand-in for Capacitor's plugin list reader: the plugin classes named in assets/capacitor.plugins.json.
package e2;

import android.content.res.AssetManager;
import com.getcapacitor.i0_2;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.json.JSONArray;

public class h_2 {
    private final AssetManager assets;

    public h_2(int kind, AssetManager assets) {
        this.assets = assets;
    }

    public ArrayList<Class<?>> w() throws i0_2 {
        ArrayList<Class<?>> classes = new ArrayList<>();
        try (InputStream in = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                classes.add(Class.forName(entries.getJSONObject(i).getString("classpath")));
            }
        } catch (Exception e) {
            throw new i0_2("Could not load the plugins listed in capacitor.plugins.json", e);
        }
        return classes;
    }
}

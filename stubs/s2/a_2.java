// Stand-in for the App plugin's app-state listener: holds the plugin that reports the change.
package s2;

import com.capacitorjs.plugins.app.AppPlugin;

public class a_2 {
    public final AppPlugin a;

    public a_2(AppPlugin plugin) {
        this.a = plugin;
    }
}

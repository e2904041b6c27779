/*
 * Looks up resource IDs by name and type within the context's own package; getIdentifier returns 0
 * when no resource matches.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
    private final Context context;
    private final Resources resources;
    public ResourceHelper(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }
    public int getResourceId(String name, String defType) {
        return resources.getIdentifier(name, defType, this.context.getPackageName());
    }
}

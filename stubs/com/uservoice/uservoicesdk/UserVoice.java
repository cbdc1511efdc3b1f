// Stand-in for the UserVoice SDK, which no registry serves: init keeps the config, and launch opens
// the configured site in a browser (ACTION_VIEW) instead of the SDK's own screens.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice {

    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    public static void launchUserVoice(Context context) {
        if (config == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + config.site + "/forums/" + config.forumId));
        context.startActivity(intent);
    }
}

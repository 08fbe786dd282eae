// Stand-in for the outside "don't kill my app" guide screen (not served by any registry): shows
// the device maker's name and the address of its guide; it fetches nothing.
package dev.doubledot.doki.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class DokiActivity extends Activity {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public void start(Context context) {
            context.startActivity(new Intent(context, DokiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(Build.MANUFACTURER + "\n\nhttps://dontkillmyapp.com/" + Build.MANUFACTURER.toLowerCase());
        Linkify.addLinks(text, Linkify.WEB_URLS);
        setContentView(text);
    }
}

// Stand-in for androidx appcompat's AppCompatActivity, which no registry here serves. The project
// uses only Activity members, so a plain Activity subclass is the whole stand-in.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

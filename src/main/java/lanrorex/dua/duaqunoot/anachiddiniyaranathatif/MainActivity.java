/*
 * Hosts the app's screens in one container view and swaps between the home screen and the ringtone
 * list through gotoFragment. showSuccessMessages asks the quit question in a dialog.
 */
package lanrorex.dua.duaqunoot.anachiddiniyaranathatif;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.fragment.HomeFragment;
import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.fragment.RingtonesFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager puts the old fragment back by itself. Replacing it
        // here as well would drop the ringtone screen and its back-stack entry.
        if (savedInstanceState == null) {
            gotoFragment(0);
        }
    }

    // 0 shows the home screen, 1 the ringtone list, which Back leaves for the home screen.
    public void gotoFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any other number, negative ones too, falls to the home screen. Home is not put on the
        // back stack, so Back pressed on it leaves the activity.
        if (position == 1) {
            transaction.replace(R.id.container, new RingtonesFragment()).addToBackStack(null);
        } else {
            transaction.replace(R.id.container, new HomeFragment());
        }
        transaction.commit();
    }

    /**
     * Only the positive button finishes the activity passed in, which need not be this one. No
     * just dismisses the dialog.
     */
    public void showSuccessMessages(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.app_name)
                .content(R.string.quit_message)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.finish();
                    }
                })
                .show();
    }
}

// Stand-in for androidx's ComponentActivity (the real one cannot run here): an Activity whose
// registerForActivityResult launchers start the contract's intent for a result, or ask for
// permissions, and hand the parsed result to the callback.
package activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike androidx, which posts a synchronous result to the main thread, this stub calls the
 * callback at once, and it keeps registrations only in memory.
 */
public class ComponentActivity extends Activity {
    private static final int FIRST_REQUEST_CODE = 0x4100;

    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final ActivityResultContract contract;
        final ActivityResultCallback callback;

        Registration(ActivityResultContract contract, ActivityResultCallback callback) {
            this.contract = contract;
            this.callback = callback;
        }
    }

    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
        Registration registration = new Registration(contract, callback);
        registrations.add(registration);
        int requestCode = FIRST_REQUEST_CODE + registrations.size() - 1;
        return new ActivityResultLauncher() {
            // The options argument is ignored here, whereas androidx passes it on as the start
            // options bundle.
            @Override
            public void launch(Object input, ActivityOptionsCompat options) {
                ActivityResultContract.SynchronousResult result = contract.getSynchronousResult(ComponentActivity.this, input);
                if (result != null) {
                    callback.onActivityResult(result.getValue());
                    return;
                }
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                if (ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }

            // After unregister this launcher still launches, while androidx throws
            // IllegalStateException; a result for its request code then goes to super.
            @Override
            public void unregister() {
                registrations.set(requestCode - FIRST_REQUEST_CODE, null);
            }

            @Override
            public ActivityResultContract getContract() {
                return contract;
            }
        };
    }

    private Registration registration(int requestCode) {
        int index = requestCode - FIRST_REQUEST_CODE;
        return index >= 0 && index < registrations.size() ? registrations.get(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration registration = registration(requestCode);
        if (registration == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        registration.callback.onActivityResult(registration.contract.parseResult(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration registration = registration(requestCode);
        if (registration == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Intent data = new Intent()
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        registration.callback.onActivityResult(registration.contract.parseResult(RESULT_OK, data));
    }
}

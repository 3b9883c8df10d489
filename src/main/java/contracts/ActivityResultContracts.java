package contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * The three contracts the activity registers: 0 picks several contents of a MIME type, 1 asks for
 * one permission, 2 starts an activity for its result.
 */
public final class ActivityResultContracts extends ActivityResultContract<Object, Object> {
    public final ActivityResultContract contract;

    public ActivityResultContracts(int selector) {
        switch (selector) {
            case 0:
                contract = new androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents();
                break;
            case 1:
                contract = new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
                break;
            default:
                contract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
                break;
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return contract.createIntent(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return contract.parseResult(resultCode, intent);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return contract.getSynchronousResult(context, input);
    }
}

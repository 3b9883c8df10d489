package stdlib;

import android.content.Intent;

import com.telleno.dtloom.CallPushMeta;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/** lazy in the call form the app uses, and the reader of the call meta that CallPushMeta.writeToIntent writes. */
public final class LazyKt {
    private LazyKt() {
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return kotlin.LazyKt.lazy(initializer);
    }

    /** The meta written by CallPushMeta.writeToIntent; absent extras read as the empty values. */
    public static CallPushMeta metaFromOrEmpty(Intent intent) {
        if (intent == null) {
            return new CallPushMeta();
        }
        String cid = intent.getStringExtra("dtloom_call_cid");
        String callId = intent.getStringExtra("dtloom_call_id");
        String kind = intent.getStringExtra("dtloom_call_kind");
        return new CallPushMeta(cid != null ? cid : "", callId != null ? callId : "", kind != null ? kind : "",
                intent.getLongExtra("dtloom_call_exp", 0L));
    }
}

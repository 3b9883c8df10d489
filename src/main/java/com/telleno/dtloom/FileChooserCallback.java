/*
 * Handles four activity results for MainActivity's WebView file picking and permission flow,
 * picked by selector. Cases 0 and 1 hand the chosen Uris to the pending fileCallback and clear it
 * first, so it is answered at most once. Case 2 takes a boolean result and either opens the camera
 * chooser or falls back to the image gallery. Any other selector grants or denies the pending
 * WebView PermissionRequest.
 */
package com.telleno.dtloom;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.List;

public final class FileChooserCallback implements ActivityResultCallback {

    public final int selector;
    public final MainActivity activity;

    public FileChooserCallback(MainActivity mainActivity, int i) {
        this.selector = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int i = this.selector;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                List list = (List) obj;
                ValueCallback<Uri[]> valueCallback = mainActivity.fileCallback;
                // The callback is cleared before it is called, so a second result cannot deliver
                // to it again.
                mainActivity.fileCallback = null;
                if (valueCallback != null) {
                    Uri[] uriArr = (Uri[]) list.toArray(new Uri[0]);
                    // An empty selection is reported as null, not as an empty array.
                    if (uriArr.length == 0) {
                        uriArr = null;
                    }
                    valueCallback.onReceiveValue(uriArr);
                    break;
                }
                break;
            case 1:
                ActivityResult activityResult = (ActivityResult) obj;
                ValueCallback<Uri[]> valueCallback2 = mainActivity.fileCallback;
                mainActivity.fileCallback = null;
                Uri[] uriArr2 = null;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    Uri data = intent != null ? intent.getData() : null;
                    ClipData clipData = intent != null ? intent.getClipData() : null;
                    // Sources are tried in order: ClipData items first, then the single data Uri,
                    // then the saved cameraUri. For example, a result with no data and no clip but
                    // a saved camera Uri yields a one-element array holding cameraUri.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        int itemCount = clipData.getItemCount();
                        Uri[] uriArr3 = new Uri[itemCount];
                        for (int i2 = 0; i2 < itemCount; i2++) {
                            Uri uri = clipData.getItemAt(i2).getUri();
                            uriArr3[i2] = uri;
                        }
                        uriArr2 = uriArr3;
                    } else if (data != null) {
                        uriArr2 = new Uri[]{data};
                    } else {
                        Uri uri2 = mainActivity.cameraUri;
                        if (uri2 != null) {
                            uriArr2 = new Uri[]{uri2};
                        }
                    }
                }
                // Cleared on every outcome, cancellation included, so a later picker cannot reuse
                // a stale camera Uri.
                mainActivity.cameraUri = null;
                if (valueCallback2 != null) {
                    valueCallback2.onReceiveValue(uriArr2);
                    break;
                }
                break;
            case 2:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                if (booleanValue) {
                    mainActivity.launchCameraChooser();
                    break;
                } else {
                    try {
                        // If the launch throws, the pending callback is answered with null and
                        // cleared, so the WebView is not left waiting.
                        mainActivity.galleryLauncher.launch("image/*");
                        break;
                    } catch (Exception unused) {
                        ValueCallback<Uri[]> valueCallback3 = mainActivity.fileCallback;
                        if (valueCallback3 != null) {
                            valueCallback3.onReceiveValue(null);
                        }
                        mainActivity.fileCallback = null;
                        break;
                    }
                }
            default:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                PermissionRequest permissionRequest = mainActivity.pendingPermission;
                // The request is taken and cleared before it is answered, so each request gets one
                // answer.
                mainActivity.pendingPermission = null;
                if (permissionRequest != null) {
                    if (booleanValue2) {
                        // Grants exactly the resources the request asked for.
                        permissionRequest.grant(permissionRequest.getResources());
                        break;
                    } else {
                        permissionRequest.deny();
                        break;
                    }
                }
                break;
        }
    }
}

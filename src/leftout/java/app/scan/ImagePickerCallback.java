/*
 * Receives the Uri chosen in an image picker. When one was chosen, it sets the loading state to
 * true and launches a PhotoUploadTask on the stored scope, passing the context, uploader, uri,
 * result state and that same loading state.
 */
package app.scan;

import android.content.Context;
import android.net.Uri;

public final class ImagePickerCallback implements x8.c_2 {
    public final m9.c_2 scope;
    public final t1.t0_2 loading;
    public final Context context;
    public final PhotoUploader uploader;
    public final t1.t0_2 resultState;

    public ImagePickerCallback(m9.c_2 scope, t1.t0_2 loading, Context context, PhotoUploader uploader,
            t1.t0_2 resultState) {
        this.scope = scope;
        this.loading = loading;
        this.context = context;
        this.uploader = uploader;
        this.resultState = resultState;
    }

    @Override
    public final Object invoke(Object obj) {
        Uri uri = (Uri) obj;
        // A null uri means the picker was dismissed
        if (uri != null) {
            Boolean value = Boolean.TRUE;
            t1.t0_2 loading = this.loading;
            // Loading is set before the task is launched, so the flag is already true when the
            // task starts, and the task gets the same state object.
            loading.setValue(value);
            PhotoUploadTask photoUploadTask = new PhotoUploadTask(this.context, this.uploader, uri, this.resultState,
                    loading, null, 0);
            h9.a0_2.v(this.scope, null, null, photoUploadTask, 3);
        }
        return j8.p_2.a;
    }
}

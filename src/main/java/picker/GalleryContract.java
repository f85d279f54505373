package picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Picks one image through the system chooser. The input is the chooser's title (the face screens
 * pass a UI string), or a MIME type; the result is the picked uri, or null when cancelled.
 */
public class GalleryContract extends ActivityResultContract<String, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String input) {
        boolean isMime = input != null && input.matches("[a-z]+/[a-z0-9.+*-]+");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(isMime ? input : "image/*");
        return Intent.createChooser(intent, isMime ? null : input);
    }

    @Nullable
    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        if (intent == null || resultCode != android.app.Activity.RESULT_OK) {
            return null;
        }
        return intent.getData();
    }
}

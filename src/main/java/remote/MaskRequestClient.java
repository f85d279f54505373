package remote;

import android.content.Context;

import app.config.Callback;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import network.ErrorListener;
import network.ResponseListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one image to the mask server as a multipart POST and reports the outcome synchronously
 * on the calling thread, in the manner of remover.BackgroundRemover.
 */
public final class MaskRequestClient {

    private MaskRequestClient() {
    }

    /**
     * @param callback         receives the status code of an unsuccessful response
     * @param responseListener receives the body (the mask image) of a successful response
     * @param errorListener    passed along; not called
     * @param imagePath        the image file to send
     * @param isRewardVideo    whether the user unlocked this cut with a rewarded video
     * @param url              the server endpoint
     */
    public static void requestMask(Context context, Callback callback, ResponseListener responseListener,
                                   ErrorListener errorListener, String imagePath, boolean isRewardVideo,
                                   String url) {
        File imageFile = new File(imagePath);
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", imageFile.getName(),
                        RequestBody.create(imageFile, MediaType.get("image/png")))
                .addFormDataPart("unique_key", AutoBgRemoverNdkClass.getUniqueString())
                .addFormDataPart("is_reward_video", String.valueOf(isRewardVideo))
                .build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200 && response.body() != null) {
                responseListener.onResponse(response.body().bytes());
            } else {
                callback.onResult(response.code());
            }
        } catch (IOException e) {
            // Reported like a failed request; the caller shows its server-busy message.
            callback.onResult(-1);
        }
    }
}

package remover;

import android.content.Context;

import app.config.Callback;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

import network.ErrorListener;
import network.ResponseListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends the image and mask as one multipart POST and reports the outcome synchronously on the
 * calling thread.
 */
public class BackgroundRemover {

    /**
     * Uploads the image and mask files for background removal.
     *
     * @param context the context
     * @param callback receives the status code of an unsuccessful response
     * @param responseListener receives the body of a successful response
     * @param errorListener error listener (not called)
     * @param imagePath path to the source image file
     * @param maskPath path to the mask image file
     * @param note not used
     * @throws KeyManagementException if key management error occurs
     * @throws KeyStoreException if key store error occurs
     * @throws NoSuchAlgorithmException if algorithm not found
     * @throws NoSuchProviderException if provider not found
     */
    public static void removeBackground(Context context, Callback callback,
                                        ResponseListener responseListener,
                                        ErrorListener errorListener,
                                        String imagePath, String maskPath,
                                        int note) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

        // Create file objects
        File imageFile = new File(imagePath);
        File mskFile = new File(maskPath);

        // Build HTTP client with 5 minute timeouts
        OkHttpClient.Builder okHttpClientBuilder =
                new OkHttpClient
                        .Builder()
                        .readTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuilder.addInterceptor(interceptor);
        OkHttpClient client = okHttpClientBuilder.build();

        // Prepare multipart request body
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        // Both parts are labelled image/jpeg whatever their real format, and the form field names
        // come from the file names.
        requestBodyBuilder.addFormDataPart("image", imageFile.getName(), RequestBody.create(imageFile, MediaType.get("image/jpeg")));
        requestBodyBuilder.addFormDataPart("mask", mskFile.getName(), RequestBody.create(mskFile, MediaType.get("image/jpeg")));
        // The unique_key value is fetched from native code on every call.
        requestBodyBuilder.addFormDataPart("unique_key", AutoBgRemoverNdkClass.getUniqueString());
        MultipartBody requestBody = requestBodyBuilder.build();

        // Build the request
        Request request =
                new Request
                        .Builder()
                        .url("https://mlservices.example/mlservices/eraser")
                        .post(requestBody)
                        .build();

        // Execute the request
        try (Response response = client.newCall(request).execute()) {

            // Only exactly 200 with a body counts as success. A 201 or 204 goes to callback like
            // any other status.
            if ((response.code() == 200) && (response.body() != null)) {
                responseListener.onResponse(response.body().bytes());
            } else {
                callback.onResult(response.code());
            }

        } catch (IOException e) {
            // IOException is rethrown unchecked and errorListener is never invoked, so callers
            // must catch RuntimeException.
            throw new RuntimeException(e);
        }
    }
}

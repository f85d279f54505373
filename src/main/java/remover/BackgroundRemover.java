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

import pd.a0_2;
import pd.b0_2;
import pd.c0_2;
import pd.w_2;
import pd.x_2;
import pd.y_2;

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
        y_2.a_2 okHttpClientBuilder =
                new y_2
                        .a_2()
                        .G(5, TimeUnit.MINUTES)
                        .H(5, TimeUnit.MINUTES);

        ce.a_2 interceptor = new ce.a_2();
        interceptor.d(ce.a_2.a_3.BASIC);
        okHttpClientBuilder.a(interceptor);
        y_2 client = okHttpClientBuilder.b();

        // Prepare multipart request body
        x_2.a_2 requestBodyBuilder = new x_2.a_2();
        requestBodyBuilder.e(x_2.k);
        // Both parts are labelled image/jpeg whatever their real format, and the form field names
        // come from the file names.
        requestBodyBuilder.b("image", imageFile.getName(), b0_2.c(imageFile, w_2.f("image/jpeg")));
        requestBodyBuilder.b("mask", mskFile.getName(), b0_2.c(mskFile, w_2.f("image/jpeg")));
        // The unique_key value is fetched from native code on every call.
        requestBodyBuilder.a("unique_key", AutoBgRemoverNdkClass.getUniqueString());
        x_2 requestBody = requestBodyBuilder.d();

        // Build the request
        a0_2 request =
                new a0_2
                        .a_2()
                        .g("https://mlservices.example/mlservices/eraser")
                        .e(requestBody)
                        .a();

        // Execute the request
        try {
            c0_2 response = client.D(request).o();

            // Only exactly 200 with a body counts as success. A 201 or 204 goes to callback like
            // any other status.
            if ((response.g() == 200) && (response.c() != null)) {
                responseListener.onResponse(response.c().c());
            } else {
                callback.onResult(response.g());
            }

        } catch (IOException e) {
            // IOException is rethrown unchecked and errorListener is never invoked, so callers
            // must catch RuntimeException.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Supplies the Firebase installation ID and its auth token as asynchronous Tasks.
 */
package app.installation;

import com.google.firebase.installations.InstallationTokenResult;

import com.google.android.gms.tasks.Task;

public interface InstallationIdSource {

    Task<String> getId();


    Task<InstallationTokenResult> getToken(boolean forceRefresh);
}

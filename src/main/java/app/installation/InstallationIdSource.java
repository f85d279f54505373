package app.installation;

import com.google.firebase.installations.InstallationTokenResult;

import tasks.PendingTask;

/**
 * Supplies this installation's ID and auth token as pending tasks.
 */
public interface InstallationIdSource {

    PendingTask<String> getId();


    PendingTask<InstallationTokenResult> getToken(boolean forceRefresh);
}

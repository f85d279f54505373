/*
 * Callback interface with one method that receives a RequestResult when loading ends.
 */
package app.listener;

import model.RequestResult;

public interface LoadCallback {

    void onLoaded(RequestResult result);
}

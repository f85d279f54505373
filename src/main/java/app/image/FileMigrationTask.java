/*
 * Moves user files from five legacy directories into the matching StoragePaths directories on a
 * background thread, and reports percentage progress and the outcome to a listener. doInBackground
 * checks write permission, creates each target directory and adds the entries of every old
 * directory into totalItems, then calls moveFiles for each pair. moveFiles tries a rename for each
 * entry, falls back to copyFile when the rename fails, and bumps doneItems after each one, so
 * progress is doneItems over totalItems. onPostExecute marks migration as done in both its success
 * and failure branches before calling the listener.
 */
package app.image;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import segmentation.AppPaths;
import segmentation.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMigrationTask extends AsyncTask<Void, Float, Boolean> {
    private MigrationListener listener;
    /**
     * These are floats so the progress division happens in floating point; totalItems has to be
     * fully summed before any moveFiles call publishes progress.
     */
    private float totalItems;
    private float doneItems;
    private Context context;

    public FileMigrationTask(Context context, MigrationListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Streams the file in 1 KB chunks and deletes the source only after the whole copy finishes.
     * Any exception is sent to Crashlytics and sets the migrated flag, and the source is left in
     * place.
     */
    private void copyFile(File sourceFile, File destFile){
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            sourceFile.delete();
        }
        catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            ActivityUtils.setMigrated(context, true);

        }
    }

    private void moveFiles(File fromFolder, File toFolder) {

        // A missing folder, a reported length of zero, or a null or empty listing means there is
        // nothing to move, so no progress is published for that folder.
        if(!fromFolder.exists()){
            return;
        }
        if(fromFolder.length()<=0){
            return;
        }

        File[] files = fromFolder.listFiles();
        if(files == null || files.length<=0){
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File fileFrom = files[i];

            String fName = fileFrom.getName();

            File toFile = new File(toFolder, fName);

            try {
                // When the rename returns false, copyFile copies the bytes and then deletes the
                // source.
                boolean moveFile = fileFrom.renameTo(toFile);
                if (!moveFile) {
                    copyFile(fileFrom, toFile);
                }
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            doneItems++;
            // The counter advances whether or not the move worked, so after 3 of 12 entries the
            // listener sees 25.0.
            publishProgress(doneItems/totalItems*100);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Without write permission nothing is touched and false is returned, which sends
        // onPostExecute to onError.
        boolean permissionResult = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if(permissionResult){
            try {

                File newAdvanceCutDir = new File(StoragePaths.create(context).advanceCutDir);

                if (!newAdvanceCutDir.exists()){
                    newAdvanceCutDir.mkdirs();
                }

                File oldAdvanceCutDir = new File(AppPaths.advanceCutDirectory);
                if (oldAdvanceCutDir.listFiles()!=null){
                    totalItems =  oldAdvanceCutDir.listFiles().length;
                }

                File newCutDir = new File(StoragePaths.create(context).cutDir);
                File oldCutDir = new File(AppPaths.cutDirectory);

                if (oldCutDir.listFiles()!=null){
                    totalItems =  totalItems + oldCutDir.listFiles().length;
                }

                if (!newCutDir.exists()){
                    newCutDir.mkdirs();
                }

                File newInpaintDir = new File(StoragePaths.create(context).viewCreationDir);
                if (!newInpaintDir.exists()){
                    newInpaintDir.mkdirs();
                }
                File oldInpaintDir = new File(AppPaths.inPaintDirectory);
                if (oldInpaintDir.listFiles()!=null){
                    totalItems =  totalItems + oldInpaintDir.listFiles().length;
                }

                File newOutputDir = new File(StoragePaths.create(context).outputDir);
                File oldOutputDir = new File(AppPaths.outputDirectory);
                if (oldOutputDir.listFiles()!=null){
                    totalItems =  totalItems + oldOutputDir.listFiles().length;
                }

                if (!newOutputDir.exists()){
                    newOutputDir.mkdirs();
                }

                File newStickerPackDir = new File(StoragePaths.create(context).stickerPackDir);
                File oldStickerPackDir = new File(AppPaths.stickerPackDirectory);
                if (oldStickerPackDir.listFiles()!=null){
                    totalItems =  totalItems + oldStickerPackDir.listFiles().length;
                }

                if (!newStickerPackDir.exists()){
                    newStickerPackDir.mkdirs();
                }

                // A failure inside a move is recorded and still marks migration as done, and the
                // method then goes on to return true.
                try {

                    moveFiles(oldOutputDir, newOutputDir);
                    moveFiles(oldAdvanceCutDir, newAdvanceCutDir);
                    moveFiles(oldInpaintDir, newInpaintDir);
                    moveFiles(oldCutDir, newCutDir);
                    moveFiles(oldStickerPackDir, newStickerPackDir);

                } catch (Exception e){

                    FirebaseCrashlytics.getInstance().recordException(e);

                    ActivityUtils.setMigrated(context, true);
                }

            } catch (Exception e){

                // Failures while building paths or creating directories return false.
                FirebaseCrashlytics.getInstance().recordException(e);

                return false;
            }


            return  true;
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Float... values) {

        if (values != null && values.length>0){
            listener.onProgress(values[0]);
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {


        // Both branches store the migrated flag as true. A success with a null context falls
        // through to onError.
        if (context != null && listener != null && isSuccess){
            ActivityUtils.setMigrated(context, true);
            listener.onComplete();
        } else if(listener != null) {
            ActivityUtils.setMigrated(context, true);
            listener.onError();
        }

        super.onPostExecute(isSuccess);
    }

    public interface MigrationListener {
        void onProgress(float value);
        void onError();
        void onComplete();
    }
}

/*
 * Keeps an undo and redo history of bitmaps by writing each pushed bitmap to a PNG file in the
 * app's external Pictures directory and tracking those files in two stacks. push saves a new file,
 * empties the redo stack and caps the undo stack. undo and redo move the top file from one stack
 * to the other and reload the new undo top through ImageLoader. The last undo entry is treated as
 * the current image, so undo never moves the final one, and clearAll deletes every tracked file
 * and empties the loader's cache.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageHistory {
    private List<File> undoStack = new ArrayList<>();
    private List<File> redoStack = new ArrayList<>();
    ImageLoader fileStore;
    private Context context;

    public ImageHistory(Context context) {
        fileStore = new ImageLoader(context);
        this.context = context;
    }


    public void clearAll() {
        for(int i = 0; i < redoStack.size(); i++)
            redoStack.get(i).delete();

        for(int i = 0; i < undoStack.size(); i++)
            undoStack.get(i).delete();

        redoStack.clear();
        undoStack.clear();

        fileStore.clearCache();
    }

    public Bitmap redo() {
        if (redoStack.size() > 0) {
            undoStack.add(redoStack.get(redoStack.size() - 1));
            redoStack.remove(redoStack.size() - 1);
            return fileStore.getBitmap(undoStack.get(undoStack.size() - 1).getPath());
        }
        // With nothing to redo, the current image is reloaded; on an empty undo stack this get
        // throws IndexOutOfBoundsException.
        return fileStore.getBitmap(undoStack.get(undoStack.size() - 1).getPath());
    }

    public Bitmap undo() {
        if(undoStack.size() > 1){
            redoStack.add(undoStack.get(undoStack.size() - 1));
            undoStack.remove(undoStack.size() - 1);
            return fileStore.getBitmap(undoStack.get(undoStack.size() - 1).getPath());
        }
        return fileStore.getBitmap(undoStack.get(0).getPath());
    }

    public void push(Bitmap bitmap) {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+File.separatorChar+System.currentTimeMillis()+".png";
        redoStack.clear();
        // Drop the oldest entry once more than three are kept
        if(undoStack.size() > 3){
            fileStore.removeCache(undoStack.get(0).getPath());
            undoStack.remove(0);
        }
        fileStore.storeBitmap(path, bitmap);
        undoStack.add(new File(path));
    }


    public boolean canRedo(){
        return redoStack.size() > 0 ;
    }

    public boolean canUndo(){
        return undoStack.size() > 0;
    }
}

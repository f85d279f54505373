/*
 * Builds, per Context, the absolute path strings of every working folder under
 * rennero/PhotoCutPaste inside the app-specific external Pictures directory. Each field is
 * computed once in the private constructor and then fixed; create is the only way to get an
 * instance. Only strings are built here, and no directory is created on disk. Each create call
 * returns a new object and asks the Context for the base directory again for every field.
 */
package segmentation;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用外部文件目录（Pictures）下的各级目录路径。
 */
public class StoragePaths {
    /**
     * The visible folders are AdvanceCut, AdvanceCutInPaint, Cut, CutInPaint and CutFace; every
     * other folder name starts with a dot, which marks a hidden entry by file-system convention.
     */
    public final String advanceCutDir;
    /**
     * A sibling of advanceCutDir, not a subfolder of it; the same holds for cutInPaintDir next to
     * cutDir.
     */
    public final String advanceCutInPaintDir;
    public final String cutDir;
    public final String cutInPaintDir;
    public final String cutFaceDir;
    public final String stickerPackDir;
    public final String cameraOutputDir;
    public final String contentFileDir;
    public final String outputDir;
    public final String viewCreationDir;

    /**
     * Points to .Stickers_Path, a different folder from stickerPackDir's .StickerPack.
     */
    public final String stickersPathDir;
    /**
     * faceCutDir and faceCutOutDir are two sibling folders, .FaceCut and .FaceCutOut.
     */
    public final String faceCutDir;
    public final String faceCutOutDir;

    public final String backgroundDir;
    public final String faceSearchDir;


    public final String gifDir;
    public final String recentlyDir;

    /**
     * Points to .ViewCreationOutput, a sibling of viewCreationDir rather than a folder inside it.
     */
    public final String viewCreationOutputDir;

    /**
     * The folder name is the upper-case .INPAINT, which stays distinct from the CutInPaint folders
     * on case-sensitive storage.
     */
    public final String inpaintDir;

    public final String magicAiAvatarTempDir;

    public final String magicAiAvatarPackDir;

    public final String  postcardFramesDir;

    /** The folder that holds all of the above. */
    public final String baseDir;

    /** Scratch files (e.g. the face-swap inputs), overwritten on each use. */
    public final String tempDir;

    /**
     * getExternalFilesDir(DIRECTORY_PICTURES) points into storage owned by this app, which the
     * platform removes when the app is uninstalled. Every path therefore depends on the Context it
     * was built from.
     */
    private StoragePaths(Context ctx) {
        advanceCutDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCut";
        advanceCutInPaintDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCutInPaint";
        cutDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "Cut";
        cutInPaintDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "CutInPaint";
        cutFaceDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + "CutFace";

        stickerPackDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".StickerPack";
        cameraOutputDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".CameraOutput";
        contentFileDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".ContentFile";
        outputDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".Output";
        viewCreationDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".ViewCreation";

        stickersPathDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".Stickers_Path";

        faceCutDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".FaceCut";
        faceCutOutDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".FaceCutOut";

        backgroundDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".background";
        faceSearchDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".face_search";

        gifDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".gif";
        recentlyDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".recently";

        viewCreationOutputDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".ViewCreationOutput";

        inpaintDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".INPAINT";

        magicAiAvatarTempDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".magicAiAvatarTemp";

        magicAiAvatarPackDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".magicAiAvatarPack";

        postcardFramesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".postcardFrames";

        // Every other path in this class equals this string plus a separator and one folder name,
        // so it can be rebuilt from baseDir.
        baseDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste";
        tempDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "rennero" + File.separator + "PhotoCutPaste" + File.separator + ".temp";
    }

    /**
     * Nothing is cached, so callers that keep one instance avoid repeating the constructor's work.
     */
    public static StoragePaths create(Context ctx) {
        return new StoragePaths(ctx);
    }
}

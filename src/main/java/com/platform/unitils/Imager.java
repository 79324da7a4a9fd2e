package com.platform.unitils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

/**
 * Pictures for the game: a capture of its window, and an image the player picks, cropped to a
 * size. Each saved file's path goes to native as ActionType 15 with "type" captureScreen or
 * onClipImage; errornu "1" when nothing was saved.
 */
public class Imager extends FunctionBase {
    public static final String ACTION_TYPE = "15";
    /** Request code of the image picker; distinct from the activity's other request codes. */
    public static final int REQUEST_CLIP_IMAGE = 38780;

    private static Imager _instance = null;

    public static Imager getInstacne(Activity forActivity) {
        if (_instance == null || _instance.activity != forActivity)
            _instance = new Imager(forActivity);
        return _instance;
    }

    private int clipWidth;
    private int clipHeight;

    public Imager(Activity activity) {
        super(activity);
    }

    /** Draws the game's window into a bitmap and saves it as a PNG. */
    public void captureScreen(JSONObject prms) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
            Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        report("captureScreen", save(bitmap, "capture"));
    }

    /** Lets the player pick an image; onActivityResult crops it to prms' width x height. */
    public void onClipImage(JSONObject prms) {
        clipWidth = prms.optInt("width");
        clipHeight = prms.optInt("height");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CLIP_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CLIP_IMAGE) {
            return;
        }
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream is = activity.getContentResolver().openInputStream(data.getData());
                Bitmap picked = BitmapFactory.decodeStream(is);
                is.close();
                if (picked != null) {
                    path = save(crop(picked), "clip");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        report("onClipImage", path);
    }

    /** The centre part with the asked aspect ratio, scaled to the asked size (the whole image when none is asked). */
    private Bitmap crop(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (clipWidth <= 0 || clipHeight <= 0) {
            return src;
        }
        Rect part = w * clipHeight > h * clipWidth
            ? new Rect((w - h * clipWidth / clipHeight) / 2, 0, (w + h * clipWidth / clipHeight) / 2, h)
            : new Rect(0, (h - w * clipHeight / clipWidth) / 2, w, (h + w * clipHeight / clipWidth) / 2);
        Bitmap out = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, part, new Rect(0, 0, clipWidth, clipHeight), null);
        return out;
    }

    private String save(Bitmap bitmap, String name) {
        File file = new File(activity.getFilesDir(), name + "_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void report(String type, String path) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        if (path != null) {
            map.put("path", path);
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
            SDKHelper.callBack(ACTION_TYPE, path == null ? "1" : "0", path == null ? "no image" : "", map));
    }
}

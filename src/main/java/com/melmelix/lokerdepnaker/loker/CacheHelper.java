/*
 * Keeps a disk cache under one root folder with two subfolders: API response text keyed by the
 * whole URL, and logo images keyed by the last segment of their path. intialize must run first,
 * because the methods that touch files build their paths from the static img_dir and file_dir it
 * sets. Text entries expire after EXPIRED_CACHE, checked against the file's modification time when
 * they are read. Images have no expiry and stay until clear empties both folders.
 */
package com.melmelix.lokerdepnaker.loker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper Class untuk menyimpan cache
 */
public class CacheHelper {

    public static File dir;
    public static File img_dir;
    public static File file_dir;
    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000; getCacheFile passes it to isExpired.
     */
    public static final long EXPIRED_CACHE = 60 * 60 * 1000; //Default 1 Jam

    /**
     * mkdir creates only the last folder level, so cache_dir must already exist; a subfolder that
     * is already there is left as it is.
     */
    public static void intialize(File cache_dir){
        dir = cache_dir;

        //Create folder
        img_dir = new File(cache_dir.getAbsolutePath() + "/logo/");
        if(!(img_dir.isDirectory() && img_dir.exists() )){
            img_dir.mkdir();
        }

        //bikin folder untuk file cache
        file_dir = new File(cache_dir.getAbsolutePath() + "/file/");
        if(!(file_dir.isDirectory() && file_dir.exists() )){
            file_dir.mkdir();
        }
    }

    /**
     * Menghapus Cache
     */
    public static String clear(){
        String satuan = "";

        //Hapus file cache
        File files[] = file_dir.listFiles();
        // Sizes are summed from both folders, each length read before its file is deleted;
        // subfolders are skipped.
        long size = 0;
        for(File f: files){
            if(f.isFile()){
                size += f.length();
                f.delete();
            }
        }
        //Hapus Logo
        files = img_dir.listFiles();
        for(File f: files){
            if(f.isFile()){
                size += f.length();
                f.delete();
            }
        }

        // The total is scaled at most twice with integer division, e.g. 3,500,000 bytes gives 3417
        // KB and then "3 MB terbebaskan."; a total under 1024 bytes is shown with no unit.
        if(size >= 1024){
            size /= 1024;
            satuan = " KB";
        }
        if(size >= 1024){
            size /= 1024;
            satuan = " MB";
        }

        return size + satuan + " terbebaskan.";
    }

    /**
     * Returns the stored text for url, or null when there is no entry, when reading fails, or when
     * the entry is older than EXPIRED_CACHE, in which case it is deleted.
     */
    public static String getCacheFile(String url){
        String result = null;
        try {
            File cache = getCacheFilename(url);
            if(cache.exists() ){
                if(CacheHelper.isExpired(cache, EXPIRED_CACHE)){
                    cache.delete();
                    result = null;
                }else{
                    FileInputStream is = new FileInputStream(cache);
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    // Lines are joined with no separators, as saveFile wrote them, so a hit
                    // returns the same text saveFile returned.
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);
                    streamReader.close();

                    result = responseStrBuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isExpired(File cache, Long ttl){
        Long lastmod = cache.lastModified();
        long now = System.currentTimeMillis();

        long jarak = now - lastmod;
        // The comparison is strict: with a one-hour ttl, a file modified exactly 3,600,000 ms ago
        // still counts as fresh.
        boolean result = jarak > ttl;

        Log.d("EXP CHECK", now + " - " + lastmod + " = " + jarak + ", ttl = " + ttl + ((result) ? " EXPIRED" : " FRESH"));
        return result;
    }

    /**
     * Copies the stream line by line into url's cache file, replacing any older entry, and returns
     * the text it wrote, or null on failure; line breaks are dropped from both the file and the
     * result.
     */
    public static String saveFile(String url, InputStream is){
        File cache = null;
        try {
            cache = CacheHelper.getCacheFilename(url);
            if(cache.exists()){
                cache.delete();
                Log.d("CACHE", "DELETED " + cache.getName());
            }

            FileOutputStream fo = new FileOutputStream( cache );
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                byte[] d = inputStr.getBytes();
                fo.write(d, 0, d.length);
                responseStrBuilder.append(inputStr);
            }
            fo.close();

            return responseStrBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut off partway is not kept as a cached answer.
            cache.delete();
        }
        return null;
    }

    public static File getCacheFilename(String url) throws UnsupportedEncodingException {
        // Percent-encoding turns the whole URL, slashes and query included, into one file name
        // inside file_dir, e.g. "/a/?api=1" becomes "%2Fa%2F%3Fapi%3D1".
        String name = URLEncoder.encode(url, "UTF-8");
        return new File(file_dir.getAbsolutePath() + "/" + name);
    }

    /**
     * Save Image ke Cache
     *
     * @return Bitmap yang disimpan di cache
     */
    public static Bitmap saveImage(String url_str, InputStream is){
        // Writes the logo bytes to getCacheImageName(url_str) and returns the decoded Bitmap, or
        // null if decoding fails; a file that already exists is not rewritten, and the bitmap is
        // decoded straight from the stream.
        File cache = getCacheImageName(url_str);
        Bitmap result = null;
        if(cache.exists()){
            Log.d("CACHE", "Save Img cache but exists: " + cache.getName());
        	result = BitmapFactory.decodeStream(is);
        }else{
            try {
                // The read limit is the byte count available now plus 10; if the copy reads past
                // it, reset can throw, and the logo is then decoded from the file instead.
                if (is.markSupported())
                    is.mark(is.available() + 10);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                cache.createNewFile();

                FileOutputStream fo = new FileOutputStream( cache );
                int len;
                byte[] buff = new byte[6000];

                while((len = is.read(buff)) > 0){
                    fo.write(buff, 0, len);
                }

                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A logo cut off partway is not kept in the cache.
                cache.delete();
            }

            try {
                // A stream that can't be rewound is used up, so the logo is read from its file.
                if (!is.markSupported())
                    throw new IOException("mark not supported");
                is.reset();

                result = BitmapFactory.decodeStream(is);
                Log.d("IMG CACHE", "Markable SUCCESSS");
            } catch ( IOException e) {
                e.printStackTrace();

                // Kalo ambil image langsung dari inputStream Gagal, ambil lewat FIle
                if(cache.isFile())
                    result = BitmapFactory.decodeFile(cache.getAbsolutePath());

                Log.d("IMG CACHE", "Markable FAIL");
            }

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * file_name goes through the same naming as in saveImage, so the full logo path works here;
     * the result is null if there is no file or it can't be read.
     */
    public static Bitmap getCachedImage(String file_name){
        Bitmap result = null;
        File cache = getCacheImageName(file_name);

        if(cache.exists()){
            FileInputStream fi;
            try {
                fi = new FileInputStream(cache);
                result = BitmapFactory.decodeStream(fi);
                fi.close();
                Log.d("IMG CACHE LOADED", cache.getPath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Generate Nama File
     */
    public static File getCacheImageName(String url){
        // Only the last path segment is kept, so "/upload/a.png" and "/other/a.png" share the one
        // file a.png in img_dir.
        return new File( img_dir.getPath() + "/" + new File(url).getName() );
    }
}

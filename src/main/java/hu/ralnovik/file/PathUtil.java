/*
 * Converts a content or file URI into a filesystem path string. On KitKat and later, document URIs
 * from the external-storage, downloads and media providers are handled separately; the downloads
 * and media branches rewrite the URI for getDataColumn, which reads the "_data" column through the
 * content resolver. Other URIs fall through to a scheme check: content URIs are queried the same
 * way, file URIs return their path, and anything else gives null.
 */
package hu.ralnovik.file;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * Returns full path of a file (path from content URI)
 * TODO: Create tool for path from URI
 */
public class PathUtil {

    /**
     * Util method to expand the abbreviated documentId-based content URIs to their full paths
     * @param context context used for the content resolver
     * @param contentUri incoming Uri, e.g as an Intent data
     * @return the file path, or null if it cannot be resolved
     */
    @SuppressLint("NewApi")
    public static String getPath(final Context context, final Uri contentUri) throws URISyntaxException {

        // The version test runs first and short-circuits, so isDocumentUri is never called below
        // KitKat.
        final boolean isAbbriviated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context.getApplicationContext(), contentUri);

        // Working copy that the downloads branch may replace; the scheme checks at the end read
        // this, not contentUri.
        Uri uri = contentUri;

        // DocumentProvider
        if(isAbbriviated) {
            if (isExternalStorageDocument(contentUri)) { // ExternalStorageProvider

                final String docId = DocumentsContract.getDocumentId(contentUri);
                // Only the part after the first colon is appended below the external storage root;
                // the part before it is not used.
                final String[] split = docId.split(":");

                return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(contentUri)) { // DownloadsProvider

                final String id = DocumentsContract.getDocumentId(contentUri);
                if (! TextUtils.isEmpty(id)) {
                    // An id with the raw: prefix already holds a path, so stripping the prefix
                    // returns it, e.g. raw:/storage/a.kml gives /storage/a.kml.
                    if(id.startsWith("raw:")) {
                        return id.replaceFirst("raw:", "");
                    }
                    try {
                        // A numeric id is appended to the downloads URI and resolved by the
                        // content-scheme check below; a non-numeric id makes Long.valueOf throw,
                        // giving null.
                        uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }

            } else if (isMediaDocument(contentUri)) { // MediaProvider

                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                // The prefix picks the media table, e.g. image:42 gives type image and row id 42;
                // any other type leaves uri unchanged.
                final String type = split[0];

                switch(type) {
                    case("image"):
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case("video"):
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case ("audio"):
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {split[1]};

                return getDataColumn(context, uri, selection, selectionArgs);
            }
        }

        // Reached by non-document URIs, by rewritten download ids and by empty download ids, where
        // uri is still the original.
        if ("content".equalsIgnoreCase(uri.getScheme())) { // MediaStore (and general)
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) { // File
            return uri.getPath();
        }

        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the first row's _data value, or null when no row matches or any exception occurs,
     * such as a missing column or a query that returns no cursor.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,  String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection,  selectionArgs, null);
            int ColumnIndex = cursor.getColumnIndexOrThrow(column);
            if(cursor.moveToFirst()) {
                return cursor.getString(ColumnIndex);
            }
        } catch(Exception e) {
            //User picks different file (e.g. google drive, onedrive, etc) not mapped on device
        } finally {
            // Closing in finally releases the cursor on the return path and the exception path
            // alike.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}

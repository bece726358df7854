// Stand-in for the device's external storage documents provider (authority
// com.android.externalstorage.documents, part of the Android system), which Robolectric lacks.
// Its documents are the files under Environment.getExternalStorageDirectory(); a document id is
// "primary:" plus the path relative to it, as on a device. It answers the document, tree and
// children URIs of DocumentsContract. It is a plain ContentProvider because Robolectric's content
// resolver calls the query form that DocumentsProvider refuses. Only the tests that pick files
// through the Storage Access Framework register it.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * .../document/<id> gives that document, .../document/<id>/children the documents in it. A
     * tree URI reaches only its own tree.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        if (DocumentsContract.isTreeUri(uri) && !isInTree(DocumentsContract.getTreeDocumentId(uri), documentId)) {
            throw new SecurityException(documentId + " is not in the granted tree");
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        try {
            File file = file(documentId);
            if (!"children".equals(uri.getLastPathSegment())) {
                addRow(cursor, documentId, file);
                return cursor;
            }
            File[] children = file.listFiles();
            if (children == null) {
                return null;
            }
            Arrays.sort(children);
            String prefix = documentId.endsWith(":") ? documentId : documentId + "/";
            for (File child : children) {
                addRow(cursor, prefix + child.getName(), child);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeType(file(DocumentsContract.getDocumentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static boolean isInTree(String treeId, String documentId) {
        return documentId.equals(treeId) || documentId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/");
    }

    static File file(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith("primary:")) {
            throw new FileNotFoundException(documentId);
        }
        File file = new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        return file;
    }

    static String mimeType(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    static void addRow(MatrixCursor cursor, String documentId, File file) {
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, mimeType(file)).add(Document.COLUMN_FLAGS, 0)
                .add(Document.COLUMN_SIZE, file.length());
    }
}

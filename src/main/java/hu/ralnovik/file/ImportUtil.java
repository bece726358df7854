package hu.ralnovik.file;

import android.net.Uri;

import hu.ralnovik.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportUtil {

    /**
     * Copy input file to cache
     * @param inputUri content URI of the source file
     * @param outputFileName name of the file created in the cache directory
     * @return copied file
     * TODO: make async, call on GUI thread
     */
    public static File copyToCache(Uri inputUri, String outputFileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File outputFile = null;
        // Returns null when opening the input or copying fails; a partially written file is
        // deleted.
        try {
            inputStream = BaseApplication.getAppContext().getContentResolver().openInputStream(inputUri);
            outputFile = new File(BaseApplication.getAppContext().getCacheDir(), outputFileName);
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            // read() returns -1 at end of stream. A zero-byte read writes nothing and loops on.
            while((bytesRead = inputStream.read(buffer,0,buffer.length)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch(IOException e) {
            e.printStackTrace();
            if(outputFile != null) {outputFile.delete();}
            outputFile = null;
        } finally {
            try {
                // Both streams are closed in finally so they are released even when the copy
                // throws.
                if(inputStream != null) {inputStream.close();}
                if(outputStream != null) {outputStream.close();}
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return outputFile;
    }

}

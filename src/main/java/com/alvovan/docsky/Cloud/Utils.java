/*
 * Gathers unrelated static helpers: an email pattern, glucose unit conversion both ways, hiding
 * the soft keyboard, recursive deletion, zip extraction and a network check. LogThread is the one
 * stateful part. It is a worker thread that drains a shared queue of sample arrays and writes each
 * entry as a text file under pbgm_log on external storage, sleeping on a lock object while the
 * queue is empty.
 */
package com.alvovan.docsky.Cloud;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils
{
    /**
     * Matches a local part of 1 to 256 allowed characters, then '@', then a label starting with a
     * letter or digit, then one or more dot-separated labels. A domain with no dot never matches.
     * Use matcher(s).matches() to test the whole string; find() would also accept a match buried
     * in other text.
     */
    public static final Pattern EMAIL_ADDRESS = Pattern
            .compile( "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"							//-----------------------------------------------------user name
                    + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"										//--------------------------------------------------domain name
                    + "(\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
                    + ")+"
            );


    /**
     * Divides by 18 and rounds to one decimal place via the tenths: 100 gives 5.555..., times 10
     * is 55.55, which rounds to 56, so the result is 5.6.
     */
    public static float convert( int mgdl )
    {
        float tmp = mgdl/18.0f;
        return Math.round(tmp*10f)/10f;
    }

    /**
     * Multiplies by 18 and rounds to the nearest int: 5.6 gives 100.8, so 101, meaning a round
     * trip through both overloads need not return the start value. An int argument picks the other
     * overload.
     */
    public static int convert( float mmoll )
    {
        return Math.round(mmoll*18.0f);
    }

    /**
     * Does nothing when no view in the activity has focus, since the window token comes from the
     * focused view.
     */
    public static void hideSoftKeyboard( Activity activity )
    {
        InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService( Activity.INPUT_METHOD_SERVICE );
        View v = activity.getCurrentFocus();
        if( v != null ){
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Takes entries oldest first. A producer has to add to mLogDatas while holding its lock, then
     * call notify on syncObj while holding that lock, or an idle thread stays asleep.
     */
    public static class LogThread extends Thread
    {
        public static class LogData
        {
            /**
             * Names the output file inside pbgm_log; an existing file with that name is replaced.
             */
            String logName;
            short[] data;
            short[] data_dcTracking;
            short[] data_raw;
        }

        Object syncObj = new Object();
        FileWriter fw = null;

        ArrayList<LogData> mLogDatas = new ArrayList<LogData>();

        @Override
        public void run()
        {
            while( !interrupted() )
            {
                LogData logData = null;
                synchronized( mLogDatas ){
                    if( mLogDatas.size() > 0 ) {
                        // Removing under the list lock lets the file writing below run without
                        // holding it, so producers are not blocked during I/O.
                        logData = mLogDatas.remove(0);
                    }
                }

                if( logData!=null ){
                    try
                    {
                        File dir = new File( Environment.getExternalStorageDirectory(), "pbgm_log" );
                        if( dir.exists() )
                        {
                            if( !dir.isDirectory() )
                            {
                                Log.e("LogThread", "Log folder name is alread exists but it is not a folder!");
                                // Ends the thread, leaving any queued entries unwritten.
                                return;
                            }
                        }
                        else
                        {
                            dir.mkdir();
                        }
                        File fd = new File(dir, logData.logName);
                        if( fd.exists() )
                        {
                            fd.delete();
                        }
                        fw = new FileWriter( fd, false );	//create a new file

                        if( fw != null ){
                            // data_dcTracking and data_raw are read at the same index, so they
                            // must be at least as long as data. Each row is the three values, each
                            // followed by a comma, e.g. "12,-3,40,\n".
                            for( int tmp=0; tmp<logData.data.length; tmp++ ){
                                fw.write( new StringBuilder(Short.toString(logData.data[tmp])).append(',')
                                        .append(Short.toString(logData.data_dcTracking[tmp])).append(',')
                                        .append(Short.toString(logData.data_raw[tmp])).append(',')
                                        .append('\n').toString()
                                );
                            }
                            fw.close();
                        }
                    }
                    catch ( IOException e )
                    {
                        // A failed write drops only this entry; the loop goes on to the next.
                        e.printStackTrace();
                    }
                }
                else
                {
                    synchronized( syncObj ){
                        try
                        {
                            // An entry added since the check above has already notified.
                            if( mLogDatas.isEmpty() ) syncObj.wait();
                        }
                        catch ( InterruptedException e )
                        {
                            e.printStackTrace();
                            // wait clears the interrupt flag when it throws, so without this
                            // return the loop test would see no interrupt and keep running.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Works depth-first: each subfolder is emptied and removed whatever delDir says, and delDir
     * only decides whether the top folder itself goes. A missing folder is a no-op.
     */
    public static void deleteAllInDir( File folder, boolean delDir )
    {
        if ( folder.exists() )
        {
            File[] files = folder.listFiles();
            for ( File file : files )
            {
                if ( file.isDirectory() )
                {
                    deleteAllInDir(file, true);
                }
                else
                {
                    file.delete();
                }
            }

            if ( delDir )
                folder.delete();
        }
    }

    /**
     * Extracts every entry of zipFile under dest and returns true, or returns false on the first
     * exception, leaving entries already written in place. Entries whose file already exists are
     * skipped rather than overwritten.
     */
    public static boolean unZip( File zipFile, File dest )
    {
        try
        {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zipStream = new ZipInputStream(fis);
            ZipEntry zipEntry = null;

            while ((zipEntry = zipStream.getNextEntry()) != null)
            {
                String zipEntryName = zipEntry.getName();

                File file = new File( dest, zipEntryName );
                // skip entries that would land outside the destination folder
                String destPath = dest.getCanonicalPath() + File.separator;
                // For dest /a/b, an entry named ../x resolves to /a/x, which lacks the /a/b/
                // prefix; the trailing separator also stops /a/bc from passing.
                if( !file.getCanonicalPath().startsWith(destPath) )
                {
                    Log.w("unZip", "Entry outside target dir! Skip");
                    continue;
                }
                if( file.exists() )
                {
                    Log.w("unZip", "Already exist! Skip");
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                }
                else
                {
                    int size;
                    byte[] buffer = new byte[4096];

                    // The archive need not hold an entry for each folder.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((size = zipStream.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }

                    bos.flush();
                    bos.close();
                }
            }

            zipStream.close();
            fis.close();
        }
        catch ( Exception e )
        {
            Log.e("unZip", "unZip fail!!");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns false when there is no active network; the call needs the ACCESS_NETWORK_STATE
     * permission.
     */
    public static boolean checkConnectivity( Context context )
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return   activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}

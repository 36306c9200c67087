/*
 * Background thread that writes a list of AWLogData records to AutoWakeup.txt in external storage.
 * run deletes any old file, then writes a header with the first record's count and time range,
 * followed by one block per record with a 1-based index, time and sensor type. A null list leaves
 * no file; an empty list writes only the title line.
 */
package com.almero.app.autowakeup.logging;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class AWLogging extends Thread {

    private static final String LOG_FILE_NAME = "AutoWakeup.txt";
    private static final String TOTAL = " TOTAL = ";
    private static final String START_TIME = " START TIME : ";
    private static final String END_TIME = " END TIME   : ";
    private static final String INDEX = "  > INDEX : ";
    private static final String TIME = "  > TIME : ";
    private static final String SENSOR = "  > SENSOR(1:PROX, 2:ACCEL): ";
    private static final String SEPARATOR = "---------------------------------\n";
    private static final String START = "--  AUTO WAKEUP COUNT LOG  --\n\n";

    private final Context mContext;
    private final ArrayList<AWLogData> mList;

    public AWLogging(Context context, ArrayList<AWLogData> list) {
        mContext = context;
        mList = list;
    }

    private void print(ArrayList<AWLogData> list) {
        if (list != null) {
            File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
            // try-with-resources closes the writer even when a write fails; IO errors are only
            // printed.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {

                out.write(START);

                if (list.size() > 0) {
                    AWLogData data = list.get(0);

                    // Header values come from the first record only; getCount throws if that
                    // record's count was never set.
                    out.write(TOTAL + data.getCount() + "\n");
                    out.write(START_TIME + data.getStartTime() + "\n");
                    out.write(END_TIME + data.getEndTime() + "\n\n");

                    for(int index = 0; index < list.size(); index++) {
                        out.write(SEPARATOR);
                        // The index shown starts at 1.
                        out.write(INDEX + (index+1) + "\n");
                        out.write(TIME + list.get(index).getTime() + "\n");
                        out.write(SENSOR + list.get(index).getSensorType() + "\n\n");
                    }
                }

                out.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteLogFile() {
        File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public void run() {
        // Start the thread with start(), not run(), so the file work stays off the caller's
        // thread.
        deleteLogFile();
        print(mList);
    }
}

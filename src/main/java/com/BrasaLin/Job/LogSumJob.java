/*
 * Defines a job that sums the natural and base-10 logarithms of 1+i+j over an n by m grid, with n
 * and m read from the inherited parameter tree. Its parameter keys and title come from a labels
 * table that the static initializer builds once. The job polls the inherited cancelled flag, and
 * persistJob writes a job record file into the model manager's directory and stores that path in
 * the job's parameters.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/**
 * Job that sums the log / log10 of numbers over an n by m range
 */
@SuppressWarnings("CatchMayIgnoreException")
public class LogSumJob extends JobBase {

    public static void persistJob(LogSumJob job)
    {
        // Write job to cache
        try {
            String folder = ModelManager.getInstance().getDirectory();
            String fileName = folder + File.separator + labels[1];
            // The saved record is a newly constructed default JobRecord, so it has a new random
            // UUID and zeroed times rather than anything taken from job.
            JobRecord rec = new JobRecord();
            JobRecord.saveJob(fileName, rec);
            job.getParameters().string_put(labels[4], fileName);
        } catch (Exception ex) {
            // Failures are reported to ExceptionMonitor and swallowed, so the caller cannot tell
            // whether the file or the parameter was written.
            ExceptionMonitor.add(ex);
         }
    }

    @Override
    public ParameterTree getParameters()
    {
        try {
            // Each call rewrites these two entries before returning the shared tree, so any values
            // set earlier under the same keys are replaced.
            parameters.int_put(labels[6], 2000);
            parameters.int_put(labels[5], 1000000);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return parameters;
    }

    @Override
    public String getTitle() {
        return labels[2];
    }

    @Override
    public void run() throws Exception {
        try {
            // 2000 and 1000000 are passed as the fallback values for n and m.
            int n = parameters.int_get(labels[0], 2000);
            int m = parameters.int_get(labels[3], 1000000);
            double sumLog = 0;
            double sumLog10 = 0;
            for (int i = 1; i <= n; i++) {
                // Cancellation is checked only once per outer row, so a stop request takes effect
                // only after the current inner sweep of m-1 terms finishes.
                if (cancelled) {
                    return;
                }
                for (int j = 1; j < m; j++) {
                    sumLog += Math.log(1.0 + i + j);
                    sumLog10 += Math.log10(1.0 + i + j);
                    // Repeated division by ten keeps each sum at or below 1e10; for example,
                    // 2.5e10 becomes 2.5e9 after one pass.
                    while (sumLog > 10000000000.0) {
                        sumLog = sumLog / 10.0;
                    }
                    while (sumLog10 > 10000000000.0) {
                        sumLog10 = sumLog10 / 10.0;
                    }
                }
            }

            return;
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void stop() {

    }
    private static Exception passThrough(Exception e) {
        return e;
    }


    private static final String[] labels;

    static
    {
        String[] strings = new String[7]; java.util.Arrays.fill(strings, "");

        int count = 0;
        String temp = "";
        int length = temp.length();
        int index = 5;
        int key = 119;
        boolean secondPart = false;
        int i = -1;
        while (!temp.isEmpty()) {
            i++;
            char[] input = temp.substring(i, i + index).toCharArray();
            for (int j = 0, len = input.length; j < len; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                input[j] = (char)(input[j] ^ (key ^ mask));
            }
            strings[count++] = new String(input).intern();
            i += index;
            if (i < length) {
                // Each chunk is followed by the length of the next one
                index = temp.charAt(i);
            } else if (!secondPart) {
                // Once the first data string is used up, the loop restarts one time with a new key
                // and a chunk length of 5; when that second string is used up, the loop breaks.
                temp = "";
                length = temp.length();
                index = 5;
                key = 110;
                i = -1;
                secondPart = true;
            } else {
                break;
            }
        }

        labels = strings;
    }
}

package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Serialized record of job
 */
@SuppressWarnings("StringOperationCanBeSimplified")
public class JobRecord {

    JobState state = JobState.Created;
    /**
     * When job actually started
     */
    Date startTime;
    /**
     * When job ended (success or failure)
     */
    Date endTime;
    /**
     * When job was created
     */
    Date createdTime;
    /**
     * Whether job was completed successfully
     */
    boolean succeeded;
    double progress;
    Date stopTime;
    String uuid;
    String name;
    /**
     * Exception that stopped job, if any
     */
    Exception error;
    String message;
    ArrayList<Interval> intervals;

    /**
     * New, default job
     */
    public JobRecord() {
        succeeded = false;
        progress = 0.0;
        uuid = "";
        name = "";
        error = null;
        message = "";
        intervals = new ArrayList<>();

        createdTime = new Date();
        startTime = new Date();
        endTime = new Date();
        stopTime = new Date();

        // Clear the job times
        startTime.setTime(0);
        startTime.setTime(0);
        endTime.setTime(0);
        stopTime.setTime(0);
        UUID uuidID = UUID.randomUUID();
        uuid = uuidID.toString();
    }

    @Override
    public String toString() {
        return strings[2];
    }

    /**
     * Name of job, if any
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of job, if any
     *
     * @param value Job name
     */
    public void setName(String value) {
        name = value;
    }

    /**
     * Current job state
     *
     * @return Current state
     */
    public JobState getState() {
        return state;
    }

    /**
     * Set current job state
     *
     * @param value New state
     */
    public void setState(JobState value) {
        state = value;
    }

    /**
     * Gets exception history for job
     *
     * @return exception; null for none
     */
    public Exception getError() {
        return error;
    }

    /**
     * Stores an exception in the job error history
     *
     * @param value Exception
     */
    public void setError(Exception value) {
        error = value;
    }

    /**
     * Last message posted by job
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Arraylist history of job calculation period(s) (for possible pauses) specified
     * in start/end dates and times
     *
     * @return Intervals
     */
    public ArrayList<Interval> getIntervals() {
        return intervals;
    }

    /**
     * Date/time job was created
     *
     * @return Job creation date/time
     */
    public Date getCreatedTime() {
        return createdTime;
    }

    /**
     * Date/time job was actually started and if running, still should be
     *
     * @return Job start date/time
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Set job start date/time
     *
     * @param value Job start date/time
     */
    public void setStartTime(Date value) {
        startTime = value;
    }

    /**
     * Date/time job last ended
     *
     * @return Job end date/time
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Sets date/time job last ended
     *
     * @param value Date/time
     */
    public void setEndTime(Date value) {
        endTime = value;
    }

    /**
     * Date/time of the last progress update
     *
     * @return Stop date/time
     */
    public Date getStopTime() {
        return stopTime;
    }

    /**
     * Updates the job progress value (in percent) and the stop time at the same
     * time
     *
     * @param value Progress in percent
     * @param stopTime Stop time for progress record
     */
    public void updateProgress(double value, Date stopTime) {
        progress = value;
        this.stopTime = stopTime;
    }

    /**
     * Gets the job progress value in percent
     *
     * @return Progress in percent
     */
    public double getProgress() {
        return progress;
    }


    private static final String[] strings;

    static {
        String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 4;
        int key = 61;
        boolean secondPart = false;
        int pos = -1;
        while (!data.isEmpty()) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // Each chunk is followed by the length of the next one
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                length = data.length();
                chunkLength = 8;
                key = 47;
                pos = -1;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public static void log(String caller, String message) {
        return ;
    }

    private static Exception passThrough(java.lang.Exception ex) {
        return ex;
    }

    static int fileMagic = 0xf371;
    static HashMap<String, String> internedStrings = new HashMap<>();


    public static String intern2(String string) {
        synchronized (internedStrings) {
            String match = internedStrings.get(string);
            if (match == null) {
                match = string;
                internedStrings.put(match, match);
            }
            return match;
        }
    }

    /**
     * Loads a serialized job from disk
     *
     * @param fl File
     * @return Job object constructed from file; null if the file is too short or
     * its header or trailer magic doesn't match
     * @throws Exception if the file cannot be read
     */
    public static JobRecord loadJob(String fl) throws Exception {

        FileInputStream fis = null;
        try {
            JobRecord item = new JobRecord();
            File file = new File(fl);
            fis = new FileInputStream(fl);
            int length = (int) file.length();
            if (length < 6 * 8) {
                fis.close();
                return null;
            }
            byte[] fileBuffer = new byte[length];
            int readSize = fis.read(fileBuffer, 0, length);
            if (readSize != length) {
                fis.close();
                return null;
            }
            fis.close();
            fis = null;

            ByteArrayInputStream byteStream = new ByteArrayInputStream(fileBuffer);
            DataInputStream reader = new DataInputStream(byteStream);

            // Check the headers
            int headerMagic = reader.readInt();
            if (headerMagic != fileMagic) {
                return null;
            }
            // Check the trailer
            reader.reset();
            reader.skipBytes(length - 4);
            headerMagic = reader.readInt();
            if (headerMagic != fileMagic) {
                return null;
            }
            reader.reset();

            headerMagic = reader.readInt();
            if (headerMagic != fileMagic) {
                throw new Exception(strings[1] + fl);
            }

            // UUID
            item.uuid = reader.readUTF();

            item.name = reader.readUTF();
            String temp = reader.readUTF();
            item.state = JobState.valueOf(temp);
            long createdTime = reader.readLong();
            long startTime = reader.readLong();
            long endTime = reader.readLong();
            long stopTime = reader.readLong();
            item.createdTime = new Date(createdTime);
            item.startTime = new Date(startTime);
            item.endTime = new Date(endTime);
            item.stopTime = new Date(stopTime);
            item.succeeded = reader.readBoolean();
            item.progress = reader.readDouble();
            item.message = reader.readUTF();
            int numIntervals = reader.readInt();
            for (int i = 0; i < numIntervals; i++) {
                long start = reader.readLong();
                long end = reader.readLong();
                Interval interval = new Interval(start, end);
                item.intervals.add(interval);
            }
            boolean errorSet = reader.readBoolean();
            // Raw exception history
            if (errorSet) {
                int errorLen = reader.readInt();
                byte[] buffer = new byte[errorLen];
                reader.read(buffer, 0, errorLen);
                ByteArrayInputStream bufStream
                        = new ByteArrayInputStream(buffer);
                ObjectInputStream reader2 = new ObjectInputStream(bufStream);
                Object errObj = reader2.readObject();
                item.error = (Exception) errObj;
            }
            headerMagic = reader.readInt();
            if (headerMagic != fileMagic) {
                return null;
            }
            return item;
        } catch (Exception serverException) {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception dsmException) {
                throw passThrough(dsmException);
            }
            ExceptionMonitor.add(serverException);
            throw serverException;
        }
    }

    /**
     * Record most recent message posted by a job
     *
     * @param strMessage String posted by job
     * @param date Date/time posted by job
     */
    public void recordMessage(String strMessage, Date date) {
        TimedNote tmd = new TimedNote(strMessage, date.getTime());
        message = strMessage;
    }

    /**
     * Adds a calculation time interval to job interval history
     *
     * @param lngStart Job start time
     * @param lngFinish Job end time
     */
    public void addInterval(long lngStart, long lngFinish) {
        Interval interval = new Interval(lngStart, lngFinish);
        intervals.add(interval);
    }

    /**
     * Job UUID
     *
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Whether job is completed successfully
     *
     * @return Completed success
     */
    public boolean getSucceeded() {
        return succeeded;
    }

    /**
     * Set completed success indicator for job
     *
     * @param value Completed success
     */
    public void setSucceeded(boolean value) {
        succeeded = value;
    }

    /**
     * Current job state
     *
     * @return State
     */
    public JobState getCurrentState() {
        return state;
    }

    /**
     * Set current job state
     *
     * @param value Job state
     */
    public void setCurrentState(JobState value) {
        state = value;
    }

    /**
     * Saves a job to disk
     *
     * @param fl File
     * @param job Job object
     * @throws Exception if disk write fails
     */
    public static void saveJob(String fl, JobRecord job) throws Exception {
        FileOutputStream fos = null;
        try {
            int i;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteStream);
            dos.writeInt(fileMagic);
            // UUID
            dos.writeUTF(job.getUuid());
            // Name
            dos.writeUTF(job.getName());
            // State
            dos.writeUTF(job.getCurrentState().toString());
            // Created time
            dos.writeLong(job.getCreatedTime().getTime());
            // Start time
            dos.writeLong(job.getStartTime().getTime());
            // End time
            dos.writeLong(job.getEndTime().getTime());
            // Stop time
            dos.writeLong(job.getStopTime().getTime());
            dos.writeBoolean(job.getSucceeded());
            dos.writeDouble(job.getProgress());
            // Message
            dos.writeUTF(job.getMessage());
            int numIntervals = job.getIntervals().size();
            dos.writeInt(numIntervals);
            for (i = 0; i < numIntervals; i++) {
                Interval interval = job.getIntervals().get(i);
                dos.writeLong(interval.start);
                dos.writeLong(interval.end);
            }
            boolean errorSet = (job.error != null);
            dos.writeBoolean(errorSet);
            if (errorSet) {
                ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
                ObjectOutputStream writer = new ObjectOutputStream(bufStream);
                writer.writeObject(job.error);
                writer.close();
                byte[] buffer = bufStream.toByteArray();
                int errorLen = buffer.length;
                dos.writeInt(errorLen);
                dos.write(buffer);
            }
            dos.writeInt(fileMagic);
            dos.close();
            // Write to a temporary file first, then copy it over the target
            String strFolder = fl;
            String strOut = fl + strings[0];
            File outFile = new File(strOut);

            // Pick a temporary file name that doesn't exist yet
            int fileCount = 1;
            while (outFile.exists()) {
                String text = Integer.toString(fileCount);
                strOut = strFolder + strings[3] + text;
                outFile = new File(strOut);
                fileCount++;
            }
            byte[] buffer = byteStream.toByteArray();
            fos = new FileOutputStream(strOut);
            fos.write(buffer, 0, buffer.length);
            fos.close();
            fos = null;
            Path source = Paths.get(strOut);
            Path destination = Paths.get(strFolder);
            CopyOption[] options = {StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};
            Files.copy(source, destination, options);
            outFile.delete();
        } catch (Exception serverException) {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception dsmException) {
                throw passThrough(dsmException);
            }
            ExceptionMonitor.add(serverException);
            throw serverException;
        }
    }

}

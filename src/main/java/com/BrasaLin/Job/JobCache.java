/*
 * Keeps an in-memory map of job records loaded from files in a cache directory, and tells
 * listeners when those records change. The constructor scans once, then a timer calls
 * rescanDirectory every five seconds. Each scan reloads only files modified since the previous
 * scan, stores every loaded record by its uuid, and passes the old and new record to
 * notifyListeners. Per-job registrations hear about every change, while finish listeners are
 * called only when a job moves into a finished state, and they receive the parsed job log. The
 * cleanup helpers delete a job's config, log, temp file and data folder at paths supplied by
 * JobManager, and most public methods synchronize on the instance, which the timer thread also
 * locks while scanning.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class JobCache 
{

	String                       cachePath;
	Timer                        timer;
	/**
	 * Start time of the last scan; files modified before it are skipped, and the epoch value
	 * forces every file to be reloaded.
	 */
	Date                         lastScan;
	/**
	 * Number of directory entries seen by the last scan, directories included; a change in this
	 * count triggers pruning.
	 */
	int                          fileCount;
	File                         cacheDir;
	HashMap<String, JobRecord>   jobs;
	/**
	 * Per-job listeners; a registration whose uuid is the empty string matches every change.
	 */
	ArrayList<JobRegistration>   registrations;
	ArrayList<JobListener>       listeners;

	public JobCache(String cachePath)
	{
		try
		{
			this.cachePath = cachePath;
			this.cacheDir = new File(cachePath);
			this.jobs = new HashMap<String, JobRecord>();
			this.registrations = new ArrayList<JobRegistration>();
			this.listeners = new ArrayList<JobListener>();
			this.timer = new Timer();
			this.lastScan = new Date(0);
			this.fileCount = 0;
			// Scanning before the timer starts lets getJob answer at once after construction; the
			// timer's first run comes five seconds later.
			this.rescanDirectory();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					rescanDirectory();
				}
			};
			this.timer.scheduleAtFixedRate(task, 5000, 5000);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public synchronized JobRecord getJob(String uuid)
	{
		return jobs.get(uuid);
	}
	
	/**
	 * Writes a one-byte file at the job's temp path unless one exists; cleanupStaleJobs later
	 * finds such files by suffix and cancels or removes the matching job.
	 */
	public void createPlaceholder(String uuid)
	{
		try
		{
			String tempPath = JobManager.getInstance().getJobTempPath(uuid);
			File file = new File(tempPath);
			if (!file.exists())
			{
				FileOutputStream fos = new FileOutputStream(tempPath);
				fos.write('*');
				fos.close();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * A Working job is only marked with a placeholder and keeps its record in the map; any other
	 * job loses its record, its config file and its log.
	 */
	public synchronized void removeJob(String uuid)
	{
		try
		{
			String configPath =  JobManager.getInstance().getJobConfigPath(uuid);
			String logPath = JobManager.getInstance().getJobLogPath(uuid);
			File   configFile = new File(configPath);
			File   logFile =  new File(logPath);
			JobRecord record = null;
			record = jobs.get(uuid);
			if (record != null)
			{
				if (record.getState() == JobState.Working)
				{
					// a working job can't be removed yet, so a placeholder file marks it for later cleanup
					createPlaceholder(uuid);
					return;
				}
			}
			jobs.remove(uuid);
			if (configFile.exists())
				configFile.delete();
			if (logFile.exists())
				logFile.delete();
			jobs.remove(uuid);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}	
	}
	
	/**
	 * Filters on getCurrentState rather than getState, sorts with JobComparator and returns only
	 * uuids, giving an empty list when nothing matches.
	 */
	public synchronized ArrayList<String> listJobsByState(JobState state)
	{
		ArrayList<String> results = new ArrayList<String>();
		ArrayList<JobRecord> sortedJobs = new ArrayList<JobRecord>();
		Collection<JobRecord> col = jobs.values();
		Iterator<JobRecord> iter = col.iterator();
		while(iter.hasNext())
		{
			JobRecord record = iter.next();
			JobState currentState = record.getCurrentState();
			if (currentState == state)
				sortedJobs.add(record);
		}
		Collections.sort(sortedJobs, new JobComparator());
		for (JobRecord record : sortedJobs)
		{
			String uuid = record.getUuid();
			results.add(uuid);
		}
		return results;
	}

	public synchronized ArrayList<String> listAllJobNames()
	{
		ArrayList<String> results = new ArrayList<String>();
		ArrayList<JobRecord> sortedJobs = new ArrayList<JobRecord>();
		Collection<JobRecord> col = jobs.values();
		Iterator<JobRecord> iter = col.iterator();
		while(iter.hasNext())
		{
			JobRecord record = iter.next();
			sortedJobs.add(record);
		}
		Collections.sort(sortedJobs, new JobComparator());
		for (JobRecord record : sortedJobs)
		{
			String uuid = record.getUuid();
			results.add(uuid);
		}
		return results;
	}

	/**
	 * A call with an empty uuid and null records announces a bulk change: only empty-uuid
	 * registrations receive it, and the null newRecord ends the method before the finish listeners
	 * run.
	 */
	public synchronized void notifyListeners(String uuid, JobRecord oldRecord, JobRecord newRecord)
	{
		try
		{
			for (int i = 0; i < registrations.size(); i++)
			{
				try
				{
					JobRegistration registration = registrations.get(i);
					if (registration.uuid.equals("") || registration.uuid.equals(uuid))
						registration.listener.onJobChanged(uuid, oldRecord, newRecord);
				}
				catch (Exception ex)
				{
					// A failing listener is logged here so the remaining registrations are still
					// called.
					ExceptionMonitor.add(ex);
				}
			}
			
			if (newRecord == null)
				return;

			// finish listeners only hear about a known job that has just finished
			boolean loadLog = false;
			if (newRecord.getState() == JobState.FinishedSuccess || newRecord.getState() == JobState.FinishedFailure)
				loadLog = true;
			else
				return;

			if (oldRecord == null)
				return;
			if (oldRecord.getState() == JobState.FinishedSuccess || oldRecord.getState() == JobState.FinishedFailure ||
				oldRecord.getState() == JobState.FinishedSuccess)
				return;
			
			// If reading the log fails, log stays null and listeners are still called with null.
			ParameterTree log = null;
			if (loadLog)
			{
				try
				{
					String logPath = JobManager.getInstance().getJobLogPath(newRecord.getUuid());
					log = new ParameterTree();
					log.read(logPath);
				}
				catch (Exception ex)
				{
					ExceptionMonitor.add(ex);
				}
			}
			
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					JobListener listener = listeners.get(i);
					listener.onJobFinished(newRecord, log);
				}
				catch (Exception ex)
				{
					ExceptionMonitor.add(ex);
				}
			}
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public synchronized void removeListener(JobListener listener)
	{
		try
		{
			listeners.remove(listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Duplicates are rejected by equals through hasListener, so each listener is called at most
	 * once per finish.
	 */
	public synchronized void addListener(JobListener listener)
	{
		try
		{
			
			if (!hasListener(listener))
				listeners.add(listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public synchronized boolean hasListener(JobListener listener)
	{
		try
		{
			return listeners.contains(listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	
	/**
	 * The uuid is compared by equals but the listener by identity, so two equal but distinct
	 * listener objects count as different registrations.
	 */
	public synchronized boolean hasRegistration(String uuid, JobListener2 listener)
	{
		try
		{
			for (int i = 0; i < registrations.size(); i++)
			{
				JobRegistration registration = registrations.get(i);
				if (registration.uuid.equals(uuid))
				{
					if (listener == registration.listener)
						return true;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	
	public synchronized void addRegistration(String uuid, JobListener2 listener)
	{
		try
		{
			if (hasRegistration(uuid, listener))
				return;
			JobRegistration reg = new JobRegistration(uuid, listener);
			registrations.add(reg);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Matches are collected first and removed afterwards, so no registration is skipped by indexes
	 * shifting mid-loop.
	 */
	public synchronized void removeRegistrations(JobListener2 listener)
	{
		try
		{
			ArrayList<JobRegistration> toRemove = new ArrayList<JobRegistration>();
			for (int i = 0; i < registrations.size(); i++)
			{
				JobRegistration registration = registrations.get(i);
				if (listener == registration.listener)
					toRemove.add(registration);
			}
			for (int i = 0; i < toRemove.size(); i++)
			{
				JobRegistration reg = toRemove.get(i);
				registrations.remove(reg);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Removes children depth-first, because a directory can only be deleted once it is empty;
	 * listFiles returning null means root is not a listable directory, so it is deleted as a plain
	 * file.
	 */
	public static void deleteRecursively(File root)
	{
		try
		{
			if (root == null)
				return;
	        File[] allContents = root.listFiles();
	        boolean rootRemoved = false;
	        if (allContents == null)
	        	root.delete();
	        else
	        {
		        for (int i = 0; i < allContents.length; i++)
		        {
		        	File file = allContents[i];
		            if (file.isDirectory()) 
		                JobCache.deleteRecursively(file);
		            else
		            	file.delete();
		        }
		        rootRemoved = root.delete();
	        }
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Package-private helper that removes every file of one job, reading the log before deleting
	 * it because the log holds the path of the job's data folder.
	 */
	void deleteJobFiles(String uuid)
	{
		try
		{
			String dataFolder =  "";
			String logPath = JobManager.getInstance().getJobLogPath(uuid);
			String workingFile = JobManager.getInstance().getJobTempPath(uuid);
			String configPath = JobManager.getInstance().getJobConfigPath(uuid);
			File workingFileObj = new File(workingFile);
			File logObj = new File(logPath);
			File configObj = new File(configPath);
			workingFileObj.delete();
			if (logObj.exists())
			{
				ParameterTree t = new ParameterTree();
				t.read(logPath);
				logObj.delete();
				dataFolder = t.string_get(encodedStrings[2], "");
			}
			
			// The length guard keeps an empty or one-character value, such as a lone root
			// separator, away from deleteRecursively.
			if (dataFolder.length() > 1)
			{
				File dataFolderObj = new File(dataFolder);
				if (dataFolderObj.exists())
					JobCache.deleteRecursively(dataFolderObj);
			}
			if (configObj.exists())
				configObj.delete();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * For each file carrying the marker suffix, the uuid is its name with another table suffix
	 * stripped. A job with a live thread is cancelled and deleted; otherwise its files are deleted
	 * only if its record is finished. The method is not synchronized and only locks through
	 * getJob.
	 */
	void cleanupStaleJobs()
	{
		try
		{
			File[] allFiles = cacheDir.listFiles();
			for (int i = 0; i < allFiles.length; i++)
			{
				if (!allFiles[i].isFile())
					continue;
				String path = allFiles[i].getPath();
				try
				{
					if (path.endsWith(encodedStrings[0]))
					{
						File workingFile = new File(path);
						String removeUUID = workingFile.getName();
						removeUUID = removeUUID.replace(encodedStrings[1], "");
						JobRegistry registry = (JobRegistry)JobManager.getInstance().getRegistry();
						JobThread thread = registry.getThread(removeUUID);
						if (thread != null)
						{
							// The marker is deleted first, so a later pass does not handle this
							// job again.
							workingFile.delete();
							JobBase job = thread.getJob();
							if (job != null)
								job.setCancelled(true);
							try
							{
								// Waits up to one second for the cancelled job to stop by itself
								// before interrupting the thread.
								thread.join(1000);
								for (int j = 0; j < 10 && thread.isAlive(); j++)
								{
									thread.interrupt();
								}
							}
							catch (Exception ex)
							{
								ExceptionMonitor.add(ex);
							}
							deleteJobFiles(removeUUID);
							continue;
						}
					
						JobRecord record = getJob(removeUUID);
						if (record != null)
						{
							if (record.getCurrentState() == JobState.FinishedFailure || record.getCurrentState() == JobState.FinishedHalted || record.getCurrentState() == JobState.FinishedSuccess)
								deleteJobFiles(removeUUID);
						}
					}
				}
				catch (Exception ex)
				{
					ExceptionMonitor.add(ex);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Drops records whose config file no longer exists, collecting keys first because removing
	 * from the map while iterating its key set would throw ConcurrentModificationException.
	 */
	synchronized void pruneMissingJobs()
	{
		try
		{
			ArrayList<String> toRemove = new ArrayList<String>();
			Set<String> keys = jobs.keySet();
			Iterator<String> iter = keys.iterator();
			boolean fileExists = false;
			while (iter.hasNext())
			{
				String uuid = iter.next();
				String filePath = JobManager.getInstance().getJobConfigPath(uuid);
				File file = new File(filePath);
				fileExists = file.exists();
				if (!fileExists)
					toRemove.add(uuid);
			}
			
			iter = toRemove.iterator();
			while (iter.hasNext())
			{
				String uuid = iter.next();
				jobs.remove(uuid);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Resetting lastScan to the epoch makes the next rescan reload every file, which refills the
	 * cleared map.
	 */
	public synchronized void clear()
	{
		lastScan = new Date(0);
		jobs.clear();
	}
	
	/**
	 * Reloads changed job files, and after a change in the entry count prunes records whose config
	 * file is gone.
	 */
	synchronized void rescanDirectory()
	{
		try
		{
			// The previous scan time is kept before lastScan moves. For example, if the last scan
			// started at 1000 ms, a file modified at 1500 is reloaded and one modified at 900 is
			// skipped. A file changed during this scan is seen next time, because lastScan is set
			// at the start.
			long lastscanMillis = lastScan.getTime();
			int previousFileCount = fileCount;
			lastScan = new Date();
			File[] allFiles = cacheDir.listFiles();
			if (allFiles == null)
			{
				if (fileCount != 0)
				{
					jobs.clear();
					notifyListeners("", null, null);
				}
				fileCount = 0;
			}
			for (int i = 0; i < allFiles.length; i++)
			{
				if (!allFiles[i].isFile())
					continue;
				
				String path = allFiles[i].getPath();
				String ext = encodedStrings[3];
				if (path.endsWith(ext))
				{
					
					File file = new File(path);
					long fileTime = file.lastModified();
					if (fileTime < lastscanMillis)
						continue;
					try
					{
						// A null result from loadJob is skipped, so the map keeps any earlier
						// record for that uuid.
						JobRecord job = JobRecord.loadJob(path);
						if (job != null)
						{
							String uuid = job.getUuid();
							JobRecord old = jobs.put(uuid, job);
							notifyListeners(uuid, old, job);
						}
					}
					catch (Exception ex)
					{
						ExceptionMonitor.add(ex);
					}
				}
			}
			// Any change in entry count, for example 12 entries falling to 11 after a deletion,
			// prunes missing jobs and sends an empty-uuid broadcast.
			if (allFiles.length != fileCount)
			{
				pruneMissingJobs();
				notifyListeners("", null, null);
			}
			fileCount = allFiles.length;
			lastScan = new Date();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Table built once by the static initializer; its entries serve as the marker suffix, the
	 * suffix stripped from marker names, the log key for the data folder, and the job-file
	 * extension.
	 */
	private static final String[]    encodedStrings;
	/**
	 * Each entry is read as a run of characters, and every character is XORed with the key
	 * combined with one of seven masks chosen by its position modulo 7. The first source is read
	 * with a starting length of five and key 47, the second with seven and key 9, and every later
	 * length is read from the character after the previous entry. Decoding stops after the second
	 * source is used up, and each entry is interned.
	 */
	static
	{
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLen = source.length();
		int len = 5;
		int pos = -1;
		int key = 47;
		boolean secondPart = false;

		// each entry is a length char followed by that many chars, xored with the key and a 7-step mask
		while (!source.isEmpty())
		{
			pos++;
			char[] chars = source.substring(pos, pos + len).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 96;
						break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += len;
			if (pos < sourceLen)
			{
				len = source.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			source = "";
			sourceLen = source.length();
			len = 7;
			pos = -1;
			key = 9;
			secondPart = true;
		}
		encodedStrings = decoded;
	}
}

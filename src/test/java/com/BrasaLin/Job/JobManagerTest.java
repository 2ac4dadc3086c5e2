/*
 * Tests jobs at three levels: records saved and loaded from files, a cache that lists records in a
 * folder by state and tells its listeners, and the manager that runs a named job class on a
 * thread. A temporary home is set once before all tests, so every record path comes from that
 * folder. CountJob is the job under test; it returns its limit or throws on a negative one. One
 * test lists the cache from the main thread while a second thread keeps clearing and rescanning
 * it.
 */
package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs: records on disk, the cache that lists them and tells listeners, and running a job. */
class JobManagerTest {

	static Path home;

	/** A job that counts to its limit, or fails on a negative one. */
	public static class CountJob extends JobBase {
		@Override
		public String getTitle() {
			return "count";
		}

		@Override
		public void run() throws Exception {
			// The limit comes from the limit parameter, 3 if unset.
			int limit = parameters.int_get("limit", 3);
			if (limit < 0) {
				throw new Exception("negative limit");
			}
			setResult(limit);
		}

		@Override
		public void stop() {
			// Stopping only marks the job cancelled; run has no loop to break.
			setCancelled(true);
		}
	}

	@BeforeAll
	static void customHome() throws Exception {
		// The manager is a singleton, so the custom home set here holds for every test in the
		// class.
		home = Files.createTempDirectory("jobs");
		JobManager.getInstance().setCustomHome(home.toString());
	}

	/** The record file names carry hidden suffixes: a record is saved over an existing file. */
	static String newRecordFile(JobRecord record) throws Exception {
		String path = JobManager.getInstance().getJobConfigPath(record.getUuid());
		// A one-byte file is written first so that saveJob writes over an existing file.
		Files.write(Path.of(path), new byte[] {'*'});
		JobRecord.saveJob(path, record);
		return path;
	}

	@Test
	void runJobRunsTheNamedJobAndRecordsItsEnd() throws Exception {
		JobRecord record = new JobRecord();
		record.setName("counting");
		String path = newRecordFile(record);
		JobManager.getInstance().runJob(record.getUuid(), CountJob.class.getName());
		// The thread may already be gone from the registry, so join is only used when one is
		// found, with a limit of 10 seconds.
		JobThread thread = ((JobRegistry) JobManager.getInstance().getRegistry()).getThread(record.getUuid());
		if (thread != null) {
			thread.join(10000);
		}
		// The record is reloaded from disk, so the end state, success flag, name and the one
		// interval were all saved by the run.
		JobRecord done = JobRecord.loadJob(path);
		assertEquals(JobState.FinishedSuccess, done.getState());
		assertTrue(done.getSucceeded());
		assertEquals("counting", done.getName());
		assertEquals(1, done.getIntervals().size());
	}

	@Test
	void runJobRefusesMissingRecordsAndNonJobClasses() throws Exception {
		// An unknown id and a class that is not a job both throw.
		assertThrows(Exception.class, () -> JobManager.getInstance().runJob("no-such-job", CountJob.class.getName()));
		JobRecord record = new JobRecord();
		newRecordFile(record);
		assertThrows(Exception.class, () -> JobManager.getInstance().runJob(record.getUuid(), String.class.getName()));
	}

	@Test
	void cacheListsRecordsByStateAndTellsFinishListenersOnce() throws Exception {
		JobRecord working = new JobRecord();
		working.setState(JobState.Working);
		newRecordFile(working);
		// The cache reads the folder that holds the record files.
		JobCache cache = new JobCache(new File(JobManager.getInstance().getJobConfigPath(working.getUuid())).getParent());
		assertTrue(cache.listAllJobNames().contains(working.getUuid()));
		assertTrue(cache.listJobsByState(JobState.Working).contains(working.getUuid()));
		assertFalse(cache.listJobsByState(JobState.FinishedSuccess).contains(working.getUuid()));

		List<String> changed = new ArrayList<>();
		List<JobRecord> finished = new ArrayList<>();
		cache.addRegistration(working.getUuid(), (uuid, oldJob, newJob) -> changed.add(uuid));
		cache.addListener((job, log) -> finished.add(job));

		JobRecord done = new JobRecord();
		done.setState(JobState.FinishedSuccess);
		// The first call moves the record from Working to FinishedSuccess; the second repeats an
		// already finished state; the third uses another id.
		cache.notifyListeners(working.getUuid(), working, done);
		cache.notifyListeners(working.getUuid(), done, done);
		cache.notifyListeners("other", working, working);
		// The registration for this id hears both of its calls and not the one for other.
		assertEquals(List.of(working.getUuid(), working.getUuid()), changed);
		// The finish listener hears only the first change into a finished state, so it gets done
		// once.
		assertEquals(List.of(done), finished);
	}

	/** The cache can be listed by state while another thread rescans its folder. */
	@Test
	void cacheListsByStateWhileAnotherThreadRescans() throws Exception {
		Path dir = Files.createTempDirectory("rescan");
		for (int i = 0; i < 20; i++) {
			JobRecord record = new JobRecord();
			Path path = dir.resolve(record.getUuid());
			Files.write(path, new byte[] {'*'});
			JobRecord.saveJob(path.toString(), record);
		}
		JobCache cache = new JobCache(dir.toString());
		// The second thread clears and rescans 2000 times while the main thread keeps listing; the
		// test passes if the listing never throws.
		Thread rescans = new Thread(() -> {
			for (int i = 0; i < 2000; i++) {
				cache.clear();
				cache.rescanDirectory();
			}
		});
		rescans.start();
		try {
			while (rescans.isAlive()) {
				cache.listJobsByState(JobState.Working);
			}
		} finally {
			rescans.join();
		}
	}

	@Test
	void tasksAreAddedAndRemoved() {
		JobListener task = (job, log) -> { };
		JobManager manager = JobManager.getInstance();
		manager.addTask(task);
		assertTrue(manager.hasTask(task));
		manager.removeTask(task);
		assertFalse(manager.hasTask(task));
	}

	@Test
	void recordsKeepTheirFieldsOnDisk() throws Exception {
		JobRecord record = new JobRecord();
		record.setName("kept");
		record.setState(JobState.FinishedFailure);
		record.setError(new Exception("broken"));
		// One interval from 5 to 9 is added, and its end must survive the round trip.
		record.addInterval(5, 9);
		JobRecord loaded = JobRecord.loadJob(newRecordFile(record));
		assertNotNull(loaded);
		assertEquals(record.getUuid(), loaded.getUuid());
		assertEquals(JobState.FinishedFailure, loaded.getState());
		assertEquals("broken", loaded.getError().getMessage());
		assertEquals(9, loaded.getIntervals().get(0).end);
		Path shortFile = home.resolve("short");
		Files.write(shortFile, new byte[] {1, 2, 3});
		// A three-byte file is not a record, and loadJob returns null for it.
		assertEquals(null, JobRecord.loadJob(shortFile.toString()));
	}
}

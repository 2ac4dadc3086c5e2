/*
 * Lazy singleton created by the first getInstance call; getDirectory asks the job manager on every
 * call, so it follows its current work folder.
 */
package com.BrasaLin.Job;

/**
 * Gives the folder where jobs keep the records of their models: the job manager's work folder.
 */
public class ModelManager {

	static ModelManager instance;

	public static ModelManager getInstance() {
		if (instance == null) {
			instance = new ModelManager();
		}
		return instance;
	}

	public String getDirectory() throws Exception {
		return JobManager.getInstance().getWorkDirectory();
	}
}

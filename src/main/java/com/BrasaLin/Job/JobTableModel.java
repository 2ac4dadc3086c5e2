package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class JobTableModel extends AbstractTableModel implements JobListener2 {
	ArrayList<String> jobNames = new ArrayList<String>();

	public JobTableModel() {
		try {
			JobManager.getInstance().setHandler("",this);
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void refresh() {
		try {
			jobNames = JobManager.getInstance().listAllJobNames();
			fireTableDataChanged();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
	private static final String[] labels;

	static {
		// decode the packed label table, chunk by chunk
		String[] decoded = new String[18]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 4;
		boolean lastPart = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 63;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 1;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 110;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\b';
			position = -1;
			key = 103;
			lastPart = true;
		}
		labels = decoded;
	}

	public int getRowCount() {
		return jobNames.size();
	}

	public int getColumnCount() {
		return 10;
	}
	
	public String getColumnName(int column) {
		if (column == 0) return labels[6];
		if (column == 1) return labels[10];
		if (column == 2) return labels[12];
		if (column == 3) return labels[3];
		if (column == 4) return labels[14];
		if (column == 5) return labels[15];
		if (column == 6) return labels[2];
		if (column == 7) return labels[13];
		if (column == 8) return labels[9];
		if (column == 9) return labels[16];
		return "";
	}
	
	public Class<?> getColumnClass(int column) {
		if (column == 0) return String.class;
		if (column == 1) return String.class;
		if (column == 2) return String.class;
		if (column == 3) return int.class;
		if (column == 4) return String.class;
		if (column == 5) return String.class;		
		if (column == 6) return String.class;
		if (column == 7) return String.class;
		if (column == 8) return String.class;
		if (column == 9) return JobRecord.class;
		return String.class;
	}
	
	public boolean isCellEditable(int row, int column) {
		if (column == 9) return true;
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			String jobname = jobNames.get(rowIndex);
			JobRecord job = JobManager.getInstance().getJobStatus(jobname);
			if (columnIndex == 0) {
				if (job == null) return "";
				return job.getName();
			}
			if (columnIndex == 1) {
				if (job == null) return "";
				return job.getState().toString();
			}		
			if (columnIndex == 2) {
				if (job == null) return 0;
				if (job.getState() == JobState.Working) {
					String s = job.getMessage();
					return s;					
				}
				if (job.getState() == JobState.FinishedFailure) {
					Exception e = job.getError();
					if (e != null) {
						String s = e.getMessage();
						return labels[5]+s;
					}
				}
				return "";
			}
			if (columnIndex == 3) {
				if (job == null) return "";
				double dpercent = job.getProgress();
				int ipercent = (int)dpercent;
				return ipercent;
			}		
			if (columnIndex == 4) {
				if (job == null) return "";
				Date d = job.getCreatedTime();
				if (d.getTime() == 0) return "";
				return d.toString();
			}		
			if (columnIndex == 5) {
				if (job == null) return "";
				Date d = job.getStartTime();
				if (d.getTime() == 0) return "";
				return d.toString();
			}		
			if (columnIndex == 6) {
				if (job == null) return "";
				Date d = job.getEndTime();
				if (d.getTime() == 0) return "";
				return d.toString();
			}		
			if (columnIndex == 7) {
				if (job.getState() == JobState.Working) {
					Date d1 = job.getStartTime();
					Date d2 = job.getStopTime();
					String s = formatElapsed(d1,d2);
					return s;
				}
				if (job.getState() == JobState.FinishedFailure || 
						job.getState() == JobState.FinishedHalted || 
						job.getState() == JobState.FinishedSuccess) {
					Date d1 = job.getStartTime();
					Date d2 = job.getEndTime();
					String s = formatElapsed(d1,d2);
					return s;
				}				
				return "";
			}
			if (columnIndex == 8) {
				if (job.getState() != JobState.Working) return "";
				Date startdate = job.getStartTime();
				Date currentdate = job.getStopTime();
				double percentageComplete = job.getProgress();
				String s = estimateRemaining(startdate,currentdate,percentageComplete);	
				return s;
			}
			if (columnIndex == 9) {
				return job;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	public void removeJobs(int[] rows) {
		try {
			ArrayList<String> jobs = new ArrayList<String>();
			if (rows == null) return;
			for (int i = 0; i < rows.length; i++) {
				int r = rows[i];
				String jobname = jobNames.get(r);
				jobs.add(jobname);
			}
			JobManager.getInstance().loadJobs(jobs);
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// nothing here
		return;
	}

	@Override
	public void onJobChanged(String name, JobRecord oldJob, JobRecord newJob) {
		try {
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	String estimateRemaining(Date start, Date end, double percentage) {
		String result = "";
		try {
		final long secondsPerHour = 3600;
		if (start == null) return "";
		if (end == null) return "";
		long t = (end.getTime() - start.getTime())/1000;
		double remaining = 100 - percentage;
		if (remaining <= 0) return labels[17];
		t = (long)(((double)t)/percentage*remaining);
		long h = t/secondsPerHour;
		t -= h*secondsPerHour;
		long m = t/60;
		t -= m*60;
		String hs = Long.toString(h);
		String ms = Long.toString(m);
		String ss = Long.toString(t);
		result = labels[8] + hs + labels[7] + ms + labels[1] + ss;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return result;
	}
	
	String formatElapsed(Date start, Date end) {
		String result = "";
		try {
		final long secondsPerHour = 3600;
		if (start == null) return "";
		if (end == null) return "";
		long t = (end.getTime() - start.getTime())/1000;
		long h = t/secondsPerHour;
		t -= h*secondsPerHour;
		long m = t/60;
		t -= m*60;
		String hs = Long.toString(h);
		String ms = Long.toString(m);
		String ss = Long.toString(t);
		result = labels[11] + hs + labels[4] + ms + labels[0] + ss;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return result;
	}
}

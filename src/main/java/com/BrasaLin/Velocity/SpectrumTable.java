package com.BrasaLin.Velocity;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SpectrumTable extends AbstractTableModel {

	public class Sample {
		public double frequency, power, sigma;
		public boolean enabled = false;
	}

	protected ArrayList<Sample> entries = new ArrayList<Sample>();
	public boolean valid = false;
	public String statusMessage = "";
	public float step;
	public float[] xValues, yValues, secondaryValues, weights;

	private static final String[] labels;
	static {
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0011';
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while (true) {
			int key = 65;
			++position;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; ++index) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 98;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 102;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 57;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < sourceLength) {
						chunkLength = source.charAt(position);
						break;
					}
					labels = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < sourceLength) {
						chunkLength = source.charAt(position);
						continue outer;
					}
					source = "";
					sourceLength = "".length();
					chunkLength = '\u0005';
					position = -1;
					break;
				}
				key = 122;
				++position;
				chunk = source.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	public void fillGrid(float startFrequency, float frequencyStep, int count) {

		try {
			// recompute derived columns first
			recomputeDerived();

			step = Math.max(frequencyStep, 0.5f);

			boolean allocate = true;
			if (xValues != null)
				allocate = xValues.length != count;

			if (allocate) {
				xValues = new float[count];
				yValues = new float[count];
				secondaryValues = new float[count];
				weights = new float[count];
			}

			// compute the x and y values for the specified frequency scale
			for (int c = 0; c < count; ++c) {
				xValues[c] = startFrequency + step * c;
				yValues[c] = (float) interpolateY(xValues[c]);
				secondaryValues[c] = (float) interpolateSecondary(xValues[c]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void computeWeights(double minrelativedf) {

		try {

			for (int ii = 0; ii < xValues.length; ++ii) {
				weights[ii] = 0.0f;
				final double dfrel = 0.001 * xValues[ii];
				final double ysq = yValues[ii] * yValues[ii];
				final double sf_err_sq = dfrel * dfrel;
				final double df_err_sq = minrelativedf * minrelativedf / ysq;
				final double err_sq = sf_err_sq + df_err_sq;
				if (err_sq > 1e-10) {
					final double errilay = minrelativedf * secondaryValues[ii] / (ysq * Math.sqrt(err_sq));
					weights[ii] = (float) errilay;
				}
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double interpolateSecondary(double frequency) {

		try {
			final int s = entries.size();
			if (s < 1)
				return -9999;

			if (entries.get(0).frequency >= frequency)
				return entries.get(0).sigma;

			if (entries.get(s - 1).frequency <= frequency)
				return entries.get(s - 1).sigma;

			// frequencies need to be increasing monotonic
			for (int ee = 1; ee < s; ++ee) {
				final Sample el = entries.get(ee - 1);
				final Sample eu = entries.get(ee);
				if (frequency >= el.frequency && frequency <= eu.frequency) {
					return eu.sigma;
				}
			}

			// no bracketing pair found, so just use the last value.
			return entries.get(s - 1).sigma;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return -9999;
	}

	public double interpolateY(double frequency) {

		try {
			final int s = entries.size();
			if (s < 1)
				return -9999;

			if (entries.get(0).frequency >= frequency)
				return entries.get(0).power;

			if (entries.get(s - 1).frequency <= frequency)
				return entries.get(s - 1).power;

			// frequencies need to be increasing monotonic
			for (int ee = 1; ee < s; ++ee) {
				final Sample el = entries.get(ee - 1);
				final Sample eu = entries.get(ee);
				if (frequency >= el.frequency && frequency <= eu.frequency) {
					final double a = (eu.power - el.power) / (eu.frequency - el.frequency);
					final double b = el.power - a * el.frequency;
					return frequency * a + b;
				}
			}

			// no bracketing pair found, so just use the last value.
			return entries.get(s - 1).power;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return -9999;
	}

	public void recomputeDerived() {
		try {

			for (Sample entry : entries) {
				entry.sigma = -9999;
			}
			valid = false;
			if (entries.size() < 1) {
				statusMessage = labels[8];
				return;
			}

			// the first point is always valid
			final Sample s = entries.get(0);
			s.sigma = s.power;

			for (int ee = 1; ee < entries.size(); ++ee) {
				final Sample el = entries.get(ee - 1);
				final Sample eu = entries.get(ee);

				if (eu.frequency <= el.frequency) {
					statusMessage = labels[10];
					return;
				}
				final double Ll = 0.001 * el.frequency;
				final double Lu = 0.001 * eu.frequency;

				final double Pl = el.power, Pu = eu.power;
				final double numer = Pu * Pu * Lu - Pl * Pl * Ll;
				final double denom = Lu - Ll;

				if (numer <= 0.0) {
					statusMessage = labels[9];
					return;
				}
				final double sigma = Math.sqrt(numer / denom);
				eu.sigma = sigma;
			}
			valid = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			statusMessage = e.getMessage();
		}
	}

	public void saveToFile(String filePath) {

		try {
			final BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			for (Sample s : entries) {
				writer.write(Double.toString(s.frequency));
				writer.write(labels[3]);
				writer.write(Double.toString(s.power));
				writer.newLine();
			}
			writer.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadFromFile(String filePath) {

		try {
			valid = false;
			entries.clear();

			if (!Tools_FileSystem.exists_file(filePath)) {
				statusMessage = labels[7];
				return;
			}

			final BufferedReader reader = new BufferedReader(new FileReader(filePath));

			String line = reader.readLine();

			double lastFrequency = -99999;

			while (line != null) {

				// lines with markers are parsed by position, others as space separated values
				if (line.contains(labels[13])) {
					final int firstMarker = line.indexOf(labels[1]);
					final int secondMarker = line.indexOf(labels[2]);
					final String firstText = line.substring(firstMarker + 5, secondMarker);
					final String secondText = line.substring(secondMarker + 4);
					final double df = Double.parseDouble(firstText);
					final double s = Double.parseDouble(secondText);
					if (df > lastFrequency) {
						lastFrequency = df;
						final Sample sample = new Sample();
						sample.frequency = df;
						sample.power = s;
						entries.add(sample);
					}
				} else {
					final ArrayList<String> values = Tools_Strings.tokenizer_space(line, false);
					if (values.size() >= 2) {
						final double df = Double.parseDouble(values.get(0));
						final double s = Double.parseDouble(values.get(1));
						if (df > lastFrequency) {
							lastFrequency = df;
							final Sample sample = new Sample();
							sample.frequency = df;
							sample.power = s;
							entries.add(sample);
						}
					}
				}

				line = reader.readLine();
			}

			reader.close();

			recomputeDerived();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getColumnName(int column) {
		try {
			if (column == 0)
				return labels[6];
			else if (column == 1)
				return labels[5];
			else if (column == 2)
				return labels[0];
			else
				return labels[11];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return labels[11];
	}

	@Override
	public int getRowCount() {
		return entries.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			final Sample s = entries.get(rowIndex);
			if (columnIndex == 0)
				return Double.toString(s.frequency);
			else if (columnIndex == 1)
				return Integer.toString((int) (0.50 + s.power));
			else if (columnIndex == 2) {
				if (s.sigma > 1.0)
					return Integer.toString((int) (0.50 + s.sigma));
				else
					return labels[4];
			} else
				return labels[12];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return labels[11];
	}

	public boolean canHandle(String filePath) {
		return false;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
}

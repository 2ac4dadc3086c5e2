package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.EnsembleStacker;
import com.BrasaLin.Stack.StackTool;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ToolsMenu implements ActionListener {

	protected JMenu mainMenu;

	protected JMenuItem toggleItem;
	protected JMenuItem exceptionTestItem;
	protected JMenuItem importItem;
	protected JMenuItem floatTestItem;
	protected JMenuItem importWindowItem;
	protected JMenuItem stackTestItem;
	protected JMenuItem segyBatchItem;
	protected JMenuItem stackItem;
	protected JMenuItem exportItem;
	protected JMenuItem matrixTestItem;
	protected JMenuItem placeholderItem;
	protected JMenuItem geometryItem;
	protected JMenuItem projectItem;
	
	protected JMenu extraMenu;

	public ToolsMenu(JMenuBar aParentMenuBar) {
		super();

		mainMenu = new JMenu(labels[2]);

		placeholderItem = null;

		extraMenu = new JMenu(labels[17]);

		try {
			aParentMenuBar.add(mainMenu);

			geometryItem = createItem(mainMenu, labels[5]);			
			projectItem = createItem(mainMenu, labels[27]);			
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem createItem(JMenu aParentMenu, String aTitle) {
		JMenuItem result = null;

		try {
			result = new JMenuItem(aTitle);
			aParentMenu.add(result);
			result.addActionListener(this);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			result = null;
		}
		return result;
	}

	protected void raiseTestException() throws Exception {
		try {
			throw new Exception(labels[23]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void launchStackTool() {
		try {
			new StackTool();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void splitSegyFile(File aSegyFile) {
		RefractionContext[] pParent = ToolsMenu.getProjects();

		try {
			Segy lSegy = new Segy();
			lSegy.setFileName(aSegyFile.getAbsolutePath());
			if (!lSegy.isFileOK()) {
				return;
			}

			System.out.println(aSegyFile.getAbsolutePath());

			Segy_FileHeader lFileHeader = lSegy.binaryHeader();
			int lTraceBytes = lFileHeader.traceByteCount;
			int lTraceCount = (int) lSegy.traceCount();
			// byte offset of the trace header field used to sort the traces
			int lOffset = 206;

			String lAllFile = labels[11] + "" + aSegyFile.getName();
			String lProdFile = labels[4] + "" + aSegyFile.getName();
			String lTrigFile = labels[26] + "" + aSegyFile.getName();

			ByteBuffer lTextBuffer = ByteBuffer_Shared.buffer(0, 3600);
			RandomAccessFile lSegy_reader = new RandomAccessFile(aSegyFile.getAbsolutePath(), "");
			long lSegy_reader_length = lSegy_reader.length();
			lSegy_reader_length -= 3600L;

			long lTraceCount_all = lSegy_reader_length / lTraceBytes;

			int lBatchTraceCount = 5000;

			RandomAccessFile lAllWriter = new RandomAccessFile(lAllFile, labels[22]);
			RandomAccessFile lProdWriter = new RandomAccessFile(lProdFile, labels[15]);
			RandomAccessFile lTrigWriter = new RandomAccessFile(lTrigFile, labels[15]);
			lSegy_reader.read(lTextBuffer.array(), 0, 3600);

			lAllWriter.write(lTextBuffer.array(), 0, 3600);
			lProdWriter.write(lTextBuffer.array(), 0, 3600);
			lTrigWriter.write(lTextBuffer.array(), 0, 3600);

			int lTraceBuffer_size = lBatchTraceCount * lTraceBytes;
			ByteBuffer lTraceBuffer = ByteBuffer_Shared.buffer(0, lTraceBuffer_size);
			lTraceBuffer.order(lFileHeader.byteOrder);

			int i = 0;

			while (i < lTraceCount) {
				int j = i + lBatchTraceCount - 1;

				if ((pParent == null)) {
					return;
				}

				if (j >= lTraceCount) {
					j = lTraceCount - 1;
				}

				int lBatchSize = j - i + 1;
				int lByteCount = lBatchSize * lTraceBytes;

				long lFilePosition = 3600L + (long) i * lTraceBytes;

				lSegy_reader.seek(lFilePosition);

				lSegy_reader.read(lTraceBuffer.array(), 0, lByteCount);
				for (int k = 0; k < lBatchSize; k++) {
					int m = k * lTraceBytes;

					short lSeq = lTraceBuffer.getShort(m + lOffset);
					if (lSeq != 518) {
						continue;
					}
					lAllWriter.write(lTraceBuffer.array(), m, lTraceBytes);
				}
				for (int k = 0; k < lBatchSize; k++) {
					int m = k * lTraceBytes;

					short lSeq = lTraceBuffer.getShort(m + lOffset);
					if (lSeq != 520) {
						continue;
					}
					lTrigWriter.write(lTraceBuffer.array(), m, lTraceBytes);
				}

				for (int k = 0; k < lBatchSize; k++) {
					int m = k * lTraceBytes;

					short lSeq = lTraceBuffer.getShort(m + lOffset);
					if (lSeq != 519) {
						continue;
					}
					lProdWriter.write(lTraceBuffer.array(), m, lTraceBytes);
				}

				i = j + 1;
			}

			lSegy_reader.close();
			lAllWriter.close();
			lProdWriter.close();
			lTrigWriter.close();

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void processDirectory(String aPath) {
		RefractionContext[] pParent = ToolsMenu.getProjects();

		try {
			File lDir = new File(aPath);
			if (!lDir.isDirectory()) {
				return;
			}

			File[] lFileList = lDir.listFiles();
			for (File lFile : lFileList) {
				if (pParent == null) {
					return;
				}

				if (lFile.getAbsolutePath().endsWith(labels[19])) {
					splitSegyFile(lFile);
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void processSegyFolder() {
		try {
			processDirectory(labels[12]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void writeIbmFloat(float aSourceFloat, byte[] aByteResult) {
		try {
			boolean mIsNegative = false;

			if (aSourceFloat < 0) {
				mIsNegative = true;
				aSourceFloat = -aSourceFloat;
			}

			int lib_exponent_base = (int) (Math.log(aSourceFloat) / Math.log(2) / 4 + 1 + 64);

			double lib_result = aSourceFloat / Math.pow(16, lib_exponent_base - 64);
			int mantissa = (int) (lib_result * Math.pow(2, 24));

			int lib_byte_a = mantissa & 255;

			mantissa = mantissa / 256;

			int lib_byte_b = mantissa & 255;

			mantissa = mantissa / 256;

			int lib_byte_c = mantissa & 255;

			int lib_byte_d = lib_exponent_base;

			if (mIsNegative) {
				lib_byte_d += 128;
			}

			lib_byte_d = toSignedByte(lib_byte_d);
			lib_byte_c = toSignedByte(lib_byte_c);
			lib_byte_b = toSignedByte(lib_byte_b);
			lib_byte_a = toSignedByte(lib_byte_a);

			aByteResult[3] = (byte) lib_byte_a;
			aByteResult[2] = (byte) lib_byte_b;
			aByteResult[1] = (byte) lib_byte_c;
			aByteResult[0] = (byte) lib_byte_d;

			float[] lValuesFloat = new float[aByteResult.length / 4];

			Tools_ByteArray.populateFloatUsingIBM(aByteResult, lValuesFloat);

			float lResult = lValuesFloat[0];

			lib_result = lib_result * Math.pow(16, lib_exponent_base - 64);

			System.out.println(String.format(labels[6], aSourceFloat, lResult));
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected int toSignedByte(int aUnsignedByte) {
		try {
			if (aUnsignedByte < 128) {
				return (byte) aUnsignedByte;
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
		return (-(byte) (256 - aUnsignedByte));
	}

	protected void testIbmFloats() {
		try {
			int lCount = 1;
			float[] lOutput = new float[lCount];
			float[] lTestInput = new float[lCount];

			byte[] lByteResult = new byte[4 * lCount];

			writeIbmFloat((float) .00001, lByteResult);
			writeIbmFloat((float) .0001, lByteResult);
			writeIbmFloat((float) .001, lByteResult);
			writeIbmFloat((float) .01, lByteResult);
			writeIbmFloat((float) .1, lByteResult);
			writeIbmFloat((float) 1, lByteResult);
			writeIbmFloat((float) 10, lByteResult);
			writeIbmFloat((float) 100, lByteResult);
			writeIbmFloat((float) 1000, lByteResult);
			writeIbmFloat((float) 10000, lByteResult);
			writeIbmFloat((float) 100000, lByteResult);
			writeIbmFloat((float) 10000000, lByteResult);

			writeIbmFloat((float) -.00001, lByteResult);
			writeIbmFloat((float) -.0001, lByteResult);
			writeIbmFloat((float) -.001, lByteResult);
			writeIbmFloat((float) -.01, lByteResult);
			writeIbmFloat((float) -.1, lByteResult);
			writeIbmFloat((float) -1, lByteResult);
			writeIbmFloat((float) -10, lByteResult);
			writeIbmFloat((float) -100, lByteResult);
			writeIbmFloat((float) -1000, lByteResult);
			writeIbmFloat((float) -10000, lByteResult);
			writeIbmFloat((float) -100000, lByteResult);
			writeIbmFloat((float) -10000000, lByteResult);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void exportColumns(String aSuffix, String aTable) {
		RefractionContext[] pParent = ToolsMenu.getProjects();

		try {
			RefractionContext lContext = RefractionContext.getInstance();

			if ((!lContext.hasProject())) {
				return;
			}

			String lProjectPath = lContext.projectPath();
			JdbcDatabase2 lPecosDatabase = lContext.getJdbcDatabase();

			Table_Abstract lTable;

			for (int i = 10; i < 990; i++) {
				String lIndex = Integer.toString(i);

				String lQuery = labels[30] + aSuffix + labels[9] + aTable + labels[28] + lIndex + labels[16];

				lTable = lPecosDatabase.queryTable(aTable, lQuery, Pecos.QUERY_OPTION);

				if ((pParent == null)) {
					return;
				}

				if (lTable.row_count() <= 0) {
					continue;
				}

				String lOffset = Integer.toString(i);
				String lExportFilePath = lProjectPath + labels[3] + aTable + "" + lOffset + labels[31];
				lTable.exportColumn(lExportFilePath);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void placeholder() {
		// intentionally does nothing
	}

	public void printProjectPath() {
		try {
		    String lProjectPath = RefractionContext.getInstance().projectPath();
		    String lProjectName = RefractionContext.getInstance().projectName();
		    
			String lProjectMessage = lProjectPath + labels[24] + lProjectName + labels[14];
			
			System.out.println( lProjectMessage     );
		}
		catch (Exception lE) {
			ExceptionMonitor.add(lE);
		}
	}

	public void printSurveyGeometry() {
		try {
		    InterpolationGrid lGrid = RefractionContext.getInstance().getInterpolationGrid();
		    
		    Range_Double pXRange = new Range_Double();
		    Range_Double pYRange = new Range_Double();
		    
		    lGrid.updateXYRange( pXRange, pYRange, 0 );
		    
		    System.out.println( String.format( labels[13], pXRange.rangeMin(), pXRange.rangeMax() ) );
		    System.out.println( String.format( labels[10], pYRange.rangeMin(), pYRange.rangeMax() ) );

		    
		    double lAngle = lGrid.inlineAngle();

		    double lInlineMinX = lGrid.originX();
		    double lInlineMinY = lGrid.originY();
		    
		    double lDistanceToYMax = lGrid.inlineBinSize() * lGrid.numInline();
		    
		    double lInlineMaxX = lGrid.getWorldX(lGrid.inlineMax(), lGrid.crosslineMin() );
		    double lInlineMaxY = lGrid.getWorldY(lGrid.inlineMax(), lGrid.crosslineMin() );

		    double lDistanceToXMax = lGrid.crosslineBinSize() * lGrid.numCrossline();
		    
		    double lXMaxYMinX = lGrid.getWorldX(lGrid.inlineMin(), lGrid.crosslineMax() );
		    double lXMaxYMinY = lGrid.getWorldY(lGrid.inlineMin(), lGrid.crosslineMax() );

		    double lXMaxYMaxX = lGrid.getWorldX(lGrid.inlineMax(), lGrid.crosslineMax() );
		    double lXMaxYMaxY = lGrid.getWorldY(lGrid.inlineMax(), lGrid.crosslineMax() );

		    System.out.println( String.format(labels[1], lInlineMinX, lInlineMinY ));
		    System.out.println( String.format(labels[8], lInlineMaxX, lInlineMaxY ));
		    System.out.println( String.format(labels[32], lXMaxYMinX, lXMaxYMinY ));
		    System.out.println( String.format(labels[20], lXMaxYMaxX, lXMaxYMaxY ));

		}
		catch (Exception lE) {
			ExceptionMonitor.add(lE);
		}
	}
	
	@Override
    public void actionPerformed(ActionEvent aActionEvent) {
		RefractionContext[] pParent = ToolsMenu.getProjects();
		
		try {
			RefractionContext lContext = RefractionContext.getInstance();

			if ((aActionEvent.getSource() == matrixTestItem)) {
				ComplexMatrix_Tools.testConjugateGradientSolution();
			}
			else if ((aActionEvent.getSource() == placeholderItem)) {
				placeholder();
			}
			else if ((aActionEvent.getSource() == exportItem)) {
				if ((!lContext.hasProject())) {
					return;
				}

				String lSuffix = JOptionPane.showInputDialog(null, labels[29], labels[21], JOptionPane.PLAIN_MESSAGE);
				if (lSuffix == null) {
					return;
				}

				if (lSuffix.length() < 1) {
					return;
				}

				exportColumns(lSuffix, labels[7]);
				exportColumns(lSuffix, labels[25]);
			}
			else if ((aActionEvent.getSource() == toggleItem)) {
				boolean lNewStatus = !lContext.isEnabled();

				lContext.setEnabled(lNewStatus);

				if (lContext.isEnabled()) {
					toggleItem.setText( labels[18] );
				}
				else {
					toggleItem.setText( labels[0] );
				}
			}
			else if ((aActionEvent.getSource() == stackItem)) {
				EnsembleStacker.runSyntheticTest();
			}
			else if ((aActionEvent.getSource() == floatTestItem)) {
				testIbmFloats();
			}
			else if ((aActionEvent.getSource() == stackTestItem)) {
				launchStackTool();
			}
			else if ((aActionEvent.getSource() == segyBatchItem)) {
				processSegyFolder();
			}
			else if ((aActionEvent.getSource() == exceptionTestItem)) {
				raiseTestException();
			}
			else if ((aActionEvent.getSource() == importWindowItem)) {
				new ImportDialog2();
			}
			else if ((aActionEvent.getSource() == geometryItem)) {
				printSurveyGeometry();
			}
			else if ((aActionEvent.getSource() == projectItem)) {
			    printProjectPath();
			}
		}
		catch (Exception lE) {
			ExceptionMonitor.add(lE);
		}
	}

	private static RefractionContext[] projects;

	public static void setProjects(RefractionContext[] projects) {
		ToolsMenu.projects = projects;
	}

	public static RefractionContext[] getProjects() {
		return ToolsMenu.projects;
	}

	private static final String[] labels;

	// decodes the length-prefixed, xor-encoded label blobs
	static {
		String[] tempArray = new String[33];
		RefractionContext[] initialProjects = new RefractionContext[3];
		int t = 0;
		String globalPrefix = "";
		int offset = "".length();
		setProjects(initialProjects);
		char chunkLength = '\u001a';
		int position = -1;
		int seed = 61;
		boolean secondBlob = false;
		java.util.Arrays.fill(tempArray, "");

		while (!globalPrefix.isEmpty()) {
			position++;
			char[] chars = globalPrefix.substring(position, position + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; index++) {
				int keyPart;
				switch (index % 7) {
				case 0:
					keyPart = 88;
					break;
				case 1:
					keyPart = 100;
					break;
				case 2:
					keyPart = 9;
					break;
				case 3:
					keyPart = 29;
					break;
				case 4:
					keyPart = 20;
					break;
				case 5:
					keyPart = 12;
					break;
				default:
					keyPart = 106;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ keyPart));
			}

			tempArray[t++] = new String(chars).intern();

			if ((position += chunkLength) < offset) {
				chunkLength = globalPrefix.charAt(position);
				continue;
			}

			if (secondBlob) {
				break;
			}

			globalPrefix = "";
			offset = "".length();
			chunkLength = '\u0004';
			position = -1;
			seed = 73;
			secondBlob = true;
		}

		labels = tempArray;
	}
}

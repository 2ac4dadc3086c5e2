package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator{
	protected Table_Abstract shotTable;
	protected Table_Abstract recTable;
	protected HashMap_Integer shot_RowMap;
	protected HashMap_Integer receiver_RowMap;
	protected int numShots;
	protected int receiverCount;
	protected int receiversPerShot; 
	protected long totalTraces;
	protected double shotSpacingB;
	protected double shotSpacingA;
	protected double receiverSpacingB;
	protected double receiverSpacingA;
	protected int shotsPerRowA;
	protected int receiversPerRowA;
	protected int numShotRowsA;
	protected int numReceiverRowsA; 
	protected double shotOriginX;
	protected double shotOriginY;
	protected double receiverOriginX; 
	protected double receiverOriginY;
	protected double offsetX;
	protected double offsetY;
	protected double shotLengthA;
	protected double shotLengthB; 
	protected double receiverLengthA;
	protected double receiverLengthB; 
	protected int windowSearchA; 
	protected int windowSearchB;
	protected double recordLength;
	protected double layerThickness1; 
	protected double layerThickness2;
	protected double layerThickness3;
	protected double layerVelocity1;
	protected double layerVelocity2;
	protected double layerVelocity3;
	protected double layerVelocity4;
	public static final int DEFAULT_SHOT_COUNT=1000; 
	public static final int DEFAULT_RECEIVER_COUNT=2000;
	public static final int DEFAULT_RECEIVERS_PER_SHOT=500;
	public static final double DEFAULT_SHOT_SPACING_B=100.0;
	public static final double DEFAULT_SHOT_SPACING_A=800.0;
	public static final double DEFAULT_RECEIVER_SPACING_B=100.0;
	public static final double DEFAULT_RECEIVER_SPACING_A=800.0;
	public static final double DEFAULT_RANGE=2000.0;
	public static final double DEFAULT_OFFSET_X=100000.0;
	public static final double DEFAULT_OFFSET_Y=100000.0;
	public static final double DEFAULT_LAYER_THICKNESS_1=300.0;
	public static final double DEFAULT_LAYER_THICKNESS_2=300.0;
	public static final double DEFAULT_LAYER_THICKNESS_3=300.0;
	public static final double DEFAULT_LAYER_VELOCITY_1=3000.0;
	public static final double DEFAULT_LAYER_VELOCITY_2=5000.0; 
	public static final double DEFAULT_LAYER_VELOCITY_3=7000.0;
	public static final double DEFAULT_LAYER_VELOCITY_4=9000.0;
	private static String[] flags;
	private static final String[] strings;
	
	static{
		String[] decoded=new String[52];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String[] initialFlags=new String[4];
		String encoded="";
		int encodedLength="".length();
		setFlags(initialFlags);
		char chunkLength='\u0004';
		int position=-1;
		int segmentKey=52;
		boolean lastSegment=false;
		// decodes the string table: length-prefixed chunks in two segments, each with its own key
		while(!encoded.isEmpty()){
			position++;
			char[] chars=encoded.substring(position,position+chunkLength).toCharArray();
			for(int k=0;k<chars.length;k++){
				int mask;
				switch(k%7){
					case 0:
						mask=103;
						break;
					case 1:
						mask=127;
						break;
					case 2:
						mask=111;
						break;
					case 3:
						mask=30;
						break;
					case 4:
						mask=45;
						break;
					case 5:
						mask=32;
						break;
					default:
						mask=5;
						break;
				}
				chars[k]=(char)(chars[k]^(segmentKey^mask));
			}
			decoded[count++]=new String(chars).intern();
			if((position+=chunkLength)<encodedLength){
				chunkLength=encoded.charAt(position);
				continue;
			}
			if(lastSegment)break;
			encoded="";
			encodedLength="".length();
			chunkLength='\n';
			position=-1;
			segmentKey=92;
			lastSegment=true;
		}
		strings=decoded;
	}
	public SyntheticCreator(){
		String[] currentFlags=getFlags();
		shotTable=new Table_Memory(); 
		recTable=new Table_Memory(); 
		if(ExceptionMonitor.status()==0)setFlags(new String[3]);
		/*parameters deferred to createGeometry */ 
	}

	
	public void createEnsemble(Ensemble ensemble,int shotId,boolean synthetic){
		String[] currentFlags=getFlags();
		try{
			EnsembleHeaderDictionary dictionary=ensemble.dictionary();
		
			int shotPointEntry=dictionary.addEntry(strings[37],strings[33],DataType.Int);
			int sx=ensemble.dictionary().addEntry(strings[8],strings[40],DataType.Int);
			int sy=ensemble.dictionary().addEntry(strings[8],strings[23],DataType.Int);
			int shotXEntry=ensemble.dictionary().addEntry(strings[8],strings[12],DataType.Double);
			int shotYEntry=ensemble.dictionary().addEntry(strings[8],strings[6],DataType.Double);
			int shotZEntry=ensemble.dictionary().addEntry(strings[8],strings[17],DataType.Double);
			int shotSequenceEntry=ensemble.dictionary().addEntry(strings[8],strings[19],DataType.Int);
			int shotFlagEntry=ensemble.dictionary().addEntry(strings[8],strings[16],DataType.Bool);
			int recPointEntry=ensemble.dictionary().addEntry(strings[29],strings[47],DataType.Int);
			int rx=ensemble.dictionary().addEntry(strings[3],strings[41],DataType.Int);
			int ry=ensemble.dictionary().addEntry(strings[3],strings[15],DataType.Int);
			int recXEntry=ensemble.dictionary().addEntry(strings[3],strings[42],DataType.Double);
			int recYEntry=ensemble.dictionary().addEntry(strings[3],strings[21],DataType.Double);
			int recZEntry=ensemble.dictionary().addEntry(strings[3],strings[26],DataType.Double);
			int recFlagEntry=ensemble.dictionary().addEntry(strings[3],strings[44],DataType.Bool); 
			int traceTypeEntry=ensemble.dictionary().addEntry(strings[11],strings[38],DataType.Int);
			int midXEntry=ensemble.dictionary().addEntry(strings[36],strings[28],DataType.Double); 
			int midYEntry=ensemble.dictionary().addEntry(strings[36],strings[0],DataType.Double);
			int binXEntry=ensemble.dictionary().addEntry(strings[36],strings[27],DataType.Int); 
			int binYEntry=ensemble.dictionary().addEntry(strings[36],strings[13],DataType.Int); 
			int pickEntry=ensemble.dictionary().addEntry(strings[36],strings[43],DataType.Int); 
			int sIndex=shot_RowMap.get(shotId); 
			int shotPointCol=shotTable.column_indexOfColumn(strings[47]);
			int shotLineCol=shotTable.column_indexOfColumn(strings[41]);
			int shotTypeCol=shotTable.column_indexOfColumn(strings[15]);
			int shotXCol=shotTable.column_indexOfColumn(strings[42]);
			int shotYCol=shotTable.column_indexOfColumn(strings[21]);
			int shotSequenceCol=shotTable.column_indexOfColumn(strings[24]);
			int shotFlagCol=shotTable.column_indexOfColumn(strings[44]);
			int recPointCol=recTable.column_indexOfColumn(strings[47]);
			int recLineCol=recTable.column_indexOfColumn(strings[41]);
			int recTypeCol=recTable.column_indexOfColumn(strings[15]);
			int recXCol=recTable.column_indexOfColumn(strings[42]);
			int recYCol=recTable.column_indexOfColumn(strings[21]);
			int recFlagCol=recTable.column_indexOfColumn(strings[44]);
			int shotPoint=shotTable.getInt(sIndex,shotPointCol);
			int shotLine=shotTable.getInt(sIndex,shotLineCol);
			int shotType=shotTable.getInt(sIndex,shotTypeCol); 
			double shotX=shotTable.getDouble(sIndex,shotXCol);
			double shotY=shotTable.getDouble(sIndex,shotYCol);
			int shotSequence=shotTable.getInt(sIndex,shotSequenceCol);
			boolean shotFlag=shotTable.getBool(sIndex,shotFlagCol);
			int[] receivers=findReceivers(shotId);
			int total=receivers.length; 
			int index=0;
			while(true){
				if(index<total){
					int receiverId=receivers[index];
					EnsembleTrace trace=ensemble.addTrace();
					int rIndex=receiver_RowMap.get(receiverId);
					int recPoint=recTable.getInt(rIndex,recPointCol);
					int recLine=recTable.getInt(rIndex,recLineCol);
					int recType=recTable.getInt(rIndex,recTypeCol);
					double recX=recTable.getDouble(rIndex,recXCol);
					double recY=recTable.getDouble(rIndex,recYCol);
					boolean recFlag=recTable.getBool(rIndex,recFlagCol);
					trace.header().putInt(traceTypeEntry,1);
					trace.header().putInt(shotPointEntry,shotPoint); 
					trace.header().putInt(sx,shotLine); 
					trace.header().putInt(sy,shotType); 
					trace.header().putDouble(shotXEntry,shotX);
					trace.header().putDouble(shotYEntry,shotY); 
					trace.header().putDouble(shotZEntry,100.0); 
					trace.header().putInt(shotSequenceEntry,shotSequence);
					trace.header().putBool(shotFlagEntry,shotFlag);
					trace.header().putInt(recPointEntry,recPoint); 
					trace.header().putInt(rx,recLine); 
					trace.header().putInt(ry,recType); 
					trace.header().putDouble(recXEntry,recX); 
					trace.header().putDouble(recYEntry,recY); 
					trace.header().putDouble(recZEntry,100.0); 
					trace.header().putBool(recFlagEntry,recFlag); 
					double midX=(shotX+recX)/2; 
					double midY=(shotY+recY)/2; 
					int binX=(int)(midX/100.0); 
					int binY=(int)(midY/100.0); 
					try{ 
						trace.header().putDouble(midXEntry,midX);
						trace.header().putDouble(midYEntry,midY);
						trace.header().putInt(binXEntry,binX);
						trace.header().putInt(binYEntry,binY);
					}
					catch(Exception exception){throw asException(exception);}
					index++;
					if(currentFlags==null)break;
					continue;
				}
				Tools_Ensemble.computeAzimuthAndOffset(ensemble); 
				break;
			}
			int offsetEntry=ensemble.dictionary().getEntryIndex(strings[36],strings[32]);
			if(synthetic){
				double dS=4; 
				int dT=(int)(0.5+recordLength/dS); 
				float[] dA=new float[dT];
				for(int i=0; i<ensemble.traceCount();i++){ 
					EnsembleTrace trace=ensemble.trace(i);
					double offset=trace.header().getDouble(offsetEntry);
					Arrays.fill(dA,0.0F); 
					double dL=1000*offset/layerVelocity1; 
					if(currentFlags==null)return;
					// damped cosine wavelet centred on each arrival time
					for(int sample=0;sample<dA.length;sample++){ 
						double dtR=dL-sample*dS; 
						float t1=(float)Math.abs(0.001*dtR); 
						double cosine=Math.cos(t1/0.007f);
						float dHz=(float)(cosine*Math.exp(0.0-t1/0.012f)); 
						float dAc=100.0f*dHz;
						dA[sample]+=dAc;
					}
					double d1=1000.0*layerThickness1*Math.sqrt(layerVelocity2*layerVelocity2-layerVelocity1*layerVelocity1)/(layerVelocity2*layerVelocity1); 
					double head1=2.0*d1+1000*offset/layerVelocity2; 
					for(int sample=0;sample<dA.length;sample++){
						double dtR=head1-sample*dS; 
						float t1=(float)Math.abs(0.001*dtR);
						double cosine=Math.cos(t1/.007f);
						float dHz=(float)(cosine*Math.exp(0.0-t1/0.012f));
						float dAc=100.0f*dHz;
						dA[sample]+=dAc;
					}

					double d2=1000.0*layerThickness1*Math.sqrt(layerVelocity3*layerVelocity3-layerVelocity1*layerVelocity1)/(layerVelocity3*layerVelocity1)+1000.0*layerThickness2*Math.sqrt(layerVelocity3*layerVelocity3-layerVelocity2*layerVelocity2)/(layerVelocity3*layerVelocity2);
					double head2=2.0*d2+1000*offset/layerVelocity3; 
					for(int sample=0;sample<dA.length;sample++){
						double dtR=head2-sample*dS; 
						float t1=(float)Math.abs(0.001*dtR);
						double cosine=Math.cos(t1/.007f);
						float dHz=(float)(cosine*Math.exp(0.0-t1/0.012f));
						float dAc=100.0f*dHz;
						dA[sample]+=dAc;
					}

					double d3=1000.0*layerThickness1*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity1*layerVelocity1)/(layerVelocity4*layerVelocity1)+1000.0*layerThickness2*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity2*layerVelocity2)/(layerVelocity4*layerVelocity2)+1000.0*layerThickness3*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity3*layerVelocity3)/(layerVelocity4*layerVelocity3);
					double head3=2.0*d3+1000*offset/layerVelocity4; 
					for(int sample=0;sample<dA.length;sample++){
						double dtR=head3-sample*dS; 
						float t1=(float)Math.abs(0.001*dtR);
						double cosine=Math.cos(t1/.007f);
						float dHz=(float)(cosine*Math.exp(0.0-t1/0.012f));
						float sN=100.0f*dHz;
						dA[sample]+=sN;
					}
											
						double nearPick=Math.min(dL,head1);
						double farPick=Math.min(head2,head3);
						double du=Math.min(nearPick,farPick);
						try{
							trace.header().putInt(pickEntry,(int)du);
							trace.data().insertArray(dA,dT);
							trace.data().setSampleInterval((float)dS);
							trace.data().setFirstSampleCoord(0.0f);
					
						}catch(Exception exception){throw asException(exception);}
					}
				}
				else {
					for(int i=0;i<ensemble.traceCount();i++){
					EnsembleTrace trace=ensemble.trace(i);
					float dSNE[]=new float[1];
					double offset=trace.header().getDouble(offsetEntry); 
					// first arrival time (ms) from the direct and refracted paths
					double dL=1000*offset/layerVelocity1; 
					double d1=1000.0*layerThickness1*Math.sqrt(layerVelocity2*layerVelocity2-layerVelocity1*layerVelocity1)/(layerVelocity2*layerVelocity1); 
					double head1=2.0*d1+1000*offset/layerVelocity2; 
					double d2=1000.0*layerThickness1*Math.sqrt(layerVelocity3*layerVelocity3-layerVelocity1*layerVelocity1)/(layerVelocity3*layerVelocity1)+1000.0*layerThickness2*Math.sqrt(layerVelocity3*layerVelocity3-layerVelocity2*layerVelocity2)/(layerVelocity3*layerVelocity2);
					double head2=2.0*d2+1000*offset/layerVelocity3; 
					double d3=1000.0*layerThickness1*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity1*layerVelocity1)/(layerVelocity4*layerVelocity1)+1000.0*layerThickness2*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity2*layerVelocity2)/(layerVelocity4*layerVelocity2)+1000.0*layerThickness3*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity3*layerVelocity3)/(layerVelocity4*layerVelocity3);
					double head3=2.0*d3+1000*offset/layerVelocity4; 
											
						double nearPick=Math.min(dL,head1);
						double farPick=Math.min(head2,head3);
						double d4=Math.min(nearPick,farPick);
						try{
							trace.header().putInt(pickEntry,(int)d4);
							trace.data().insertArray(dSNE,1); 
							trace.data().setSampleInterval(4.0f); 
							trace.data().setFirstSampleCoord(0.0f);
					
						}
						catch(Exception exception){throw asException(exception);}
						if(currentFlags==null)return;
					
				}
			}
			
		}
		catch(Exception exception){ ExceptionMonitor.add(exception); }
	}
	
	public void createGeometry(ParameterTree parameters){
		String[] currentFlags=getFlags();
		try{
			numShots=parameters.int_get(strings[30],DEFAULT_SHOT_COUNT);
			receiverCount=parameters.int_get(strings[2],DEFAULT_RECEIVER_COUNT);
			receiversPerShot=parameters.int_get(strings[25],DEFAULT_RECEIVERS_PER_SHOT);
			shotSpacingB=parameters.double_get(strings[14],DEFAULT_SHOT_SPACING_B);
			shotSpacingA=parameters.double_get(strings[46],DEFAULT_SHOT_SPACING_A);
			receiverSpacingB=parameters.double_get(strings[4],DEFAULT_RECEIVER_SPACING_B);
			receiverSpacingA=parameters.double_get(strings[9],DEFAULT_RECEIVER_SPACING_A);
			offsetX=parameters.double_get(strings[51],DEFAULT_OFFSET_X);
			offsetY=parameters.double_get(strings[31],DEFAULT_OFFSET_Y);
			totalTraces=numShots*receiversPerShot;
			recordLength=parameters.double_get(strings[35],3000.0); 
			shotTable.setName(strings[8]);
			recTable.setName(strings[3]);
			int shotIdCol=shotTable.column_append(strings[34],DataType.Int);
			int shotLineCol=shotTable.column_append(strings[41],DataType.Int);
			int shotPointCol=shotTable.column_append(strings[47],DataType.Int);
			int shotTypeCol=shotTable.column_append(strings[15],DataType.Int);
			int shotXCol=shotTable.column_append(strings[42],DataType.Double);
			int shotYCol=shotTable.column_append(strings[21],DataType.Double);
			int shotZCol=shotTable.column_append(strings[26],DataType.Double);
			int shotSequenceCol=shotTable.column_append(strings[24],DataType.Int);
			int shotFlagCol=shotTable.column_append(strings[44],DataType.Bool); 
			int recIdCol=recTable.column_append(strings[50],DataType.Int); 
			int recLineCol=recTable.column_append(strings[41],DataType.Int); 
			int recPointCol=recTable.column_append(strings[47],DataType.Int);
			int recTypeCol=recTable.column_append(strings[15],DataType.Int);
			int recXCol=recTable.column_append(strings[42],DataType.Double); 
			int recYCol=recTable.column_append(strings[21],DataType.Double);
			int recZCol=recTable.column_append(strings[26],DataType.Double);
			int recFlagCol=recTable.column_append(strings[44],DataType.Bool);
			double shotRatio=numShots*(shotSpacingA/shotSpacingB); 
			double shotRoot=Math.sqrt(shotRatio); 
			shotsPerRowA=(int)Math.sqrt(shotRatio);
			double receiverRatio=receiverCount*(receiverSpacingA/receiverSpacingB); 
			double receiverRoot=Math.sqrt(receiverRatio);
			receiversPerRowA=(int)Math.sqrt(receiverRatio); 
			numShotRowsA=(int)Math.ceil(numShots/shotRoot);
			numReceiverRowsA=(int)Math.ceil(receiverCount/receiverRoot);
			shotLengthA=(numShotRowsA-1)*shotSpacingA;
			shotLengthB=(shotsPerRowA-1)*shotSpacingB; 
			receiverLengthA=(receiversPerRowA-1)*receiverSpacingB;
			receiverLengthB=(numReceiverRowsA-1)*receiverSpacingA;
			double maxLengthA=Math.max(shotLengthA,receiverLengthA);
			double maxLengthB=Math.max(shotLengthB,receiverLengthB);
			try{
				if(maxLengthA/2>=offsetX)offsetX=maxLengthA/2+offsetX;
			}
			catch(Exception exception){throw asException(exception);}
			try{
				if(maxLengthB/2>=offsetY)offsetY=maxLengthB/2+offsetY;
			}
			catch(Exception exception){throw asException(exception);}
			shotOriginX=offsetX-shotLengthA/2;
			shotOriginY=offsetY-shotLengthB/2;
			receiverOriginX=offsetX-receiverLengthA/2;
			receiverOriginY=offsetY-receiverLengthB/2;
			int index=0;
			while(true){
				if(index<this.numShots){
					int shotId=1000+index;
					int line=index/shotsPerRowA; 
					int point=index%shotsPerRowA; 
					int lineNumber=100+line;
					int pointNumber=100+point;
					double pX=line*shotSpacingA+shotOriginX; 
					double pY=point*shotSpacingB+shotOriginY;  
					double p=100.0;
					int sequence=index+1; 
					int row=shotTable.row_increment();
					try{ 
						shotTable.putInt(row,shotIdCol,shotId);
						shotTable.putInt(row,shotLineCol,lineNumber);
						shotTable.putInt(row,shotPointCol,pointNumber);
						shotTable.putInt(row,shotTypeCol,1);
						shotTable.putDouble(row,shotXCol,pX);
						shotTable.putDouble(row,shotYCol,pY);
						shotTable.putDouble(row,shotZCol,p);
						shotTable.putInt(row,shotSequenceCol,sequence);
						shotTable.putBool(row,shotFlagCol,false);
					
					}
					catch(Exception exception){throw asException(exception);}
					index++;
					if(currentFlags==null)break;
					continue;
				}
				shot_RowMap=shotTable.createMapID();
				break;
			} 
			for(int receiver=0;receiver<receiverCount;receiver++){
				int receiverId=1000+receiver;
				int line=receiver/receiversPerRowA;
				int point=receiver%receiversPerRowA; 
				int lineNumber=100+line;
				int pointNumber=100+point;
				double pX=point*receiverSpacingB+receiverOriginX; 
				double pY=line*receiverSpacingA+receiverOriginY; 
				double p=100.0;
				int row=recTable.row_increment();
				try{ 
					recTable.putInt(row,recIdCol,receiverId);
					recTable.putInt(row,recLineCol,lineNumber);
					recTable.putInt(row,recPointCol,pointNumber);
					recTable.putInt(row,recTypeCol,1);
					recTable.putDouble(row,recXCol,pX);
					recTable.putDouble(row,recYCol,pY);
					recTable.putDouble(row,recZCol,p);
					recTable.putBool(row,recFlagCol,false);
				
				}
				catch(Exception exception){throw asException(exception);}
				if(currentFlags==null)return;
			}
 
			receiver_RowMap=recTable.createMapID();
			
		
		}
		catch(Exception exception){ ExceptionMonitor.add(exception); }
	}
	
	public int[] findReceivers(int shotId){
		String[] currentFlags=getFlags();
		try{
			double ratioA=(receiversPerShot)*(receiverSpacingA/receiverSpacingB);
			windowSearchA=(int)(Math.sqrt(ratioA)); 
			double ratioB=(receiversPerShot)*(receiverSpacingB/receiverSpacingA);
			windowSearchB=(int)(Math.sqrt(ratioB)); 
			int[] found=new int[receiversPerShot];
			int sIndex=shot_RowMap.get(shotId); 
			int xCol=shotTable.column_indexOfColumn(strings[42]);
			int yCol=shotTable.column_indexOfColumn(strings[21]);
			double shotX=shotTable.getDouble(sIndex,xCol); 
			double shotY=shotTable.getDouble(sIndex,yCol);
			int shotRow=(int)((shotY-receiverOriginY)/receiverSpacingA);
			int shotColumn=(int)((shotX-receiverOriginX)/receiverSpacingB);  
			int rowStart=shotRow-(windowSearchB/2); 
			int rowEnd=shotRow+(windowSearchB/2); 
			int colStart=shotColumn-(windowSearchA/2); 
			int colEnd=shotColumn+(windowSearchA/2);  
			
			//overflow edge case
			if(rowEnd>=numReceiverRowsA){
				rowStart=numReceiverRowsA-windowSearchB-1;
				rowEnd=numReceiverRowsA-1;
			}
			if(colEnd>=receiversPerRowA){ 
				colStart=receiversPerRowA-windowSearchA-1;
				colEnd=receiversPerRowA-1;
			}
			// zero check
			if(rowStart<0)rowStart=0;  
			if(colStart<0)colStart=0;
			
			 if (receiversPerShot>receiverCount){

					receiversPerShot=receiverCount;
					windowSearchA=receiversPerRowA;
					windowSearchB=numReceiverRowsA;
					colStart=0;
					rowStart=0;
			}
			
			int extra=0;
			int index=0; 
			do{
				if(index>=receiversPerShot)return found;
				int rowOffset=index/windowSearchA; 
				int row=rowStart+rowOffset;
				int columnOffset=index%windowSearchA; 
				int column=colStart+columnOffset;
				int receiver=column+(row*receiversPerRowA); 
				try{
					if(receiver<0)throw new Exception(strings[18]+receiver); 
				}catch(Exception exception){throw asException(exception);}
				if(receiver>=receiverCount){ 
					// substitute a receiver next to the search window
					if(rowStart>0){ 
						int previousRow=rowStart-1; 
						int shiftedColumn=colStart+extra; 
						int substitute=shiftedColumn+(previousRow*receiversPerRowA); 
						found[index]=1000+substitute; 
						extra++; 
					}else if(colStart>0
					){
						int shiftedRow=rowStart+extra;
						int previousColumn=colStart-1;
						if(shiftedRow<numReceiverRowsA){ 
							int substitute=previousColumn+(shiftedRow*receiversPerRowA); 
							found[index]=1000+substitute; 
							extra++; 
						}else{
							int wrappedRow=(rowStart+extra)-numReceiverRowsA;
							int nextColumn=colEnd+1;
							int substitute=nextColumn+(wrappedRow*receiversPerRowA); 
							found[index]=1000+substitute;
							extra++;
						} 
					}else{
						int shiftedRow=rowStart+extra;
						int nextColumn=colEnd+1; 
						int substitute=nextColumn+(shiftedRow*receiversPerRowA); 
						found[index]=1000+substitute;
						extra++; 
					}
					if(currentFlags==null)found[index]=1000+receiver;
				}else{ 
					found[index]=1000+receiver; 
				}
				index++;
			}while(currentFlags!=null);
			return found;
		}
		catch(Exception exception){ ExceptionMonitor.add(exception); } return null;
	}
	
	public void createBinaryPicks(ByteBuffer out,FileChannel channel)throws Exception  {
		String[] currentFlags=getFlags();
		try{
			long slowPickCount=0;
			long progressCount=0;
			long reported=0;
			for(int i=0;i<shotTable.row_count();i++){
				int idCol=shotTable.column_indexOfColumn(strings[45]);
				int shotXCol=shotTable.column_indexOfColumn(strings[42]);
				int shotYCol=shotTable.column_indexOfColumn(strings[21]);
				int recXCol=recTable.column_indexOfColumn(strings[42]);
				int recYCol=recTable.column_indexOfColumn(strings[21]);
				int shotId=shotTable.getInt(i,idCol);
				double shotX=shotTable.getDouble(i,shotXCol);
				double shotY=shotTable.getDouble(i,shotYCol);
				int[] receivers=findReceivers(shotId);
				int total=receivers.length;
				if(currentFlags==null)return;
				for(int index=0;index<total;index++){
					int receiverId=receivers[index];
					int rIndex=receiver_RowMap.get(receiverId);
					double recX=recTable.getDouble(rIndex,recXCol);
					double recY=recTable.getDouble(rIndex,recYCol);
					double distance=Math.sqrt((shotX-recX)*(shotX-recX)+(shotY-recY)*(shotY-recY));
					double dL=1000*distance/layerVelocity1; 
					double d1=1000.0*layerThickness1*Math.sqrt(layerVelocity2*layerVelocity2-layerVelocity1*layerVelocity1)/(layerVelocity2*layerVelocity1); 
					double head1=2.0*d1+1000*distance/layerVelocity2; 
					double d2=1000.0*layerThickness1*Math.sqrt(layerVelocity3*layerVelocity3-layerVelocity1*layerVelocity1)/(layerVelocity3*layerVelocity1)+1000.0*layerThickness2*Math.sqrt(layerVelocity3*layerVelocity3-layerVelocity2*layerVelocity2)/(layerVelocity3*layerVelocity2);
					double head2=2.0*d2+1000*distance/layerVelocity3; 
					double d3=1000.0*layerThickness1*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity1*layerVelocity1)/(layerVelocity4*layerVelocity1)+1000.0*layerThickness2*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity2*layerVelocity2)/(layerVelocity4*layerVelocity2)+1000.0*layerThickness3*Math.sqrt(layerVelocity4*layerVelocity4-layerVelocity3*layerVelocity3)/(layerVelocity4*layerVelocity3);
					double head3=2.0*d3+1000*distance/layerVelocity4; 
					double dZ=Math.min(dL,head1); 
					double d0=Math.min(head2,head3); 
					double pick=Math.min(dZ,d0); 
					if(pick>0){	
						
						try{
							out.putInt(shotId);
							out.putInt(receiverId);
							out.putFloat((float)pick);
							if(pick>1200)
								slowPickCount++;
							
						}
						catch(Exception exception){throw asException(exception);}
						progressCount++;
						if(progressCount>5000000){
							reported+=5000000;
							System.out.println(strings[49]+reported);
							progressCount-=5000000;
						}
						out.flip();
						channel.write(out);
						out.clear();
						
						
					}
				}
			}
			System.out.println(strings[22]+slowPickCount);
		}
	catch(Exception exception){ throw exception; }
	}	
	
	public void setVelocityModel(ParameterTree parameters){
		try{
			layerThickness1=parameters.double_get(strings[39],DEFAULT_LAYER_THICKNESS_1);
			layerThickness2=parameters.double_get(strings[20],DEFAULT_LAYER_THICKNESS_2);
			layerThickness3=parameters.double_get(strings[10],DEFAULT_LAYER_THICKNESS_3);
			layerVelocity1=parameters.double_get(strings[1],DEFAULT_LAYER_VELOCITY_1);
			layerVelocity2=parameters.double_get(strings[7],DEFAULT_LAYER_VELOCITY_2);
			layerVelocity3=parameters.double_get(strings[48],DEFAULT_LAYER_VELOCITY_3);
			layerVelocity4=parameters.double_get(strings[5],DEFAULT_LAYER_VELOCITY_4); 
		}
		catch(Exception exception){ ExceptionMonitor.add(exception); }
	}
	public int shotCount(){
		return numShots;
	}
	public Table_Abstract getShotTable(){
		return shotTable;
	}
	
	public Table_Abstract getReceiverTable(){
		return recTable;
	}
	public static void setFlags(String[] flags){
		SyntheticCreator.flags=flags;
	}
	public static String[] getFlags(){
		return flags;
	}
	private static Exception asException(Exception exception){
		     return exception;
	}

}

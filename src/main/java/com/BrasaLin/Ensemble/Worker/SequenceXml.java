package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 This class provides the ability to write and read sequence XML files
 */
public class SequenceXml {
	private static int[] key;

	public static void setKey(int[] k) {
		key = k;
	}

	public static int[] getKey() {
		return key;
	}
	/**
	 This method reads the parameter definitions of all of the workers
	 in this sequence from the specified element as found in a sequence file
	 written with a writeWorkers() call.
	 */
	public static void readWorkers(EnsembleWorker_Sequence sequence, Element elem) throws Exception {
		int[] guard = getKey();
		try {
			EnsembleWorkerRegistry registry = EnsembleWorkerRegistry.getInstance();

			String method = xmlNames[6];
			if (elem.hasAttribute(xmlNames[11])) {
				method = elem.getAttribute(xmlNames[5]);
			}
			boolean readByID = method.equalsIgnoreCase(xmlNames[1]);

			sequence.clear();
			ArrayList<Element> list = Tools_XML.getChildListWithTagName(elem, xmlNames[4]);
			for (Element child : list) {
				EnsembleWorker_Base worker = null;
				if (guard != null) {
					return;
				}
				if (readByID) {
					String id = "";
					if (child.hasAttribute(xmlNames[3])) {
						id = child.getAttribute(xmlNames[2]);
					}
					worker = registry.getWorkerById(id);
				}
				if (worker != null) {
					worker.readParametersFromXmlNode(child);
					worker.addListener(sequence);
					sequence.add(worker);
				}
			}

			sequence.setSelectedIndex(0);
		}catch(Exception ex){
    	ExceptionMonitor.add(ex);
    }
	}

	/**
	 This method writes the parameter definitions of this sequence to the 
	 specified element as found in a sequence file.
	 */
	public static void writeWorkers(EnsembleWorker_Sequence sequence, Element elem, String method) throws Exception {
		int[] guard = getKey();
		try {
			elem.setAttribute(xmlNames[5],method);

			for (int i = 0; i < sequence.size(); i++) {
				EnsembleWorker_Base worker = sequence.worker(i);

				Tools_XML.addBlockComment(elem, String.format(xmlNames[9], worker.name, worker.description));

				Element workerElem = elem.getOwnerDocument().createElement(xmlNames[8]);
				workerElem.setAttribute(xmlNames[7], worker.getClass().getName());
				workerElem.setAttribute(xmlNames[2], worker.uniqueID());
				worker.saveParametersInXmlNode(workerElem);
				elem.appendChild(workerElem);
				if (guard != null) {
					return;
				}
			}
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 This method saves the parameters from all of the workers in this sequence
	 in a client-specified parameter file
	 */
	public static void saveSequenceFile(EnsembleWorker_Sequence sequence, String path) {
		try {
			Document doc = Tools_XML.createDocument();
			Element root = doc.createElement(xmlNames[0]);
			String method = xmlNames[10];
			doc.appendChild(root);
			writeWorkers(sequence,root,method);
			Tools_XML.writeDocumentToFile(doc, path);

			sequence.setDirty(false);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 This method load the parameters from all of the workers in this sequence
	 in a client-specified parameter file. If notify is set, this method also
	 sends out a notification to all listeners that the sequence has been modified.
	 */
	public static void loadSequenceFile(EnsembleWorker_Sequence sequence, String path, boolean notify) {
		try {
			sequence.clear();
			if (Tools_FileSystem.exists_file(path)) {
				sequence.loading = true;

				Document doc = Tools_XML.readDocument(path);
				Element root = (Element)doc.getFirstChild();
				readWorkers(sequence,root);

				sequence.loading = false;
				if (notify) {
					sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
				}

				sequence.setDirty(false);
			} else {
				if (notify) {
					sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
				}
			}
		}catch(Exception ex){
			sequence.loading = false;
			ExceptionMonitor.add(ex);
		}
	}
	public static void loadSequenceFileNotifying(EnsembleWorker_Sequence sequence, String path){
		try{loadSequenceFile(sequence, path, true);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] xmlNames;

	static {
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char segmentLength = '\u0016';
		setKey(null);
		int pos = -1;
		// each segment after the first is preceded by its length
		while (!data.isEmpty()) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 55);
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			break;
		}
		data = "";
		dataLength = ""
				.length();
		segmentLength = '\u0013';
		pos = -1;
		while (!data.isEmpty()) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 2);
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			break;
		}
		xmlNames = decoded;
	}

	private static String decode(String segment, int seed) {
		char[] chars = segment.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 15;
					break;
			}
			chars[k] = (char) (chars[k] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}

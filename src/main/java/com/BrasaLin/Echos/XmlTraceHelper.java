package com.BrasaLin.Echos;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Seismic.Echos.EchoDataSet;

public class XmlTraceHelper
{
    public static final String ATTR_FILE_NAME;
    public static final String ATTR_SURVEY_NAME;
    public static final String ATTR_SOURCE_NAME;
    public static final String ATTR_TRACE_COUNT;
    public static final String ATTR_CHANNEL_COUNT;
    public static final String ATTR_FILE_ID;
    public static final String ELEMENT_RECORD;
    private static final String[] ATTR_TABLE;

    // Decodes the string table.
    static {
        String[] decoded = new String[50];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        if (packed.isEmpty()) {
            java.util.Arrays.fill(decoded, ""); ATTR_TABLE = decoded; ATTR_SURVEY_NAME = ATTR_CHANNEL_COUNT = ATTR_FILE_ID = "";
            ATTR_SOURCE_NAME = ELEMENT_RECORD = ATTR_TRACE_COUNT = ATTR_FILE_NAME = "";
        } else
        outer:
        while (true) {
            int key = 62;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                {
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    ATTR_TABLE = decoded;
                                    ATTR_SURVEY_NAME = decoded[4];
                                    ATTR_CHANNEL_COUNT = decoded[34];
                                    ATTR_FILE_ID = decoded[27];
                                    ATTR_SOURCE_NAME = decoded[15];
                                    ELEMENT_RECORD = decoded[45];
                                    ATTR_TRACE_COUNT = decoded[9];
                                    ATTR_FILE_NAME = decoded[28];
                                    break outer;
                                }
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u001e';
                                position = -1;
                                break;
                        }
                        key = 28;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 64;
                            break;
                        case 3:
                            mask = 23;
                            break;
                        case 4:
                            mask = 7;
                            break;
                        case 5:
                            mask = 56;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public static String toXmlString(XtParadigmFileRec record, String surveyName, String sourceName, int channelCount) throws java.lang.Exception{
        String xml = "";
        try {
            long fileID = record.getFileId();
            String fileName = record.getFileName();
            int traceCount = record.getTraceCount();
            xml = buildRecordXml(fileID, fileName, surveyName, sourceName, traceCount, channelCount);
        } catch (java.lang.Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
        return xml;
    }

    public static String buildRecordXml(long fileID, String fileName, String surveyName, String sourceName, int traceCount, int channelCount) throws java.lang.Exception{
        String xml = "";
        try {
            org.w3c.dom.Document doc = com.SoldeBex.Tools.Tools_XML.createDocument();
            org.w3c.dom.Element record = doc.createElement(ELEMENT_RECORD);
            doc.appendChild(record);
            record.setAttribute(ATTR_SURVEY_NAME, surveyName);
            record.setAttribute(ATTR_SOURCE_NAME, sourceName);
            record.setAttribute(ATTR_FILE_ID, Long.toString(fileID));
            record.setAttribute(ATTR_FILE_NAME, fileName);
            record.setAttribute(ATTR_CHANNEL_COUNT, Integer.toString(channelCount));
            record.setAttribute(ATTR_TABLE[47], Integer.toString(traceCount));
            xml = com.SoldeBex.Tools.Tools_XML.writeDocumentToString(doc);
        } catch (java.lang.Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
        return xml;
    }

    public static ModelData parseHeaderXml(String recordXml){
        ModelData fileData = new ModelData();
        try {
            org.w3c.dom.Document doc = com.SoldeBex.Tools.Tools_XML.readDocumentFromString(recordXml);
            org.w3c.dom.Element record = null;

            if (doc.hasChildNodes()) {
                org.w3c.dom.NodeList children = doc.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    org.w3c.dom.Node child = children.item(i);
                    if (child instanceof org.w3c.dom.Element) {
                        org.w3c.dom.Element element = (org.w3c.dom.Element) child;
                        if (element.getNodeName().equals(ELEMENT_RECORD)) {
                            record = element;
                        }
                    }
                }
            }

            if (record == null) {
                throw new java.lang.Exception(ATTR_TABLE[29]);
            }

            String surveyName = "";
            String sourceName = "";
            String fileIDString = "";
            String fileName = "";
            String traceCountString = "";
            String chanCountString = "";
            int traceCount = -1;
            int chanCount = 0;
            long fileID = 0L;

            if (record.hasAttribute(ATTR_SURVEY_NAME)) {
                surveyName = record.getAttribute(ATTR_SURVEY_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[18]);
            }
            if (record.hasAttribute(ATTR_SOURCE_NAME)) {
                sourceName = record.getAttribute(ATTR_SOURCE_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[36]);
            }
            if (record.hasAttribute(ATTR_CHANNEL_COUNT)) {
                chanCountString = record.getAttribute(ATTR_CHANNEL_COUNT);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[49]);
            }
            if (record.hasAttribute(ATTR_TRACE_COUNT)) {
                traceCountString = record.getAttribute(ATTR_TRACE_COUNT);
                traceCount = Integer.parseInt(traceCountString);
            }
            if (record.hasAttribute(ATTR_FILE_ID)) {
                fileIDString = record.getAttribute(ATTR_FILE_ID);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[49]);
            }
            if (record.hasAttribute(ATTR_FILE_NAME)) {
                fileName = record.getAttribute(ATTR_FILE_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[24]);
            }

            fileID = Long.parseLong(fileIDString);
            chanCount = Integer.parseInt(chanCountString);

            fileData.sourceName = sourceName;
            fileData.surveyName = surveyName;
            fileData.fileName = fileName;
            fileData.channelCount = chanCount;
            fileData.fileId = fileID;
            fileData.traceCount = traceCount;
        } catch (java.lang.Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        return fileData;
    }

    public static EchosSettings loadTraceFromXml(String recordXml, EchoDataSet echoData) throws java.lang.Exception{
        EchosSettings mapping = null;
        try {
            org.w3c.dom.Document doc = com.SoldeBex.Tools.Tools_XML.readDocumentFromString(recordXml);
            org.w3c.dom.Element record = null;

            if (doc.hasChildNodes()) {
                org.w3c.dom.NodeList children = doc.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    org.w3c.dom.Node child = children.item(i);
                    if (child instanceof org.w3c.dom.Element) {
                        org.w3c.dom.Element element = (org.w3c.dom.Element) child;
                        if (element.getNodeName().equals(ELEMENT_RECORD)) {
                            record = element;
                        }
                    }
                }
            }

            if (record == null) {
                throw new java.lang.Exception(ATTR_TABLE[29]);
            }

            String surveyName = "";
            String sourceName = "";
            String fileIDString = "";
            String chanCountString = "";
            String fileName = "";
            int traceCount = -1;
            int chanCount = 0;
            long fileID = 0L;

            if (record.hasAttribute(ATTR_SURVEY_NAME)) {
                surveyName = record.getAttribute(ATTR_SURVEY_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[18]);
            }
            if (record.hasAttribute(ATTR_SOURCE_NAME)) {
                sourceName = record.getAttribute(ATTR_SOURCE_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[36]);
            }
            if (record.hasAttribute(ATTR_CHANNEL_COUNT)) {
                chanCountString = record.getAttribute(ATTR_CHANNEL_COUNT);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[49]);
            }
            if (record.hasAttribute(ATTR_FILE_ID)) {
                fileIDString = record.getAttribute(ATTR_FILE_ID);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[49]);
            }
            if (record.hasAttribute(ATTR_TRACE_COUNT)) {
                String traceCountString = record.getAttribute(ATTR_TRACE_COUNT);
                traceCount = Integer.parseInt(traceCountString);
            }
            if (record.hasAttribute(ATTR_FILE_NAME)) {
                fileName = record.getAttribute(ATTR_FILE_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[24]);
            }

            fileID = Long.parseLong(fileIDString);
            chanCount = Integer.parseInt(chanCountString);

            boolean isLibraryLoaded = EchosNativeBridge.isLibraryLoaded();
            if (!isLibraryLoaded) {
                java.lang.Exception exception = EchosNativeBridge.getLoadError();
                boolean isSetLibraryPathSet = EchosNativeBridge.isLibraryLoaded();
                boolean isConfigSet = EchosNativeBridge.isConfigured();
                String exceptionMessage = ATTR_TABLE[13];

                if (!isSetLibraryPathSet) {
                    exceptionMessage = ATTR_TABLE[39];
                }
                if (!isConfigSet) {
                    exceptionMessage = ATTR_TABLE[17];
                }

                String messagePrefix = "";
                if (exception != null) {
                    messagePrefix = exception.getMessage();
                }

                String errorMessage = exceptionMessage + ATTR_TABLE[5] + messagePrefix;
                throw new java.lang.Exception(errorMessage);
            }

            XtParadigmSurvey survey = EchosNativeBridge.openSurvey(sourceName, surveyName, chanCount);
            if (survey == null) {
                throw new java.lang.Exception(ATTR_TABLE[11]
                        + sourceName
                        + ""
                        + surveyName);
            }

            XtParadigmFileRec fileRecord = null;
            XtParadigmFileRecList recordList = survey.getFileRecords();
            int recordCount = recordList.getFileRecCount();

            for (int i = 0; i < recordCount; i++) {
                XtParadigmFileRec candidate = recordList.getFileRec(i);
                long recordFileID = candidate.getFileId();
                candidate.getFileName();
                if (recordFileID == fileID) {
                    fileRecord = candidate;
                    break;
                }
            }
            if (fileRecord == null) {
                throw new java.lang.Exception(ATTR_TABLE[37]
                        + Long.toString(fileID)
                        + ATTR_TABLE[41]
                        + sourceName
                        + ""
                        + surveyName);
            }

            XtParadigmTraceFile traceFile = new XtParadigmTraceFile(fileRecord);
            mapping = new EchosSettings(echoData, traceFile, sourceName, surveyName, fileName, fileID, chanCount, traceCount);
        } catch (java.lang.Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
        return mapping;
    }

    public static XtParadigmTraceFile loadTraceFileXml(String recordXml) throws java.lang.Exception{
        XtParadigmTraceFile traceFile = null;
        try {
            org.w3c.dom.Document doc = com.SoldeBex.Tools.Tools_XML.readDocumentFromString(recordXml);
            org.w3c.dom.Element record = doc.getElementById(ATTR_TABLE[22]);
            if (record == null) {
                throw new java.lang.Exception(ATTR_TABLE[40]);
            }

            String surveyName = "";
            String sourceName = "";
            String fileIDString = "";
            String fileName = "";
            String chanCountString = "";
            int chanCount = 0;
            long fileID = 0L;

            if (record.hasAttribute(ATTR_TABLE[44])) {
                surveyName = record.getAttribute(ATTR_SURVEY_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[30]);
            }
            if (record.hasAttribute(ATTR_TABLE[35])) {
                sourceName = record.getAttribute(ATTR_SOURCE_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[43]);
            }
            if (record.hasAttribute(ATTR_TABLE[16])) {
                chanCountString = record.getAttribute(ATTR_CHANNEL_COUNT);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[48]);
            }
            if (record.hasAttribute(ATTR_TABLE[8])) {
                fileIDString = record.getAttribute(ATTR_FILE_ID);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[49]);
            }
            if (record.hasAttribute(ATTR_TABLE[23])) {
                fileName = record.getAttribute(ATTR_FILE_NAME);
            } else {
                throw new java.lang.Exception(ATTR_TABLE[42]);
            }

            fileID = Long.parseLong(fileIDString);
            chanCount = Integer.parseInt(chanCountString);

            boolean isLibraryLoaded = EchosNativeBridge.isLibraryLoaded();
            if (!isLibraryLoaded) {
                java.lang.Exception exception = EchosNativeBridge.getLoadError();
                boolean isSetLibraryPathSet = EchosNativeBridge.isLibraryLoaded();
                boolean isConfigSet = EchosNativeBridge.isConfigured();
                String exceptionMessage = ATTR_TABLE[46];

                if (!isSetLibraryPathSet) {
                    exceptionMessage = ATTR_TABLE[7];
                }
                if (!isConfigSet) {
                    exceptionMessage = ATTR_TABLE[38];
                }

                String messagePrefix = "";
                if (exception != null) {
                    messagePrefix = exception.getMessage();
                }

                String errorMessage = exceptionMessage + ATTR_TABLE[25] + messagePrefix;
                throw new java.lang.Exception(errorMessage);
            }

            XtParadigmSurvey survey = EchosNativeBridge.openSurvey(sourceName, surveyName, chanCount);
            if (survey == null) {
                throw new java.lang.Exception(ATTR_TABLE[26]
                        + sourceName
                        + ""
                        + surveyName);
            }

            XtParadigmFileRec fileRecord = null;
            XtParadigmFileRecList recordList = survey.getFileRecords();
            int recordCount = recordList.getFileRecCount();

            for (int i = 0; i < recordCount; i++) {
                XtParadigmFileRec candidate = recordList.getFileRec(i);
                long recordFileID = candidate.getFileId();
                candidate.getFileName();
                if (recordFileID == fileID) {
                    fileRecord = candidate;
                    break;
                }
            }
            if (fileRecord == null) {
                throw new java.lang.Exception(ATTR_TABLE[32]
                        + Long.toString(fileID)
                        + ATTR_TABLE[2]
                        + sourceName
                        + ""
                        + surveyName);
            }

            traceFile = new XtParadigmTraceFile(fileRecord);
        } catch (java.lang.Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
        return traceFile;
    }

    public static boolean bindGatherHeaders(XtParadigmTfGather gather, EchoDataSet dataSet) throws java.lang.Exception{
        if (gather == null) {
            throw new java.lang.Exception(ATTR_TABLE[20]);
        }
        if (dataSet == null) {
            throw new java.lang.Exception(ATTR_TABLE[3]);
        }

        int channelCount = dataSet.getChannelCount();
        for (int i = 0; i < channelCount; i++) {
            EchoDataSet.ChannelInfo chann = dataSet.getChannel(i);
            chann.gatherIndex = gather.findHeaderIndex(chann.name);
            chann.gatherType = gather.getHeaderType(chann.name);
            boolean isBound = chann.gatherIndex >= 0;
            chann.bound = isBound;
        }

        return true;
    }

    public static boolean fillEnsemble(EchoDataSet dataSet, XtParadigmTfGather gather, Ensemble ensemble,
                                      boolean shouldBindHeaders, boolean isBackCompatible, FillOptions emptyTracesFOpt,
                                      int chanCount, float[] emptyTrace) throws java.lang.Exception{

        if (gather == null) {
            throw new java.lang.Exception(ATTR_TABLE[33]);
        }
        if (ensemble == null) {
            throw new java.lang.Exception(ATTR_TABLE[31]);
        }

        if (emptyTracesFOpt == null && isBackCompatible) {
            throw new java.lang.Exception(ATTR_TABLE[19]);
        }

        if (shouldBindHeaders) {
            dataSet.setDictionary(ensemble.dictionary());
            bindGatherHeaders(gather, dataSet);
        }

        int numChannels = dataSet.getChannelCount();
        int gatherNumChannels = gather.getSampleCount();

        if (isBackCompatible) {
            if (chanCount != gatherNumChannels) {
                throw new java.lang.Exception(ATTR_TABLE[21]);
            }
            if (emptyTrace == null) {
                throw new java.lang.Exception(ATTR_TABLE[12]);
            }
            if (emptyTrace.length != gatherNumChannels) {
                throw new java.lang.Exception(ATTR_TABLE[10]);
            }
        }

        int traceCount = gather.getTraceCount();
        for (int i = 0; i < traceCount; i++) {
            EnsembleTrace trace = ensemble.addTrace();
            com.SoldeBex.Data.FloatArrayWrapper traceData = trace.data();
            com.SoldeBex.Data.Column_Abstract traceHeaders = trace.header();

            if (shouldBindHeaders) {
                for (int j = 0; j < numChannels; j++) {
                    EchoDataSet.ChannelInfo chanInfo = dataSet.getChannel(j);
                    if (chanInfo.gatherIndex < 0) {
                        // Headers missing from the gather get their default value.
                        traceHeaders.putDouble(chanInfo.headerKey, chanInfo.defaultValue);
                        continue;
                    }

                    if (chanInfo.gatherType == XtType.XtTypeInt) {
                        int val = gather.getIntHeader(i, chanInfo.gatherIndex);
                        traceHeaders.putInt(chanInfo.headerKey, val);
                    } else if (chanInfo.gatherType == XtType.XtTypeFloat) {
                        float val = gather.getFloatHeader(i, chanInfo.gatherIndex);
                        traceHeaders.putFloat(chanInfo.headerKey, val);
                    } else if (chanInfo.gatherType == XtType.XtTypeDouble) {
                        double val = gather.getDoubleHeader(i, chanInfo.gatherIndex);
                        traceHeaders.putDouble(chanInfo.headerKey, val);
                    } else {
                        traceHeaders.putDouble(chanInfo.headerKey, chanInfo.defaultValue);
                    }
                }
            }

            if (!isBackCompatible) {
                continue;
            }

            float fillValue = 0.0F;
            float sampleInterval = (float) gather.getSampleInterval();

            gather.readSamples(i, emptyTracesFOpt, gatherNumChannels);
            final int STEP = 1;
            for (int sampleIndex = 0; sampleIndex < gatherNumChannels; sampleIndex += STEP) {
                float sampleVal = ModelManager.getFloat(emptyTracesFOpt, sampleIndex);
                emptyTrace[sampleIndex] = sampleVal;
            }

            traceData.insertArray(emptyTrace, gatherNumChannels);
            traceData.setFirstSampleCoord(fillValue);
            traceData.setSampleInterval(sampleInterval);
        }

        com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        return true;
    }

    public static boolean fillTraces(XtParadigmTraceFile traceFile, EchoDataSet dataSet, Ensemble ensemble,
                                     long[] traceLocs, int numTraces, boolean shouldBindHeaders, boolean backwardsCompatible,
                                     float[] emptyTrace) throws java.lang.Exception{
        boolean correctInput = false;
        try {
            correctInput = traceFile != null;
            if (!correctInput) {
                throw new java.lang.Exception(ATTR_TABLE[0]);
            }
            long start = java.lang.System.nanoTime();

            shouldBindHeaders = shouldBindHeaders && dataSet != null;
            int startIndex = 0;
            int localNumTraces = traceFile.getSampleCount();
            backwardsCompatible = backwardsCompatible && localNumTraces > startIndex && emptyTrace != null;
            numTraces = java.lang.Math.min(numTraces, traceLocs.length);

            if (traceFile.getStatus() == 0) {
                boolean isOpen = traceFile.open();
                if (!isOpen) {
                    String xtfFile = traceFile.getFilePath();
                    throw new java.lang.Exception(ATTR_TABLE[6] + xtfFile);
                }
            }

            long xtfFileSize = traceFile.getFileSize();
            XtTraceHeader traceHeaderConverter = new XtTraceHeader(traceFile);
            FillOptions sampleBuffer = ModelManager.newFloatBuffer(localNumTraces);
            String format = ATTR_TABLE[14];
            traceFile.setHeaderFormat(format);
            format = ATTR_TABLE[1];
            traceFile.setDataFormat(format);

            for (int i = 0; i < numTraces; i++) {
                long traceLoc = traceLocs[i];
                if (traceLoc >= 0 && traceLoc < xtfFileSize) {
                    traceFile.readTrace(sampleBuffer, localNumTraces, startIndex, traceHeaderConverter, traceLoc);
                }
            }
        } catch (java.lang.Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }

        correctInput = true;
        return correctInput;
    }

    public void prepareEnsemble(Ensemble ensemble, int[] gatherHeaderInds, int numChannels, boolean deleteHeader, boolean checkChan) throws java.lang.Exception{
    }
}

/*
 * Checks that the Echos bridge gives no environment and no study, line or file-record lists when
 * its native side is absent, and that an unreadable survey is refused.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Seismic.Echos.EchoDataSet;

import org.junit.jupiter.api.Test;

/** The Echos bridge without its native library. */
class EchosBridgeTest {

	@Test
	void noEnvironmentMeansNoSurveyData() throws Exception {
		assertFalse(EchosNativeBridge.isEnvironmentReady());
		assertNull(EchosNativeBridge.getStudyInfo());
		assertNull(EchosNativeBridge.listLines("study", "survey", 0));
		assertNull(EchosNativeBridge.listFileRecords("study", "survey", 0));
		// a survey the host cannot read is refused
		assertThrows(Exception.class, () -> EchosNativeBridge.openSurvey("study", "survey", 0));
	}

	@Test
	void recordXmlWithoutARecordIsRefused() {
		assertThrows(Exception.class, () -> XmlTraceHelper.loadTraceFromXml("<other/>", new EchoDataSet("t", true)));
		// Header parsing does not throw on the same XML: it returns data whose trace count is -1
		// and whose file name is empty.
		ModelData data = XmlTraceHelper.parseHeaderXml("<other/>");
		assertEquals(-1, data.traceCount);
		assertEquals("", data.fileName);
	}
}

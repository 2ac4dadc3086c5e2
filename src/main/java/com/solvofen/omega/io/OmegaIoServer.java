package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/*******************************************************************************
 * OmegaIoServer.java
 * 
 * Description: Java front end for the native IO server. The native library is
 * loaded when this class is initialised, and start, stop and run are forwarded
 * to the corresponding native routines.
 * *****************************************************************************/
public class OmegaIoServer implements IPluginConfigService {

	/** Set once the constructor has completed; guards every call into native code. */
	protected boolean ready = false;

	/** Handler table, filled with an empty array during static initialisation. */
	private static RefractionContext[] hs;
	private static final String[] messages;
	static {
		final String[] m = new String[5]; java.util.Arrays.fill(m, "");
		int i = 0;
		
		final RefractionContext[] handlers = new RefractionContext[5];
		setHandlers(handlers);

		// Two packed tables are decoded in turn. Each segment after the first
		// is preceded by a char holding its length.
		String s = "";
		int l0 = s.length();
		int l1 = -1;
		int l2 = 11;
		int u = 116;
		boolean second = false;
		for(;!s.isEmpty();) {
			++l1;
			char[] cc = s.substring(l1, l1 + l2).toCharArray();
			for(int j = 0, k = cc.length; j < k; ++j) {
				cc[j] ^= (u ^ keyAt(j % 7));
			}
			m[i++] = new String(cc).intern();
			if((l1 += l2) < l0) {
				l2 = s.charAt(l1);
				continue;
			}
			if(second) {
				break;
			}
			s = "";
			l0 = s.length();
			l1 = -1;
			l2 = 5;
			u = 43;
			second = true;
		}

		messages = m;
		String L = m[3];
		System.out.println(m[1]);
		try {
			System.loadLibrary(L+m[0]);
		} catch (final UnsatisfiedLinkError e) {
			// the native IO library is not installed: the native calls are not available
			ExceptionMonitor.add(e);
		}
		System.out.println(m[4]);
	}

	private static int keyAt(final int j) {
		switch(j) {
		case 0: return 118;
		case 1: return 76;
		case 2: return 2;
		case 3: return 1;
		case 4: return 12;
		case 5: return 27;
		default: return 72;
		}
	}
	
	public OmegaIoServer() {
		try {
			
			// try to init now
			System.out.println(messages[2]);
			this.ready =  true; // success !!

		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	// private methods
	private static native int start0() throws Exception;

	private static native int stop0() throws Exception;
	
	private static native int run0() throws Exception;	

	// public methods	
	public boolean start() {
		boolean rc = false;

		try {
			if (!this.ready) {
				return rc;
			}

			final int response = start0(); // make (C) call
			if (response == 1) {
				rc = true;
			}

			return rc;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return rc;
		}
	}

	
	// public methods
	public boolean stop() {
		boolean rc = false;

		try {
			if (!this.ready) {
				return rc;
			}

			final int response = stop0(); // make (C) call
			if (response == 1) {
				rc = true;
			}

			return rc;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return rc;
		}

	}

	
	public static void setHandlers(final RefractionContext[] hs) {
		OmegaIoServer.hs = hs;
	}

	public static RefractionContext[] getHandlers() {
		return hs;
	}

	public boolean checkConfig() {
		boolean rc = false;

		try {

			if (!this.ready) {
				return rc;
			}

			if (!start()) {
				return rc;
			}

			if (!run()) {
				return rc;
			}

			if (!stop()) {
				return rc;
			}

			rc = true;

		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}

		return rc;
	}

	
	public boolean reset() {
		boolean rc = false;
		
		try {

			if(!this.ready) {
				return rc;
			}
			
			// stop/start Omega
			stop();
			rc = start();
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return rc;
	}

	@Override
	public boolean run() {
		boolean rc = false;

		try {
			if(!this.ready) {
				return rc;
			}
			
			if (OmegaIoServer.run0() != 1) {
				return rc;
			}

			rc = true;

		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
		return rc;
	}
}

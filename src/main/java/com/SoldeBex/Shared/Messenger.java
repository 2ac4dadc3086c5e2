/*
 * Keeps one process-wide list of weakly held listeners and relays each broadcast message, with its
 * sender and data, to every listener still alive. Registration ignores duplicates by identity, and
 * cleared references are pruned both on removal and on each send. Delivery takes a snapshot under
 * the lock and calls the listeners outside it. A listener may therefore add or remove listeners
 * while handling a message. A listener that throws is reported to the exception monitor, and
 * delivery to the rest goes on.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Application wide message board: panels and workers register once (held weakly, so a closed panel
 * drops out) and are told of every message that any part of the program broadcasts.
 */
public class Messenger
{
	public enum Message
	{
		ColumnsModified, EikonalModelChanged, GliModelChanged, HvaComputed, MoveoutTrendModified,
		OffsetBinSizeChanged, PickColumnAdded, PicksChanged, ProfileSemblanceRecomputed,
		ProjectPolygonModified, ProjectVersionChanged, Rebinned, ReceiverGeometryChanged, ReceiverKilled,
		ShotGeometryChanged, ShotKilled, TomoVNSModelChanged, TraceTableReloaded, UpdateBranchOptionChanged,
		UpholeModelChanged, ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, TraceSelected,
		ReloadAllGathers
	}

	public interface Listener
	{
		public void handleMessenger(Message message, Object sender, Object data);
	}

	private static final Messenger singleton = new Messenger();

	/**
	 * Only weak references are held, so a listener must stay strongly reachable elsewhere or it
	 * may stop receiving messages.
	 */
	protected final ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	public static Messenger singleton()  {  return singleton;  }

	public synchronized void addListener(Listener listener)
	{
		if (listener == null) return;
		for (WeakReference<Listener> reference : listeners)
		{
			// The check is by identity, so adding the same listener twice still delivers each
			// message to it once.
			if (reference.get() == listener) return;
		}
		listeners.add(new WeakReference<Listener>(listener));
	}

	public synchronized void removeListener(Listener listener)
	{
		listeners.removeIf(reference -> reference.get() == null || reference.get() == listener);
	}

	protected void send(Message message, Object sender, Object data)
	{
		ArrayList<Listener> targets = new ArrayList<Listener>();
		synchronized (this)
		{
			// Walking backwards lets dead entries be removed in place without skipping the next
			// one; it also means listeners are called newest-registered first.
			for (int index = listeners.size() - 1; index >= 0; index--)
			{
				Listener listener = listeners.get(index).get();
				if (listener == null) listeners.remove(index);
				else targets.add(listener);
			}
		}
		for (Listener listener : targets)
		{
			try
			{
				listener.handleMessenger(message, sender, data);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	public static void broadcast(Message message, Object sender, Object data)
	{
		singleton.send(message, sender, data);
	}

	public static void broadcastShotSelected(Object sender, int index)
	{
		broadcast(Message.ShotSelected, sender, Integer.valueOf(index));
	}

	public static void broadcastReceiverSelected(Object sender, int index)
	{
		broadcast(Message.ReceiverSelected, sender, Integer.valueOf(index));
	}

	public static void broadcastBin2DSelected(Object sender, int index)
	{
		broadcast(Message.Bin2DSelected, sender, Integer.valueOf(index));
	}

	/** data: int[] { bin index, shot id } */
	public static void broadcastBin3DSelected(Object sender, int index, int shotID)
	{
		// Receivers read the data as an int array of length two.
		broadcast(Message.Bin3DSelected, sender, new int[] { index, shotID });
	}

	/** data: int[] { first header value, second header value, third, fourth } */
	public static void broadcastTraceSelected(Object sender, int first, int second, int third, int fourth)
	{
		broadcast(Message.TraceSelected, sender, new int[] { first, second, third, fourth });
	}

	public static void broadcastReloadAllGathers(Object sender)
	{
		broadcast(Message.ReloadAllGathers, sender, null);
	}
}

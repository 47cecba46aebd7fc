/*
 * Turns data pushed over the connection into calls on the registered core aspects and keeps their
 * subscriptions in step with the connector model's connection state. It listens to the model's
 * change events: when the model becomes connected it resubscribes every aspect, and when the
 * connection drops it sends each aspect a null value. A synchronized map links subscription IDs to
 * aspects and is read by dispatch, while the aspect list is a synchronized list that is iterated
 * under its own lock.
 */
package com.lansatra.console.connection;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.CoreAspect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Core Aspect Dispatcher sits between the RmpConnection object and its Core
 * aspects.
 */
public class CoreAspectDispatcher implements RmpPushHandler {
	/**
	 * Last connection state seen, compared with the model's current state on each change event so
	 * reconnect or disconnect handling runs only on a transition, not on every other state change
	 * the model fires.
	 */
	private boolean m_isConnected;
	private ConnectorModel m_connectorModel;
	private List m_coreAspects =
		Collections.synchronizedList(new LinkedList());
	private Map m_subscriptionIDs =
		Collections.synchronizedMap(new HashMap());
	private ConnectorModelListener m_connectorModelListener =
		new ConnectorModelListener();
	private class ConnectorModelListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (getConnectorModel().isConnected() && !m_isConnected) {
				onReconnect();
			} else if (
				(!getConnectorModel().isConnected()) && m_isConnected) {
				onDisconnect();
			}
		}
	}
	/**
	 * Constructor 
	 */
	public CoreAspectDispatcher(ConnectorModel connectorModel) {
		m_connectorModel = connectorModel;
		// Seeded from the model so the first change event is compared against the real starting
		// state.
		m_isConnected = getConnectorModel().isConnected();
		connectorModel.addChangeListener(m_connectorModelListener);
	}
	/**
	 * Adds a core aspect to the dispatcher. A subscription will be created
	 * for each core aspect respectively. If the CoreAspect cannot be subscribed
	 * upon, the CoreAspect will not be registered with the dispatcher.
	 */
	public boolean addListener(CoreAspect aspectType) {
		if (!m_coreAspects.contains(aspectType)) {
			try {
				// While disconnected the aspect is only recorded; onReconnect subscribes it later.
				if (getConnectorModel().isConnected()) {
					boolean success = startSubscription(aspectType);
					if (!success) {
						return false;
					}
				}
			} catch (JRockitConnectionException e) {
				getConnectorModel().getExceptionHandler().handleException(
					this,
					e);
				return false;
			}
			// Reached only after a successful subscribe or while disconnected, so an aspect whose
			// subscribe failed is never listed.
			m_coreAspects.add(aspectType);
		}
		return true;
	}
	/**
	 * Removes a Core aspect from the dispatcher. Before the Core aspect is
	 * removed from the dispatcher, we try to unsubscribe to it. If an
	 * exception occurs
	 * during a unsubscription, this is handled by forwarding the exception
	 * to the handleException method in the connector model.
	 */
	public boolean removeListener(CoreAspect aspectType) {
		// The aspect is removed locally first, so it stays removed even when the unsubscribe fails
		// or throws and false is returned.
		if (m_coreAspects.remove(aspectType)) {
			try {
				// There is no subscription to end while disconnected.
				if (!getConnectorModel().isConnected())
					return true;
				return endSubscription(aspectType);
			} catch (JRockitConnectionException e) {
				getConnectorModel().getExceptionHandler().handleException(
					this,
					e);
				return false;
			}
		} else {
			return false;
		}
	}
	private boolean startSubscription(CoreAspect aspect)
		throws JRockitConnectionException {
		long subscriptionID =
			getConnectorModel().createNewSubscriptionID();
		// The mapping is put before the send and removed when the send reports failure, so a false
		// result leaves no ID behind.
		m_subscriptionIDs.put(new Long(subscriptionID), aspect);
		boolean successful =
			getConnectorModel().sendSubscribe(
				subscriptionID,
				aspect.getRmpName() + aspect.getRmpArgument(),
				aspect.getAverageUpdateTime(),
				aspect.isContinuousUpdate());
		if (!successful) {
			m_subscriptionIDs.remove(new Long(subscriptionID));
		}
		return successful;
	}
	private boolean endSubscription(CoreAspect aspect)
		throws JRockitConnectionException {
		boolean success =
			getConnectorModel().sendUnsubscribe(
				aspect.getRmpName() + aspect.getRmpArgument());
		// Iterating a synchronized map's key set needs the map's lock. Every ID mapped to this
		// aspect is dropped whether or not the unsubscribe succeeded.
		synchronized (m_subscriptionIDs) {
			Iterator i = m_subscriptionIDs.keySet().iterator();
			while (i.hasNext()) {
				Long subscriptionID = (Long) i.next();
				if (m_subscriptionIDs.get(subscriptionID).equals(aspect)) {
					i.remove();
				}
			}
		}
		return success;
	}
	public void dispatch(
		long subscriptionID,
		long timestamp,
		String aspectRmpName,
		String aspectValue) {
		// Keys are boxed Longs, so the lookup boxes the ID. An unknown ID is logged and the value
		// ignored.
		CoreAspect aspect =
			(CoreAspect) m_subscriptionIDs.get(new Long(subscriptionID));
		if (aspect == null) {
			Debug.println(
				"Warning: subscription ID not found for aspect: "
					+ aspectRmpName
					+ " with value: "
					+ aspectValue);
			return;
		}
		aspect.onCoreDataChange(timestamp, aspectValue);
	}
	private ConnectorModel getConnectorModel() {
		return m_connectorModel;
	}
	private void onDisconnect() {
		m_isConnected = false;
		// This timestamp is -1 only if the model never had one to save.
		long timestamp = getConnectorModel().getLatestTimestamp();
		if (timestamp == -1) {
			Debug.println(
				"We were disconnected without having a timestamp. Strange. No aspects notified");
			return;
		}
		synchronized (m_coreAspects) {
			Iterator i = m_coreAspects.iterator();
			while (i.hasNext()) {
				CoreAspect aspect = (CoreAspect) i.next();
				// Each aspect gets a null value stamped with the last known timestamp.
				aspect.onCoreDataChange(timestamp, null);
			}
		}
	}
	private void onReconnect() {
		m_isConnected = true;
		try {
			long timestamp = getConnectorModel().getLatestTimestamp();
			if (timestamp == -1) {
				Debug.println(
					"We were connected without getting a timestamp. Strange. No aspects notified");
				return;
			}
			synchronized (m_coreAspects) {
				Iterator i = m_coreAspects.iterator();
				while (i.hasNext()) {
					CoreAspect aspect = (CoreAspect) i.next();
					// Each aspect first gets a null value, then is resubscribed with a fresh ID.
					// An aspect whose subscribe fails is dropped through the iterator.
					aspect.onCoreDataChange(timestamp, null);
					if (!startSubscription(aspect)) {
						i.remove();
					}
				}
			}
		} catch (JRockitConnectionException jce) {
			// A thrown error stops the loop. Resetting the flag lets the next connected change
			// event run onReconnect again.
			m_isConnected = false;
			getConnectorModel().getExceptionHandler().handleException(
				this,
				jce);
		}
	}
}
